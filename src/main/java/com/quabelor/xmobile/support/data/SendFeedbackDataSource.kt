/*
 * Contract for submitting a FeedbackInfo, reporting success or failure through a Completable.
 */
package com.quabelor.xmobile.support.data

import com.quabelor.xmobile.support.view.model.FeedbackInfo

import io.reactivex.Completable

interface SendFeedbackDataSource {
    fun sendFeedback(feedbackInfo: FeedbackInfo): Completable
}
