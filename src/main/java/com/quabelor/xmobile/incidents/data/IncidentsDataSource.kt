package com.quabelor.xmobile.incidents.data

import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.model.xm.incidents.XMIncidentAssetResultList
import com.quabelor.xmobile.model.xm.incidents.XMIncidentSeverity
import com.quabelor.xmobile.model.xm.incidents.XMIncidentsResultList
import com.quabelor.xmobile.ui.resource.xm.PostIncidentRequest

import io.reactivex.Observable
import io.reactivex.Single

interface IncidentsDataSource {
    fun getIncidentSeverities(): Single<List<XMIncidentSeverity>>

    /**
     * Loads one page of at most limit incidents. Status, severity and the owned-only flag
     * narrow the results, and null status or severity is passed on unset.
     */
    fun getFilteredIncidents(limit: Int,
                              status: String?,
                              severity: String?,
                              ownedOnly: Boolean): Observable<XMIncidentsResultList>

    /**
     * Only afterDateTime and limit narrow this page. No status or severity filter is applied.
     */
    fun getIncidentsPage(afterDateTime: String?, limit: Int): Observable<XMIncidentsResultList>
    fun getIncident(incidentId: String): Observable<XMIncident>
    fun getIncidentCommunications(incidentId: String): Observable<XMIncidentAssetResultList>
    fun getIncidentResolvers(incidentId: String): Observable<List<QuabeLorRecipient>>
    /**
     * Single: one created incident or one error.
     */
    fun postIncident(incident: PostIncidentRequest): Single<XMIncident>
}
