/*
 * Retrofit endpoints for a workflow's form. They fetch the form deployed for mobile and post an
 * event to it, returning either an RxJava Single or a Retrofit Call.
 */
package com.quabelor.xmobile.ui.resource

import com.quabelor.xmobile.model.EventResponse
import com.quabelor.xmobile.model.Form
import com.quabelor.xmobile.model.sendEvent.SendEvent

import io.reactivex.Single

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface EnginesResource {

    @GET("engines/{workflowName}/forms/{formName}?deployedFor=MOBILE")
    fun getFormDetailsSingle(@Path("workflowName") workflowName: String?,
                    @Path("formName") formName: String?): Single<Form>

    /**
     * Sends the same request as sendEvent. The Single emits the parsed EventResponse or an error,
     * while sendEvent's Call must be executed or enqueued by the caller.
     */
    @POST("engines/{workflowName}/{formName}?clientId=mobile-application")
    fun sendEventSingle(@Path("workflowName") workflowName: String?,
                  @Path("formName") formName: String?,
                  @Body event: SendEvent?): Single<EventResponse>

    @POST("engines/{workflowName}/{formName}?clientId=mobile-application")
    fun sendEvent(@Path("workflowName") workflowName: String?,
                  @Path("formName") formName: String?,
                  @Body event: SendEvent?): Call<EventResponse>
}
