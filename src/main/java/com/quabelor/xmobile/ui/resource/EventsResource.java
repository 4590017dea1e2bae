/*
 * Retrofit calls to list events by sender, load one event, and page through its tracking
 * drill-down.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.Event;
import com.quabelor.xmobile.model.EventResultList;
import com.quabelor.xmobile.model.trackingDetails.TrackingDrillDown;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EventsResource {

    @GET("events")
    Single<EventResultList> getEvents(@Query("senderTargetName") String senderTargetName, @Query("maxResults") int maxResults, @Query("creationDateRange") String creationDateRangeInISO8601);

    @GET("events/{eventId}")
    Single<Event> getEventTrackingDetails(@Path("eventId") long eventId);

    /**
     * Paging is driven by startIndex and pageSize; a null status or lastResponse omits that query,
     * while the int values are always sent.
     */
    @GET("events/{eventId}/tracking")
    Call<TrackingDrillDown> getEventTrackingDrillDown(@Path("eventId") long eventId, @Query("status") String status, @Query("startIndex") int startIndex, @Query("pageSize") int pageSize, @Query("lastResponse") String lastResponse);
}
