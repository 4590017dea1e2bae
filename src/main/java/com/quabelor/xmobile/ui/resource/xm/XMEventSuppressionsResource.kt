/*
 * Fetches the suppressions for one event, passing a limit and embedding each match's event.
 */
package com.quabelor.xmobile.ui.resource.xm

import com.quabelor.xmobile.model.xm.eventsuppression.XMSuppressionsResultList

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface XMEventSuppressionsResource {

    @GET("event-suppressions?embed=match.event")
    fun getSuppressedEvents(@Query("event") eventId: String,
                            @Query("limit") limit: Int): Single<XMSuppressionsResultList>
}
