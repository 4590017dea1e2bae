/*
 * Fetches incidents over the HTTP API for the account currently stored in the preferences manager.
 * Each remote call builds an incidents resource for that account and API version through the
 * Retrofit factory, then converts the reply to an Observable or Single. When there is no account,
 * some methods return an empty stream and others return an error. Severities are built locally
 * from fixed values with no request. Resolver references are mapped into full recipient models,
 * and a failed resolver load is logged and replaced with an empty list.
 */
package com.quabelor.xmobile.incidents.data

import android.content.Context

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.model.RecipientType
import com.quabelor.xmobile.model.devices.DeviceStatus
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.model.groups.XMGroup
import com.quabelor.xmobile.model.xm.XMDeviceReference
import com.quabelor.xmobile.model.xm.XMDynamicTeam
import com.quabelor.xmobile.model.xm.XMDynamicTeamReference
import com.quabelor.xmobile.model.xm.XMGroupReference
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.XMPersonReference
import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.incidents.IncidentSeverity
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.model.xm.incidents.XMIncidentAssetResultList
import com.quabelor.xmobile.model.xm.incidents.XMIncidentSeverity
import com.quabelor.xmobile.model.xm.incidents.XMIncidentsResultList
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.xm.PostIncidentRequest
import com.quabelor.xmobile.ui.resource.xm.XMIncidentsResource
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class XMAPIIncidentsDataSource(
    private val context: Context,
    private val retrofitFactory: RetrofitFactory,
    private val xSharedPreferencesManager: XSharedPreferencesManager
): IncidentsDataSource {

    override fun getFilteredIncidents(
        limit: Int,
        status: String?,
        severity: String?,
        ownedOnly: Boolean
    ): Observable<XMIncidentsResultList> {
        // With no current account, the Observable completes with no items and no error, so
        // subscribers see neither data nor failure. The leading null leaves the after-date
        // argument unset, where getIncidentsPage passes a date.
        return xSharedPreferencesManager.currentAccount?.let {
            retrofitFactory.call(
                context, it, ResourcePath.XM_API_VER_01,
                XMIncidentsResource::class.java
            ).getIncidents(null, limit, status, severity, ownedOnly).toObservable()
        } ?: Observable.empty()
    }

    override fun getIncidentsPage(afterDateTime: String?, limit: Int): Observable<XMIncidentsResultList> {
        val account = xSharedPreferencesManager.currentAccount
        return if (account != null) {
            // Status, severity and ownedOnly are sent as null, so only afterDateTime and limit narrow the
            // request.
            retrofitFactory.call(
                context, account, ResourcePath.XM_API_VER_01,
                XMIncidentsResource::class.java
            ).getIncidents(afterDateTime, limit, null, null, null).toObservable()
        } else {
            // This uses the same silent fallback as getFilteredIncidents: the stream completes
            // without items.
            Observable.empty()
        }
    }

    override fun getIncidentSeverities(): Single<List<XMIncidentSeverity>> {
        // The list is emitted in this order, from critical down to minimal.
        val severities = listOf(
            IncidentSeverity.CriticalSeverity,
            IncidentSeverity.HighSeverity,
            IncidentSeverity.MediumSeverity,
            IncidentSeverity.LowSeverity,
            IncidentSeverity.MinimalSeverity
        )
        // Single.just emits the list that is already built. There is no account check and no
        // request, so this also works with no signed-in account.
        return Single.just(severities.map { it.getSeverity(context) })
    }

    override fun getIncident(incidentId: String): Observable<XMIncident> {
        val account = xSharedPreferencesManager.currentAccount
        // Unlike getIncidentResolvers and postIncident, a missing account ends this stream empty
        // rather than with an error.
        return if (account != null) {
            retrofitFactory.call(
                context, account, ResourcePath.XM_API_VER_01,
                XMIncidentsResource::class.java
            ).getIncident(incidentId).toObservable()
        } else {
            Observable.empty()
        }
    }

    override fun getIncidentCommunications(incidentId: String): Observable<XMIncidentAssetResultList> {
        val account = xSharedPreferencesManager.currentAccount
        // With no account, this ends empty in the same way as getIncident.
        return if (account != null) {
            retrofitFactory.call(
                context, account, ResourcePath.XM_API_VER_01,
                XMIncidentsResource::class.java
            ).getIncidentCommunications(incidentId).toObservable()
        } else {
            Observable.empty()
        }
    }

    override fun getIncidentResolvers(incidentId: String): Observable<List<QuabeLorRecipient>> {
        val account = xSharedPreferencesManager.currentAccount
        return if (account != null) {
            retrofitFactory.call(
                context,
                account,
                ResourcePath.XM_API_VER_01,
                XMIncidentsResource::class.java
            ).getIncidentResolvers(incidentId).map {
                // Turn each resolver reference into the matching full recipient model
                it.resolvers.map { resolverResponse ->
                    when (val resolverReference = resolverResponse.resolver) {
                        is XMPersonReference -> XMPerson().also {
                            // A person copies its name parts, plus the shared id, target name,
                            // status and recipient type, from the reference.
                            it.firstName = resolverReference.firstName
                            it.lastName = resolverReference.lastName
                            it.id = resolverReference.id
                            it.targetName = resolverReference.targetName
                            it.status = resolverReference.status
                            it.recipientType = resolverReference.recipientType
                        }
                        is XMGroupReference -> XMGroup().also {
                            // Groups take only the shared fields, because the reference supplies
                            // no name parts.
                            it.id = resolverReference.id
                            it.targetName = resolverReference.targetName
                            it.status = resolverReference.status
                            it.recipientType = resolverReference.recipientType
                        }
                        is XMDynamicTeamReference -> XMDynamicTeam().also {
                            // Dynamic teams take the same shared fields as groups.
                            it.id = resolverReference.id
                            it.targetName = resolverReference.targetName
                            it.status = resolverReference.status
                            it.recipientType = resolverReference.recipientType
                        }
                        is XMDeviceReference -> XMDevice().also {
                            it.id = resolverReference.id
                            it.name = resolverReference.name
                            it.targetName = resolverReference.targetName
                            it.deviceType = resolverReference.deviceType
                            it.description = resolverReference.description
                            // A device gets a fixed ACTIVE status and the DEVICE recipient type
                            // name instead of values from the reference.
                            it.status = DeviceStatus.ACTIVE
                            it.owner = resolverReference.owner
                            it.recipientType = RecipientType.DEVICE.name
                        }
                        else -> {
                            // Any other reference type fails the mapping. The onErrorReturn below
                            // then turns the whole response into an empty list, not just this
                            // entry.
                            throw IllegalStateException("No such device type")
                        }
                    }
                }
            }.toObservable().onErrorReturn {
                XLog.logErrorThrowable(QuabeLorApplication_MembersInjector.getLogTag(this@XMAPIIncidentsDataSource), "Trouble getting resolvers", it)
                emptyList()
            }
        } else {
            // This error is built outside the chain above, so onErrorReturn does not catch it, and
            // subscribers receive the failure.
            Observable.error(IllegalStateException("current account does not exist"))
        }
    }

    /**
     * Of the calls in this class, only this one sets a scheduler: it subscribes on the IO
     * scheduler so the post runs off the caller's thread.
     */
    override fun postIncident(incident: PostIncidentRequest): Single<XMIncident> {
        val account = xSharedPreferencesManager.currentAccount
        return if (account != null) {
            retrofitFactory.call(
                context, account, ResourcePath.XM_API_VER_01,
                XMIncidentsResource::class.java
            )
                .postIncident(incident)
                .subscribeOn(Schedulers.io())
        } else {
            // No account gives an error Single, so callers see a failure rather than silence.
            Single.error(IllegalStateException("current account does not exist"))
        }
    }
}
