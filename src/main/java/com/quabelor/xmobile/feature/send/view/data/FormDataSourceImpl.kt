/*
 * Implements the form calls over the MOBILE_API_VER_01 path, using an EnginesResource service
 * built by RetrofitFactory for the account stored in XSharedPreferencesManager. Each method reads
 * the account when it is invoked, not when the Single is subscribed. When no account is set, it
 * makes no request and returns a Single that fails with IllegalStateException.
 */
package com.quabelor.xmobile.feature.send.view.data

import android.content.Context

import com.quabelor.xmobile.model.EventResponse
import com.quabelor.xmobile.model.Form
import com.quabelor.xmobile.model.sendEvent.SendEvent
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.resource.EnginesResource
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory

import io.reactivex.Single

class FormDataSourceImpl(private val context: Context,
                         private val retrofitFactory: RetrofitFactory,
                         private val xSharedPreferencesManager: XSharedPreferencesManager
) : FormDataSource {

    override fun getFormDetails(workflowName: String, formName: String): Single<Form> =
        xSharedPreferencesManager.currentAccount?.let {
            retrofitFactory.createRetrofit(context, it, ResourcePath.MOBILE_API_VER_01, EnginesResource::class.java)
                .getFormDetailsSingle(workflowName, formName)
        } ?: Single.error<Form>(IllegalStateException("No current account."))

    /**
     * Uses the same account lookup, API path and failure result as getFormDetails.
     */
    override fun sendEvent(workflowName: String, formName: String, event: SendEvent): Single<EventResponse> =
        xSharedPreferencesManager.currentAccount?.let {
            retrofitFactory.createRetrofit(context, it, ResourcePath.MOBILE_API_VER_01, EnginesResource::class.java)
                .sendEventSingle(workflowName, formName, event)
        } ?: Single.error<EventResponse>(IllegalStateException("No current account."))

}
