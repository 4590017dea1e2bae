/*
 * Retrofit calls for incidents. They list incidents with filters, fetch one, create one from a
 * PostIncidentRequest, and read an incident's communications and resolvers.
 */
package com.quabelor.xmobile.ui.resource.xm

import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.model.xm.incidents.XMIncidentAssetResultList
import com.quabelor.xmobile.model.xm.incidents.XMIncidentsResultList

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface XMIncidentsResource {

    /**
     * limit is always sent; after, status, severity and ownedByMe are omitted when null.
     */
    @GET("incidents")
    fun getIncidents(@Query("after") afterDateTime: String?,
                     @Query("limit") limit: Int,
                     @Query("status") status: String?,
                     @Query("severity") severity: String?,
                     @Query("ownedByMe") ownedByMe: Boolean?): Single<XMIncidentsResultList>

    @GET("incidents/{incidentId}")
    fun getIncident(@Path("incidentId") incidentId: String): Single<XMIncident>

    /**
     * The request body leaves out null fields, so only the fields set on PostIncidentRequest are
     * posted.
     */
    @POST("incidents")
    fun postIncident(@Body incident: PostIncidentRequest): Single<XMIncident>

    @GET("incidents/{incidentId}/communications")
    fun getIncidentCommunications(@Path("incidentId") incidentId: String): Single<XMIncidentAssetResultList>

    /**
     * Resolvers arrive wrapped in the response's data field.
     */
    @GET("incidents/{incidentId}/resolvers")
    fun getIncidentResolvers(@Path("incidentId") incidentId: String): Single<IncidentResolversResponse>

}
