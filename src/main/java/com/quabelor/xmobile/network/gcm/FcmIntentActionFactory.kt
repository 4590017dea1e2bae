/*
 * Turns a push message into an Intent that opens the inbox or the schedule screen, chosen by the
 * message's notification type. Every branch attaches the message itself as an extra. Only the
 * inbox intent can also carry the user's chosen response action as a query parameter.
 */
package com.quabelor.xmobile.network.gcm

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.quabelor.xmobile.common.intent.IntentAction
import com.quabelor.xmobile.common.response.ResponseOption
import com.quabelor.xmobile.model.gcm.GcmMessage

class FcmIntentActionFactory {
    companion object {
        /**
         * The message is wrapped in a Bundle stored under the same key, so a receiver must read
         * the Bundle extra first and then the Parcelable inside it.
         */
        private fun addMessageExtra(intent: Intent, msg: GcmMessage) {
            val extras = Bundle()
            extras.putParcelable("notification_msg", msg)
            intent.putExtra("notification_msg", extras)
        }

        fun createIntent(msg: GcmMessage, responseOption: ResponseOption?): Intent {
            val intent: Intent
            // Routing follows the enum's declaration order, so reordering the notification type
            // constants changes which screen opens.
            when (msg.notificationType.ordinal) {
                // first notification type: opens the inbox
                0 -> {
                    intent = Intent(IntentAction.VIEW_INBOX_ACTION.action)
                    // For example, notificationId 42 with action "accept" appends
                    // notificationId=42&response=accept to the inbox URI.
                    val uriBuilder: Uri.Builder = Uri.parse(IntentAction.VIEW_INBOX_ACTION.uri).buildUpon()
                        .appendQueryParameter("notificationId", msg.notificationId.toString())
                    // The response parameter is left off when either the option or its action is
                    // null.
                    if (responseOption != null) {
                        val action: String? = responseOption.action
                        if (action != null) {
                            uriBuilder.appendQueryParameter("response", action)
                        }
                    }
                    intent.data = uriBuilder.build()
                    addMessageExtra(intent, msg)
                }
                // second notification type: opens the schedule
                1 -> {
                    intent = Intent(IntentAction.VIEW_MY_SCHEDULE_ACTION.action)
                    intent.data = Uri.parse(IntentAction.VIEW_MY_SCHEDULE_ACTION.uri).buildUpon()
                        .appendQueryParameter("notificationId", msg.notificationId.toString()).build()
                    addMessageExtra(intent, msg)
                }
                else -> {
                    // Any other type gets an Intent with no action or data, carrying only the
                    // message extra.
                    intent = Intent()
                    addMessageExtra(intent, msg)
                }
            }
            return intent
        }
    }
}
