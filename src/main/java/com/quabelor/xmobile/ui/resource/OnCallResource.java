/*
 * Retrofit call for on-call entries by group and shifts within a date range.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.xm.XMOnCall;
import com.quabelor.xmobile.model.xm.XMPage;

import io.reactivex.Single;

import java.util.Date;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OnCallResource {

    /**
     * Dates are turned into query text by the registered string converter, or by toString() if
     * there is none.
     */
    @GET("on-call?membersPerShift=100&embed=shift,members.owner")
    Single<XMPage<XMOnCall>> getOnCall(@Query("groups") String groupId, @Query("shifts") String shiftIds, @Query("from") Date from, @Query("to") Date to);

}
