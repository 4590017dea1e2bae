/*
 * Routes the app between screens: most methods start activities from the activity set through
 * setActivityContext, and they throw a NullPointerException when it was never set. Event-bus
 * subscribers turn global navigation events and the device picker's result event into these calls.
 * showDevicePicker checks play services and devices off the main thread, then either opens the
 * device picker (buildMainIntent) or goes straight to alerts or send. openAccount first runs the
 * passcode challenge and only moves on to the device picker check when no challenge was started.
 */
package com.quabelor.xmobile.mvvm

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent

import com.google.common.base.Optional
import com.google.common.base.Preconditions
import com.quabelor.xmobile.DevicePickerActivity
import com.quabelor.xmobile.Henson
import com.quabelor.xmobile.R
import com.quabelor.xmobile.SendActivity
import com.quabelor.xmobile.XFragment
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.alerts.AlertsActivityMvvm
import com.quabelor.xmobile.applock.PasscodeManager
import com.quabelor.xmobile.authentication.devicesecurity.view.DeviceSecurityAuthenticationActivity
import com.quabelor.xmobile.event.GlobalNavigationEvent
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm
import com.quabelor.xmobile.model.xm.XMOrganizationConfig
import com.quabelor.xmobile.network.gcm.PushDeviceRegistrar
import com.quabelor.xmobile.settings.AccountsActivity
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.utils.MiscUtil

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.util.Objects
import java.util.UUID

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.parceler.Parcels

/**
 * Navigation Controller class that centralizes how we route the application.
 */
open class NavigationController(
    private val application: QuabeLorApplication,
    private val sharedPreferencesManager: XSharedPreferencesManager,
    private val pushDeviceRegistrar: PushDeviceRegistrar,
) {
    /**
     * Launch point for almost every navigation below; it is held until the next setActivityContext
     * call replaces it.
     */
    private var activity: Activity? = null

    init {
        AndroidSchedulers.mainThread()
    }

    /**
     * Scheduler on which showDevicePicker receives the device check result; it defaults to the
     * Android main thread and can be reassigned within the module.
     */
    internal var scheduler: Scheduler = AndroidSchedulers.mainThread()

    /**
     * Intent for DevicePickerActivity, built through Henson from the application context;
     * navigateToMain, navigateToMainForResult and navigate all use it, so the "main" screen here
     * is the device picker.
     */
    private fun buildMainIntent(): Intent =
        Henson.with(application)
            .gotoDevicePickerActivity()
            .build()

    /**
     * Starts DeviceSecurityAuthenticationActivity for a result, with the account parceled under
     * "currentAccount"; the result returns to the current activity with the given request code.
     */
    private fun startDeviceSecurityAuthentication(requestCode: Int, account: Account) {
        val activity = this.activity!!
        val intent = Intent(activity, DeviceSecurityAuthenticationActivity::class.java)
        intent.putExtra(
            "currentAccount",
            Parcels.wrap(account)
        )
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Chooses the landing screen: AlertsActivityMvvm when the "alerts" function is available for
     * the application, otherwise SendActivity.
     */
    private fun openAlertsOrSend() {
        if (MiscUtil.isFunctionAvailable(application, "alerts")) {
            Objects.requireNonNull(activity, "You forgot to call setActivityContext")
            activity!!.startActivity(Intent(activity, AlertsActivityMvvm::class.java))
        } else {
            Objects.requireNonNull(activity, "You forgot to call setActivityContext")
            activity!!.startActivity(Intent(activity, SendActivity::class.java))
        }
    }

    /**
     * The event's content is not read; the flow simply continues to alerts or send. Without a
     * thread mode, EventBus runs this on the posting thread.
     */
    @Subscribe
    open fun onDevicePickerResult(event: DevicePickerActivity.ResultEvent) {
        openAlertsOrSend()
    }

    /**
     * Runs on the main thread; valueOf throws IllegalArgumentException when eventName matches no
     * Type constant, and ordinals other than 0 to 3 do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onGlobalNavigationEvent(event: GlobalNavigationEvent) {
        // Dispatch on the declaration order of the event type
        when (GlobalNavigationEvent.Type.valueOf(event.eventName).ordinal) {
            // Ordinal 0 opens login with account switching allowed, pre-filled with the payload
            // account's host and username when an account is present; the current activity stays
            // open.
            0 -> {
                val payload = event.payload
                val account = payload.account
                if (account.isPresent()) {
                    startLogin(
                        false,
                        true,
                        account.get().getHost(),
                        account.get().getUsername()
                    )
                } else {
                    startLogin(false, true, null, null)
                }
            }
            // Ordinals 1 and 2 both go through handleNavigationEvent: ordinal 1 passes false and
            // lands on alerts or send, while ordinal 2 passes true and opens the device picker.
            1 -> {
                handleNavigationEvent(event, false)
            }
            2 -> {
                handleNavigationEvent(event, true)
            }
            3 -> {
                // Ordinal 3 starts AccountsActivity from the application context, so it does not
                // need setActivityContext; NEW_TASK is required outside an activity, and
                // CLEAR_TASK drops the existing back stack.
                val intentBuilder = AccountsActivity.IntentBuilder(application)
                intentBuilder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                application.startActivity(intentBuilder.build())
            }
        }
    }

    /**
     * The type is read from the event again; for ordinals 1 and 2 the finishActivity flag, not the
     * ordinal, picks between navigateToMain (true) and openAlertsOrSend (false).
     */
    private fun handleNavigationEvent(event: GlobalNavigationEvent, finishActivity: Boolean) {
        // Dispatch on the declaration order of the event's type: both login-completed types open
        // the home screen, a passcode reset finishes and logs in again, a switch finishes
        when (GlobalNavigationEvent.Type.valueOf(event.eventName).ordinal) {
            1, 2 -> {
                if (finishActivity) {
                    navigateToMain()
                } else {
                    openAlertsOrSend()
                }
            }
            3 -> {
                Objects.requireNonNull(activity, "You forgot to call setActivityContext")
                activity!!.setResult(Activity.RESULT_CANCELED)
                activity!!.finish()
            }
            0 -> {
                Objects.requireNonNull(activity, "You forgot to call setActivityContext")
                activity!!.setResult(Activity.RESULT_CANCELED)
                activity!!.finish()
                val account = event.payload.account
                if (account.isPresent()) {
                    startLogin(
                        false,
                        true,
                        account.get().getHost(),
                        account.get().getUsername()
                    )
                } else {
                    startLogin(false, true, null, null)
                }
            }
        }
    }

    /**
     * Starts the device picker from the current activity, with the fade pair requested through
     * overridePendingTransition.
     */
    open fun navigateToMain() {
        Objects.requireNonNull(activity, "You forgot to call setActivityContext")
        activity!!.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        val intent = buildMainIntent()
        activity!!.startActivity(intent)
    }

    /**
     * Same as navigateToMain, but started for a result, so the picker's result comes back to the
     * current activity with requestCode.
     */
    open fun navigateToMainForResult(requestCode: Int) {
        Objects.requireNonNull(activity, "You forgot to call setActivityContext")
        activity!!.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        val intent = buildMainIntent()
        activity!!.startActivityForResult(intent, requestCode)
    }

    /**
     * With a request code, the result always goes to the activity from setActivityContext, even
     * when a fragment is given. A fragment without a request code starts the picker from its own
     * host activity, without the fade override. With neither, it falls back to navigateToMain.
     */
    open fun navigate(fragment: Optional<XFragment<*, *>>, requestCode: Optional<Int>) {
        if (fragment.isPresent()) {
            if (requestCode.isPresent()) {
                navigateToMainForResult(requestCode.get())
            } else {
                val fragment = fragment.get()
                val intent = buildMainIntent()
                // requireActivity throws IllegalStateException when the fragment is not attached
                // to an activity.
                fragment.requireActivity().startActivity(intent)
            }
        } else if (requestCode.isPresent()) {
            navigateToMainForResult(requestCode.get())
        } else {
            navigateToMain()
        }
    }

    open fun showDevicePicker() {
        val account = sharedPreferencesManager.getCurrentAccount()
        // A missing current account throws here, before any device check starts.
        Objects.requireNonNull(account)
        // The check runs on Schedulers.computation() and its result arrives on scheduler; the returned
        // disposable is not kept.
        pushDeviceRegistrar.checkPlayServicesAndDevices(account, activity)
            .subscribeOn(Schedulers.computation())
            .observeOn(scheduler)
            .subscribe(
                Consumer { devicePickerRationale: PushDeviceRegistrar.DevicePickerRationale? ->
                    if (PushDeviceRegistrar.DevicePickerRationale.Required == devicePickerRationale
                    ) {
                        // A Required rationale opens the device picker; any other rationale is
                        // logged and skips straight to alerts or send.
                        navigateToMain()
                    } else {
                        XLog.logDebug(
                            "NavigationController",
                            "Device picker not required: " + devicePickerRationale!!.name
                        )
                        openAlertsOrSend()
                    }
                },
                Consumer<Throwable> { RxJavaPlugins.onError(it) }
            )
    }

    /**
     * Opens LoginActivityMvvm with a fade animation. showUp sets whether account switching is
     * allowed, clearTask adds the builder's new-task flags, and host and username may be null. The
     * current activity is not finished here.
     */
    open fun startLogin(
        clearTask: Boolean,
        showUp: Boolean,
        host: String?,
        username: String?
    ) {
        val intentBuilder = LoginActivityMvvm.IntentBuilder(activity!!)
        intentBuilder.setAllowAccountSwitching(showUp)
        if (clearTask) {
            intentBuilder.addNewTaskFlags()
        }
        intentBuilder.setPreviousHost(host)
        intentBuilder.setPreviousUsername(username)
        Objects.requireNonNull(activity, "You forgot to call setActivityContext")
        val options =
            ActivityOptions.makeCustomAnimation(
                activity,
                R.anim.fade_in,
                R.anim.fade_out
            )
        val bundle = options?.toBundle()
        activity!!.startActivity(intentBuilder.build(), bundle)
    }

    /**
     * Uses request code 6, which keeps its result apart from the passcode challenge's request code
     * 5.
     */
    open fun startDeviceSecurityForAccount(account: Account) {
        Objects.requireNonNull(activity, "You forgot to call setActivityContext")
        startDeviceSecurityAuthentication(
            6,
            account
        )
    }

    /**
     * Returns null when no challenge is needed, either because the device is secure and already
     * authenticated or because the config requires no lock. Otherwise it starts device security
     * with request code 5 and returns a new random UUID string, so a non-null result means a
     * challenge was started.
     */
    open fun startPasscodeChallenge(
        config: XMOrganizationConfig,
        account: Account,
        passcodeManager: PasscodeManager
    ): String? {
        val prefs = application.appLevelSharedPreferencesManager
        val deviceSecurityProvider = application.deviceSecurityProvider
        // If we are on a secure device that either doesn't need or has passed device security
        // then we don't need to bother with the passcode challenge.
        val alreadyPassedSecurity =
            deviceSecurityProvider.isDeviceSecure() && prefs.isDeviceSecurityAuthenticated
        // The !! turns a null answer from isLockRequired into a NullPointerException.
        if (alreadyPassedSecurity || !passcodeManager.isLockRequired(config)!!) {
            return null
        }

        // Generate a random state.
        val state = UUID.randomUUID().toString()

        // Start the authentication activity.
        Objects.requireNonNull(activity, "You forgot to call setActivityContext")
        startDeviceSecurityAuthentication(
            5,
            account
        )
        return state
    }

    /**
     * Challenges the user for the passcode of the given account (device security screen, request
     * code 5). Does nothing without an account.
     */
    open fun showPasscode(account: Account?) {
        if (account != null) {
            startDeviceSecurityAuthentication(5, account)
        }
    }

    /**
     * Applies a fresh organization config of the account: starts the passcode challenge when the
     * config requires a lock that the device has not already satisfied.
     */
    open fun handleOrganizationConfig(
        config: XMOrganizationConfig,
        account: Account,
        passcodeManager: PasscodeManager
    ) {
        // The returned state is discarded; only the side effect of possibly starting the challenge
        // matters here.
        startPasscodeChallenge(config, account, passcodeManager)
    }

    /**
     * Same as startLogin, for callers that show the login screen after a logout.
     */
    open fun showLogin(
        clearTask: Boolean,
        showUp: Boolean,
        host: String?,
        username: String?
    ) {
        startLogin(clearTask, showUp, host, username)
    }

    /**
     * Opens the account just switched to: the passcode challenge when its config requires one,
     * otherwise its home screen (device picker check, then alerts or send).
     */
    open fun openAccount(
        config: XMOrganizationConfig,
        account: Account,
        passcodeManager: PasscodeManager
    ) {
        // Null means no challenge was started, so the flow goes on to the device picker check;
        // when a challenge does start, the picker is not opened from here.
        if (startPasscodeChallenge(config, account, passcodeManager) == null) {
            showDevicePicker()
        }
    }

    /**
     * Must be called before any navigation that uses the activity; the reference is held strongly
     * until the next call replaces it.
     */
    open fun setActivityContext(activity: Activity) {
        this.activity = activity
    }
}
