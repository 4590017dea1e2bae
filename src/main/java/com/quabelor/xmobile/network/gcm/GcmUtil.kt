/*
 * Pulls a GcmMessage parcelled inside an intent's nested bundle, or null when any level is
 * missing.
 */
package com.quabelor.xmobile.network.gcm

import android.content.Intent
import com.quabelor.xmobile.model.gcm.GcmMessage

object GcmUtil {

    @JvmStatic fun getGcmMessage(intent: Intent?) = intent?.getBundleExtra("notification_msg")?.getParcelable<GcmMessage>("notification_msg")

}
