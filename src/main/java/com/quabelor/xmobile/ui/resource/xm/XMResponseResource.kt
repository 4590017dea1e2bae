package com.quabelor.xmobile.ui.resource.xm

import com.quabelor.xmobile.model.xm.XMResponse
import com.quabelor.xmobile.model.xm.XMResponseInput

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST

interface XMResponseResource {

    /**
     * Sends the user's response to an alert notification; the server answers with the stored
     * response.
     */
    @POST("responses")
    fun postResponse(@Body response: XMResponseInput): Single<XMResponse>
}
