/*
 * Retrofit calls for recipient search, one returning a result list and one returning an XMPage.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.RecipientResultList;
import com.quabelor.xmobile.model.xm.XMPage;
import com.quabelor.xmobile.model.xm.XMRecipient;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RecipientsResource {

    /**
     * Each recipientType element is sent as its own query, so {A, B} gives
     * recipientType=A&recipientType=B.
     */
    @GET("recipients")
    Call<RecipientResultList> getRecipientList(@Query("recipientType") String[] recipientType, @Query("searchTerm") String searchTerm, @Query("maxResults") int maxResults);

    /**
     * Boxed offset and limit accept null, which omits them in the same way as the null strings.
     */
    @GET("recipients")
    Single<XMPage<XMRecipient>> getRecipients(@Query("search") String search, @Query("searchType") String searchType, @Query("recipientType") String recipientType, @Query("status") String status, @Query("at") String at, @Query("offset") Integer offset, @Query("limit") Integer limit);
}
