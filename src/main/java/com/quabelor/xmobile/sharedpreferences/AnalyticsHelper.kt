/*
 * Sends analytics events and sets user properties through the given FirebaseAnalytics, tagging
 * each with the FirebaseInstanceId id. The hostname property starts as "unknown" and is replaced
 * when updateUserProperties cuts an account host down to its first label.
 */
package com.quabelor.xmobile.sharedpreferences

import android.os.Bundle

import com.google.common.base.Optional
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.sharedpreferences.model.Account

import java.net.MalformedURLException
import java.net.URL

class AnalyticsHelper(private val analytics: FirebaseAnalytics, private val instanceId: FirebaseInstanceId) {
    companion object {
        private val tag = AnalyticsHelper::class.java.simpleName
    }

    init {
        // Set a default value for the hostname user property.
        analytics.setUserProperty("hostname", "unknown")
    }

    fun logEvent(eventAction: String) {
        val bundle = Bundle()
        analytics.logEvent(eventAction, bundle)
        XLog.logDebug(tag, "Sending analytics event ($eventAction) to ${instanceId.id}")
    }

    fun updateUserProperties(account: Account, validAccountCount: Int) {
        val hostStr = account.host
        // A null or empty host gives absent, which is reported as "unknown" below.
        val hostName = if (hostStr.isNullOrEmpty()) {
            Optional.absent<String>()
        } else {
            var url = hostStr
            try {
                url = URL(hostStr).host
            } catch (e: MalformedURLException) {
                // Not a full URL; use the host string as it is.
            }

            // Get the first element of the hostname.
            val shortHostName = url!!.split(".").firstOrNull() ?: ""

            // A blank first label, as from ".example.com", becomes absent, so hostname falls back
            // to "unknown".
            Optional.fromNullable(if (shortHostName.isBlank()) null else shortHostName)
        }
        analytics.setUserId(instanceId.id)
        analytics.setUserProperty("userUuid", account.userUUID)
        analytics.setUserProperty("organizationUuid", account.organizationId)
        analytics.setUserProperty("hostname", hostName.or("unknown"))
        analytics.setUserProperty("validAccounts", "$validAccountCount")
    }
}
