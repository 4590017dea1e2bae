/*
 * Retrofit call for the schedule from a start date in a time zone, with the interval, result limit
 * and filters sent as queries.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.schedule.Schedule;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ScheduleResource {

    /**
     * Booleans are sent as true or false, and null strings are dropped.
     */
    @GET("schedule")
    Single<Schedule> getSchedule(
        @Query("timeZone") String timeZone
        , @Query("startDateInclusive") boolean startDateInclusive
        , @Query("onCall") String onCall
        , @Query("showPastShifts") boolean showPastShifts
        , @Query("startDate") String startDate
        , @Query("scheduleInterval") int scheduleInterval
        , @Query("maxResults") int maxResults
    );
}
