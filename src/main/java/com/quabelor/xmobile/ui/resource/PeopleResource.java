/*
 * Retrofit calls to page through, search, create, delete and read people, and to list a person's
 * devices with the embed value chosen by the caller.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.devices.xmdevices.DevicesWrapper;
import com.quabelor.xmobile.model.xm.XMPage;
import com.quabelor.xmobile.model.xm.XMPerson;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PeopleResource {

    /**
     * The maxResults argument is sent as the limit query.
     */
    @GET("people")
    Call<XMPage<XMPerson>> getPeople(@Query("offset") int offset, @Query("limit") int maxResults);

    /**
     * Search overload where a null search or operand drops that query.
     */
    @GET("people")
    Call<XMPage<XMPerson>> getPeople(@Query("search") String search, @Query("operand") String operand, @Query("offset") int offset, @Query("limit") int maxResults);

    @POST("people")
    Call<XMPerson> postPeople(@Body XMPerson body);

    /**
     * The Call and Single versions hit the same URL, and a null embed leaves out that query.
     */
    @GET("people/{id}/devices")
    Call<DevicesWrapper> getPeopleDevices(@Path("id") String id, @Query("embed") String embed);

    @GET("people/{id}/devices")
    Single<DevicesWrapper> getPeopleDevicesSingle(@Path("id") String id, @Query("embed") String embed);

    @DELETE("people/{id}")
    Call<XMPerson> deletePeople(@Path("id") String id);

    @GET("people/{personId}")
    Single<XMPerson> getPerson(@Path("personId") String id);
}
