/*
 * Retrofit calls for events: listing them with filters, fetching one by id, and creating ordinary
 * or incident events. Lookups embed suppressions, response options and annotations in each event
 * returned. Some calls return a Retrofit Call, others an RxJava Single.
 */
package com.quabelor.xmobile.ui.resource.xm

import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.model.xm.XMEventInput
import com.quabelor.xmobile.model.xm.XMEventsResultList
import com.quabelor.xmobile.model.xm.incidents.XMIncidentEvent
import com.quabelor.xmobile.model.xm.incidents.XMIncidentEventPost

import io.reactivex.Single

import java.util.Date

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface XMEventResource {

    /**
     * Returns a Call that must be executed or enqueued by the caller. Null filters are omitted
     * from the query.
     */
    @GET("events?embed=suppressions,responseOptions,annotations")
    fun getEvents(@Query("form") form: String?, @Query("status") status: String?,
                  @Query("startTime") startTime: String?, @Query("sortBy") sortBy:
                  String?, @Query("sortOrder") sortOrder: String?): Call<XMEventsResultList>

    @GET("events/{eventId}?embed=suppressions,responseOptions,annotations")
    fun getEvent(@Path("eventId") eventId: Long): Single<XMEvent>

    /**
     * Any null argument, including from, is omitted from the query.
     */
    @GET("events?embed=suppressions,responseOptions,annotations")
    fun getEventsRx(@Query("limit") limit: Int?,
                    @Query("submitter") userId: String?,
                    @Query("form") form: String?,
                    @Query("status") statusFilter: String?,
                    @Query("sortBy") sortBy: String?,
                    @Query("sortOrder") sortOrder: String?,
                    @Query("from") from: Date?): Single<XMEventsResultList>

    @POST("events")
    fun postEvents(@Body eventInput: XMEventInput?): Call<XMEvent>

    /**
     * Uses the same endpoint as postEvents, but with an incident-event body and a Single result.
     */
    @POST("events")
    fun postIncidentEvent(@Body eventInput: XMIncidentEventPost): Single<XMIncidentEvent>
}
