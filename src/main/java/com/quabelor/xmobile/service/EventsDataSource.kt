/*
 * Declares the event operations that services call, each returning an RxJava Observable or Single
 * rather than a plain value, so callers choose their own threading and error handling.
 * AlertResponsesDataSource calls getEvent2 and turns any error into an empty XMEvent before
 * reducing the stream to one item.
 */
package com.quabelor.xmobile.service

import com.quabelor.xmobile.model.Event
import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.model.xm.XMEventsResultList
import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotation
import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotationResultList
import com.quabelor.xmobile.model.xm.eventsuppression.XMSuppressionsResultList
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.model.xm.incidents.XMIncidentEvent
import com.quabelor.xmobile.sharedpreferences.model.Account
import io.reactivex.Observable
import io.reactivex.Single

interface EventsDataSource {
    fun getEventSuppressions(eventId: String): Observable<XMSuppressionsResultList>
    fun getAnnotationResults(eventId: String, limit: Int): Observable<XMEventAnnotationResultList>
    fun searchEvents(query: String?): Observable<XMEventsResultList>
    /**
     * Returns an Observable even though one event is expected, so callers that need exactly one
     * item reduce the stream with single(); account is nullable here.
     */
    fun getEvent2(eventId: Long, account: Account?): Observable<XMEvent>
    fun createIncidentEvent(incident: XMIncident, recipients: List<QuabeLorRecipient>): Single<XMIncidentEvent>
    fun getEventSummary(eventId: Long): Observable<Event>
    fun getAnnotation(eventId: String, comment: String): Observable<XMEventAnnotation>
    fun getEventTrackingDetails(eventId: Long): Observable<Event>
}
