/*
 * Retrofit calls for an event's annotations, which read them one page at a time and post a new
 * comment.
 */
package com.quabelor.xmobile.ui.resource.xm

import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotation
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotationResultList
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMPostEventAnnotation

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface XMEventAnnotationsResource {

    /**
     * offset and limit are non-null and always sent, selecting one page of annotations.
     */
    @GET("events/{eventId}/annotations")
    fun getEventAnnotations(@Path("eventId") eventId: String, @Query("offset") offset: Int,
                            @Query("limit") limit: Int): Single<XMEventAnnotationResultList>

    /**
     * Emits the XMEventAnnotation parsed from the response.
     */
    @POST("events/{eventId}/annotations")
    fun postComment(@Path("eventId") eventId: String,
                    @Body comment: XMPostEventAnnotation): Single<XMEventAnnotation>
}
