/*
 * Declares how a batch of event status operations is sent and how the results come back as an
 * Observable.
 */
package com.quabelor.xmobile.events.data

import com.quabelor.xmobile.model.tracking.EventUpdateResults
import com.quabelor.xmobile.model.xm.eventstatusupdate.BatchOperationRequest

import io.reactivex.Observable

interface BatchDataSource {
    fun sendBatch(body: BatchOperationRequest): Observable<EventUpdateResults>
}
