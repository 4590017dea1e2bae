/*
 * Drives the Play in-app update flow for whichever activity is in front. On each RESUME lifecycle
 * event it stores that activity weakly, shows a pending deferred-update snackbar, and asks
 * AppUpdateManager for update info. CheckUpdatesListener then starts a flexible update or checks
 * an update already in progress. Download progress arrives through the listener registered in init
 * and ends in a snackbar offering to finish the update. The current activity and the deferral
 * flags live in the companion object, so every instance shares them, and once an update is
 * deferred isInAppUpdateEnabled stays false.
 */
package com.quabelor.xmobile.migration

import android.app.Activity
import android.content.IntentSender
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.activity.XActivityMvvm
import com.quabelor.xmobile.event.ActivityLifecycleEvent
import com.quabelor.xmobile.model.FeatureToggleConstants
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A helper class for common App Update logic.
 */
class UpdateHelper (private val appUpdateManager: AppUpdateManager, private val featureToggleUtil: FeatureToggleUtil,
                    private val application: QuabeLorApplication) {


    private inner class CheckUpdatesListener
        (private val helper: UpdateHelper) : OnSuccessListener<AppUpdateInfo?> {
        // info is force-unwrapped, so a null result from the task throws here.
        override fun onSuccess(info: AppUpdateInfo?) {
            when (info!!.updateAvailability()) {
                UpdateAvailability.UPDATE_NOT_AVAILABLE -> XLog.logDebug(TAG, "Update availability: UPDATE NOT AVAILABLE - Skipping.")
                UpdateAvailability.UPDATE_AVAILABLE -> {
                    XLog.logDebug(TAG, "Update availability: UPDATE AVAILABLE - Starting update workflow.")
                    // startUpdateFlow checks isInAppUpdateEnabled again, because the activity may
                    // have changed since the request was made.
                    startUpdateFlow(helper, info)
                }
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                    XLog.logDebug(TAG, "Update availability: DEVELOPER TRIGGERED UPDATE IN PROGRESS - Examining.")
                    // Reuses the install-state handling, so an update that has already downloaded
                    // brings up the completion snackbar again.
                    onInstallStatusChanged(info.installStatus())
                }
                UpdateAvailability.UNKNOWN -> XLog.logDebug(TAG, "Update availability: UNKNOWN - Skipping.")
                else -> XLog.logDebug(TAG, "App Update Info changed to ${info.updateAvailability()}.")
            }
        }
    }
    /**
     * Asks AppUpdateManager to install an update that has already downloaded.
     */
    fun completeUpdate() {
        XLog.logDebug(TAG, "starting the complete update workflow")
        appUpdateManager.completeUpdate()
    }

    /**
     * True only when all three hold: the ANDROID_IN_APP_UPDATES_V3 toggle is on, the current
     * activity is an XActivityMvvm that allows dialogs, and no update has been deferred in this
     * process.
     */
    val isInAppUpdateEnabled: Boolean
        get() {
            var inAppUpdateEnabled = false

            if (featureToggleUtil.isFeatureEnabled(FeatureToggleConstants.ANDROID_IN_APP_UPDATES_V3)) {
                val activity = currentActivity?.get()
                if (activity is XActivityMvvm<*, *> && activity.isDialogAllowed()) {
                    inAppUpdateEnabled = !updateDeferred
                }
            }

            return inAppUpdateEnabled
        }

    /**
     * Called both from the install listener and from CheckUpdatesListener; every status except
     * DOWNLOADED is ignored.
     */
    fun onInstallStatusChanged(installStatus: Int) {
        when (installStatus) {
            InstallStatus.DOWNLOADED -> {
                XLog.logDebug(TAG, "App update downloaded. Signaling activity to show completion snackbar.")
                if (isInAppUpdateEnabled) {
                    val activity: Activity? = currentActivity?.get()
                    if (activity is XActivityMvvm<*, *>) {
                        // The snackbar action hands the tapped view to the activity's
                        // checkForUpdates.
                        activity.showSnackbar(R.string.update_downloaded, 8000, R.string.update_downloaded_accept) { view ->
                            activity.checkForUpdates(view)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the request code belongs to the update flow, whatever the result code, so
     * the caller can treat the result as handled; any other request code returns false.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int): Boolean {
        when (requestCode) {
            REQ_CODE_VERSION_UPDATE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        XLog.logDebug(TAG, "User has requested an update of the app.")
                        application.trackEvent("XmAppUpdateDownloaded")
                    }
                    Activity.RESULT_CANCELED -> {
                        XLog.logDebug(TAG, "User canceled update.  We'll get them again next time.")
                        application.trackEvent("XmAppUpdateDeferred")
                        // Besides blocking further offers, this makes the next RESUME event show a
                        // one-time deferred snackbar.
                        updateDeferred = true
                        showDeferredSnackbar = true
                    }
                    ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                        XLog.logDebug(TAG, "Update flow failed. Deferring update.")
                        // A failed flow blocks further offers but shows no deferred snackbar.
                        updateDeferred = true
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Receives an ActivityLifeCycleEvent notification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityChange(activityLifeCycleEvent: ActivityLifecycleEvent) {
        val eventName = activityLifeCycleEvent.eventName
        if ("RESUME" == eventName) {
            // Held weakly so that a stored activity does not keep a destroyed activity in memory.
            currentActivity = WeakReference<Activity>(activityLifeCycleEvent.payload)

            if (showDeferredSnackbar) {
                // Cleared before the snackbar is shown, so it appears at most once for each
                // deferral.
                showDeferredSnackbar = false

                (currentActivity?.get() as? XActivityMvvm<*, *>)?.let {
                    // Without this view no snackbar is shown, but the flag has already been
                    // cleared.
                    val view: View? = it.findViewById(R.id.main_content_frame)
                    if(view != null) {
                        Snackbar.make(view, R.string.update_deferred, Snackbar.LENGTH_LONG).show()
                    }
                }
            }

            // Check for In App Updates.
            if (isInAppUpdateEnabled) {
                // Request the current update info.
                val appUpdateInfoTask = appUpdateManager.appUpdateInfo

                // Handle the reported update availability.
                appUpdateInfoTask.addOnSuccessListener(CheckUpdatesListener(this))
            }
        } else if ("PAUSE" == eventName) {
            // Cleared so that no update flow or snackbar is aimed at an activity that is no longer
            // in front.
            currentActivity = null
        }
    }

    companion object {
        private const val REQ_CODE_VERSION_UPDATE = 9
        private val TAG = UpdateHelper::class.java.simpleName
        /**
         * Shared by every instance; set on RESUME and cleared on PAUSE.
         */
        private var currentActivity: WeakReference<Activity>? = null
        /**
         * Set in onActivityResult and never cleared here, so it lasts for the life of the process.
         */
        private var updateDeferred = false
        private var showDeferredSnackbar = false

        /**
         * Starts a FLEXIBLE update for the current activity under REQ_CODE_VERSION_UPDATE, so the
         * result comes back through onActivityResult; it does nothing when there is no current
         * activity.
         */
        fun startUpdateFlow(helper: UpdateHelper, info: AppUpdateInfo) {
            try {
                if (helper.isInAppUpdateEnabled) {
                    XLog.logDebug(TAG, "Starting the upgrade workflow.")
                    helper.application.trackEvent("XmAppUpdateOffered")
                    val activity: Activity? = currentActivity?.get()
                    if (activity != null) {
                        helper.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, REQ_CODE_VERSION_UPDATE)
                    }
                }
            } catch (e: IntentSender.SendIntentException) {
                XLog.logErrorThrowable(TAG, "Error attempting to start update flow.", e)
            }
        }

        val tag: String
            get() = TAG
    }

    init {
        // Every install state change is routed to onInstallStatusChanged for as long as this
        // helper lives.
        appUpdateManager.registerListener(object : InstallStateUpdatedListener {
            override fun onStateUpdate(state: InstallState) {
                onInstallStatusChanged(state.installStatus())
            }

        })
    }
}
