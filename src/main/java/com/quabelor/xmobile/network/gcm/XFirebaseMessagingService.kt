/*
 * Receives Firebase push messages and turns them into notifications. onMessageReceived parses the
 * message extras into a GcmMessage, drops unknown types and alerts without a notification id, and
 * hands the rest to processAfterMigration, which runs account migration before processMessage.
 * processMessage looks up the active account, shows a login prompt when it has no token, and
 * otherwise requests /home, refreshes account data and alert counts, and dispatches the
 * notification. HomeCallback stores the /home result for that account.
 */
package com.quabelor.xmobile.network.gcm

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.migration.AccountMigrator
import com.quabelor.xmobile.model.Home
import com.quabelor.xmobile.model.gcm.GcmMessage
import com.quabelor.xmobile.model.gcm.GcmMessageFields
import com.quabelor.xmobile.model.gcm.GcmMessageType
import com.quabelor.xmobile.service.AlertResponsesDataSource
import com.quabelor.xmobile.service.retrofit.AlertsUtil
import com.quabelor.xmobile.service.retrofit.HomeUtil
import com.quabelor.xmobile.service.retrofit.NetworkHelper
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.ui.resource.HomeResource
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import com.quabelor.xmobile.utils.retrofit.XmCallback
import retrofit2.Response

class XFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        private val tag = XFirebaseMessagingService::class.java.simpleName

        /**
         * Kept in the companion and given the service explicitly, so it reads the service's lazily
         * built collaborators after migration finishes.
         */
        fun processMessage(service: XFirebaseMessagingService, gcmMessage: GcmMessage, bundle: Bundle) {
            val account = service.sharedPreferencesManager.findActiveAccount(gcmMessage.accountId).orNull()

            // messages for an account that isn't found or active are only logged
            if (account != null) {
                // show login to view notification if they aren't logged in
                if (account.oAuth2Token == null) {
                    // Copies the original extras so overriding title and body below leaves the
                    // caller's bundle unchanged.
                    val notificationBundle = Bundle()
                    notificationBundle.putAll(bundle)

                    notificationBundle.putString(GcmMessageFields.title.name, service.getString(R.string.notification_title_login_to_view_notification))
                    notificationBundle.putString(GcmMessageFields.body.name, service.getString(R.string.notification_body_login_to_view_notification))

                    // Re-parsed from the edited bundle, so the dispatched message carries the
                    // login text but keeps the other fields.
                    service.notificationManager.dispatchMessage(GcmMessage.parseBundle(service.applicationContext, notificationBundle))
                } else {
                    val notificationId = gcmMessage.notificationId
                    val eventId = gcmMessage.eventId

                    // Both ids are required; if either is null nothing is fetched or shown, only
                    // an error is logged.
                    if (notificationId != null && eventId != null) {
                        XLog.logDebug(tag, "Connnecting to ${ResourcePath.MOBILE_API_VER_01}")

                        val home = service.retrofitFactory.createRetrofit(service.applicationContext, account, ResourcePath.MOBILE_API_VER_01, HomeResource::class.java)
                                .home

                        // Asynchronous: the notification is dispatched below without waiting for
                        // the /home response.
                        home.enqueue(service.HomeCallback(account, service.homeUtil))
                        service.networkHelper.refresh(account)
                        service.alertsUtil.updateAlertCounts(service.sharedPreferencesManager)
                        service.notificationManager.dispatchMessage(gcmMessage)
                    } else {
                        XLog.logError(tag, "Cannot process push message with notificationId=$notificationId and eventId=$eventId")
                    }
                }
            } else {
                XLog.logInfo(tag, "GCM message is not processed because target account is not found or is inactive.")
            }
        }
    }

    /**
     * Lazy because the application context is only usable after the service is attached; each
     * value is fetched from the application on first use.
     */
    private val sharedPreferencesManager : XSharedPreferencesManager by lazy { (applicationContext as QuabeLorApplication).sharedPreferencesManager }
    private val homeUtil : HomeUtil by lazy { (applicationContext as QuabeLorApplication).homeUtil }
    private val retrofitFactory : RetrofitFactory by lazy { (applicationContext as QuabeLorApplication).retrofitFactory }
    private val accountMigrator : AccountMigrator by lazy { (applicationContext as QuabeLorApplication).accountMigrator }
    private val networkHelper : NetworkHelper by lazy { (applicationContext as QuabeLorApplication).networkHelper }
    private val alertsUtil : AlertsUtil by lazy { (applicationContext as QuabeLorApplication).alertsUtil }
    private val alertResponsesDataSource : AlertResponsesDataSource by lazy { (applicationContext as QuabeLorApplication).alertResponsesDataSource }
    private val notificationManager : QuabeLorNotificationManager by lazy { (applicationContext as QuabeLorApplication).notificationManager }

    /**
     * The message is processed inside the subscribe callback, so the account lookup sees migrated
     * account data.
     */
    private fun processAfterMigration(bundle: Bundle, gcmMessage: GcmMessage) {
        accountMigrator.migrateAllAccounts().subscribe {
            processMessage(this, gcmMessage, bundle)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        XLog.logInfo(tag, "Received FCM message.")

        super.onMessageReceived(remoteMessage)

        // A message with no extras produces nothing at all.
        val bundle = remoteMessage.toIntent().extras

        if (bundle != null) {
            val gcmMessage = GcmMessage.parseBundle(applicationContext, bundle)

            when (gcmMessage.notificationType) {
                GcmMessageType.alert -> {
                    XLog.logInfo(tag, "Identified FCM message as alert.")
                    var accountId = bundle.getString(GcmMessageFields.accountId.name)

                    // Checks the raw bundle field, so both a missing and an empty notification id
                    // stop an alert here, before any migration runs.
                    if (bundle.getString(GcmMessageFields.notification_id.name).isNullOrEmpty()) {
                        XLog.logError(tag, "Error processing GCM message because Notification ID is NULL! AccountId: $accountId")
                        return
                    }

                    processAfterMigration(bundle, gcmMessage)
                }
                GcmMessageType.oncall_reminder -> {
                    XLog.logInfo(tag, "Identified FCM message as on-call reminder.")
                    processAfterMigration(bundle, gcmMessage)
                }
                // Unrecognized message types are ignored without logging.
                GcmMessageType.unknown -> Unit
            }
        }
    }

    /**
     * The new token is only logged; nothing is stored or sent.
     */
    override fun onNewToken(token: String) {
        XLog.logInfo(tag, "Received notification of new FCM token. Notifying interested listeners.")
    }

    /**
     * Inner class so it can use the service's tag; it receives the account so the /home result is
     * saved for the account that got the push.
     */
    inner class HomeCallback(private val account: Account, private val homeUtil: HomeUtil) : XmCallback<Home>() {
        override fun onFailure(t: Throwable) {
            XLog.logDebugThrowable(tag, "Error calling /home", t)
        }

        /**
         * Any non-2xx response is only logged, and the stored home data stays as it was.
         */
        override fun onResponse(response: Response<Home>) {
            if (response.isSuccessful) {
                homeUtil.updateHome(response.body(), account)
            } else {
                XLog.logDebug(tag, "HTTP ${response.code()}" + "on /home")
            }
        }

        /**
         * An unauthorized response is logged the same way as other failures, with no token refresh
         * or logout.
         */
        override fun onResponseUnauthorized(response: Response<Home>) {
            XLog.logDebug(tag, "HTTP ${response.code()}" + "on /home")
        }
    }
}
