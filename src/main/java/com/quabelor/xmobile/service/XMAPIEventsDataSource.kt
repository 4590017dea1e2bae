/*
 * Implements the events data source over remote REST resources, reading the current account from
 * shared preferences for each request. Each method builds a typed Retrofit resource through
 * RetrofitFactory for that account and an API path, then converts the Rx result into the type its
 * interface requires. When no account is available, the Observable methods complete empty, while
 * the incident creation method fails with an error. Annotation results are sorted on the client,
 * and incident fields are flattened into string properties before posting.
 */
package com.quabelor.xmobile.service

import android.content.Context

import com.quabelor.xmobile.model.Event
import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.model.xm.XMEventsResultList
import com.quabelor.xmobile.model.xm.XMForm
import com.quabelor.xmobile.model.xm.XMPlanReference
import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotation
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotationResultList
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMPostEventAnnotation
import com.quabelor.xmobile.model.xm.eventsuppression.XMSuppressionsResultList
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.model.xm.incidents.XMIncidentEvent
import com.quabelor.xmobile.model.xm.incidents.XMIncidentEventPost
import com.quabelor.xmobile.model.xm.incidents.XMIncidentEventProperties
import com.quabelor.xmobile.service.retrofit.AccountsUtil
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.ui.resource.EventsResource
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.UsersResource
import com.quabelor.xmobile.ui.resource.xm.XMEventAnnotationsResource
import com.quabelor.xmobile.ui.resource.xm.XMEventResource
import com.quabelor.xmobile.ui.resource.xm.XMEventSuppressionsResource
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory

import io.reactivex.Observable
import io.reactivex.Single

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class XMAPIEventsDataSource(
        private val context: Context,
        private val retrofitFactory: RetrofitFactory,
        private val accountsUtil: AccountsUtil,
        private val xSharedPreferencesManager: XSharedPreferencesManager
) : EventsDataSource {

    override fun getEventSuppressions(eventId: String): Observable<XMSuppressionsResultList> {
        xSharedPreferencesManager.currentAccount?.let {
            // Sends a fixed argument of 100 with the event id. The Single becomes an Observable
            // that emits one item.
            return retrofitFactory.call(context, it, ResourcePath.XM_API_VER_01, XMEventSuppressionsResource::class.java)
                .getSuppressedEvents(eventId, 100).toObservable()
        } ?: return Observable.empty()
    }

    override fun getAnnotationResults(eventId: String, offset: Int): Observable<XMEventAnnotationResultList> {
        xSharedPreferencesManager.currentAccount?.let {
            return retrofitFactory.call(context, it, ResourcePath.XM_API_VER_01, XMEventAnnotationsResource::class.java)
                .getEventAnnotations(eventId, offset, 1000).map {
                    // Sorts ascending by created time, so the oldest annotation comes first. Only
                    // the data list changes order.
                    XMEventAnnotationResultList(it.count, it.total, it.data.sortedBy { ann -> ann.created })
                }.toObservable()
        } ?: return Observable.empty()
    }

    override fun searchEvents(query: String?): Observable<XMEventsResultList> {
        xSharedPreferencesManager.currentAccount?.let {
            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an Int, so the search covers
            // roughly the last week from the moment of the call.
            val date = Date(Date().time - (7 * 24 * 60 * 60 * 1000)) // Date minus 7 days
            return retrofitFactory.call(context, it, ResourcePath.XM_API_VER_01, XMEventResource::class.java)
                .getEventsRx(100, query, null, "ACTIVE,SUSPENDED,TERMINATED", null, null, date).toObservable()
        } ?: return Observable.empty()
    }

    /**
     * An account passed by the caller takes precedence over the current account. If both are null,
     * the stream completes empty.
     */
    override fun getEvent2(eventId: Long, account: Account?): Observable<XMEvent> {
        (account ?: xSharedPreferencesManager.currentAccount)?.let {
            return retrofitFactory.call(context, it, ResourcePath.XM_API_VER_01, XMEventResource::class.java)
                    .getEvent(eventId).toObservable()
        } ?: return Observable.empty()
    }

    override fun createIncidentEvent(incident: XMIncident, recipients: List<QuabeLorRecipient>): Single<XMIncidentEvent> {
        xSharedPreferencesManager.currentAccount?.let {
            val eventResource = retrofitFactory.call(context, it, ResourcePath.XM_API_VER_01, XMEventResource::class.java)
            val status = incident.status?.name?.statusName
            val summary = incident.summary
            val reporterName = incident.reporter?.targetName
            // Formats the created time in UTC with the US locale, so month names and the AM/PM
            // marker do not depend on the device settings. A null created time gives an empty
            // string.
            val createdString: String = incident.created?.let {
                val sdf = SimpleDateFormat("h:mm a zzz, MMMM d, yyyy", Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                sdf.format(it)
            } ?: ""
            val description = incident.description
            val identifier = incident.incidentIdentifier
            // severity is read without a null check, unlike status and reporter, so it is assumed
            // to be present.
            val priority = incident.severity.name
            val properties = XMIncidentEventProperties(status, summary, reporterName, createdString, description, identifier, priority)
            // Plan and form are referenced by name, with no ids.
            val plan = XMPlanReference(null, "quabeLor Incident Management Workflow")
            // The form has a null id and is matched only by this exact name string.
            val form = XMForm(null, "New Incident Notification")
            return eventResource.postIncidentEvent(XMIncidentEventPost(properties, plan, form, incident.id, recipients))
        } ?: return Single.error(IllegalStateException("No Current Account"))
    }

    override fun getEventSummary(eventId: Long): Observable<Event> {
        xSharedPreferencesManager.currentAccount?.let {
            // Requires both a current account and the logged-in user UUID. If either is missing,
            // the stream completes empty without making a request.
            accountsUtil.loggedInUserUUID?.let { id ->
                return retrofitFactory.call(context, it, ResourcePath.MOBILE_API_VER_01, UsersResource::class.java)
                    .getUserEventTrackingDetails(id, eventId).toObservable()
            } ?: return Observable.empty()
        } ?: return Observable.empty()
    }

    override fun getAnnotation(eventId: String, comment: String): Observable<XMEventAnnotation> {
        xSharedPreferencesManager.currentAccount?.let {
            // Posts the comment text as a new annotation on the event and emits the annotation the
            // server returns.
            return retrofitFactory.call(context, it, ResourcePath.XM_API_VER_01, XMEventAnnotationsResource::class.java)
                .postComment(eventId, XMPostEventAnnotation(comment)).toObservable()
        } ?: return Observable.empty()
    }

    override fun getEventTrackingDetails(eventId: Long): Observable<Event> {
        xSharedPreferencesManager.currentAccount?.let {
            // Uses the mobile API path, like getEventSummary, but calls EventsResource with only
            // the event id and no user id.
            return retrofitFactory.call(context, it, ResourcePath.MOBILE_API_VER_01, EventsResource::class.java)
                .getEventTrackingDetails(eventId).toObservable()
        } ?: return Observable.empty()
    }
}
