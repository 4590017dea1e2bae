/*
 * Holds the feedback text, reply address and device, app and account details sent together.
 */
package com.quabelor.xmobile.support.view.model

data class FeedbackInfo(
    val email: String,
    val body: String,
    val deviceId: String,
    val deviceModel: String,
    val androidVersion: String,
    val appVersion: String,
    val hostname: String?,
    val userName: String?
)
