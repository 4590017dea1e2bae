/*
 * Posts a BatchOperationRequest to the batch endpoint and emits the resulting EventUpdateResults
 * once, or an error.
 */
package com.quabelor.xmobile.ui.resource.xm

import com.quabelor.xmobile.model.tracking.EventUpdateResults
import com.quabelor.xmobile.model.xm.eventstatusupdate.BatchOperationRequest

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST

interface XMBatchDataResource {

    @POST("batch")
    fun postEventBatch(@Body absences: BatchOperationRequest): Single<EventUpdateResults>
}
