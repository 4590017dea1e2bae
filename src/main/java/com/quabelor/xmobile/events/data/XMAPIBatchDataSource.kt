/*
 * Sends a batch of event operations through the XM API for the account that is currently stored in
 * shared preferences. If no account is stored, no request is made.
 */
package com.quabelor.xmobile.events.data

import android.content.Context

import com.quabelor.xmobile.model.tracking.EventUpdateResults
import com.quabelor.xmobile.model.xm.eventstatusupdate.BatchOperationRequest
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.xm.XMBatchDataResource
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory

import io.reactivex.Observable

class XMAPIBatchDataSource(private val context: Context, private val retrofitFactory: RetrofitFactory, private val xSharedPreferencesManager: XSharedPreferencesManager) : BatchDataSource {
    /**
     * Returns an empty Observable when there is no current account, so subscribers get completion
     * without any result and no network call happens.
     */
    override fun sendBatch(body: BatchOperationRequest): Observable<EventUpdateResults> {
        // Send XM response
        val accountHash = xSharedPreferencesManager.currentAccount
                ?: return Observable.empty()

        // Builds the batch resource for this account and API version, posts the body, and converts
        // the call's result to an Observable.
        return retrofitFactory.call(context, accountHash, ResourcePath.XM_API_VER_01, XMBatchDataResource::class.java)
                .postEventBatch(body).toObservable()
    }
}
