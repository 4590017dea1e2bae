/*
 * Moves the login flow between screens in the activity's main_content_frame in response to
 * LoginEventResult events. onViewAttached must run first because it captures the activity and its
 * CameraPermissionGranter, which navigation needs. onLoginEventResult maps each event type to a
 * screen, mostly through navigateAfterLogin, which picks hostname entry, password or SAML login,
 * or login completion depending on how complete the account is. Each screen replaces the frame and
 * is added to the back stack, and NavigationBack pops that stack or finishes the activity. The
 * suppressNavigation flag lets callers skip navigation while a passcode flow is returning.
 */
package com.quabelor.xmobile.login.mvvm

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.common.base.Strings
import com.google.common.base.Optional
import com.quabelor.xmobile.R
import com.quabelor.xmobile.event.LoginEventResult
import com.quabelor.xmobile.event.MessageEvent
import com.quabelor.xmobile.login.QRScannerFragment
import com.quabelor.xmobile.login.mvvm.saml.ShowSamlAuthenticationFragment
import com.quabelor.xmobile.model.sso.SSO
import com.quabelor.xmobile.mvvm.ViewModel
import com.quabelor.xmobile.sharedpreferences.model.Account
import org.greenrobot.eventbus.Subscribe
import org.parceler.Parcels

/**
 * Argument key under which the login fragments receive the account being edited (Parceler-wrapped).
 */
const val ARG_ACCOUNT = "com.quabelor.xmobile.login.mvvm.ARG_ACCOUNT"

class LoginNavigationController : ViewModel() {
    private lateinit var activity: AppCompatActivity
    private lateinit var cameraPermissionGranter: CameraPermissionGranter
    /**
     * Only WillReturnFromPasscodeSetupOrVerification sets this flag. Every handled event and most navigate calls clear it.
     * Callers read it through isNavigationSuppressed.
     */
    private var suppressNavigation = false

    /**
     * The host activity must implement this, because onViewAttached casts getActivity() to it.
     */
    interface CameraPermissionGranter {
        fun hasCameraPermission(): Boolean
        fun requestCameraPermission()
    }

    override fun isEventBusEnabled() = true

    private val fragmentManager: FragmentManager
        get() = activity.supportFragmentManager

    /**
     * commit only schedules the transaction, so the new fragment is not in the frame yet when this
     * returns; isInitialized sees it once the transaction has run.
     */
    private fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        with(fragmentManager.beginTransaction()) {
            replace(R.id.main_content_frame, fragment, null)

            if (addToBackStack) {
                this.addToBackStack(fragment.tag)
            }

            commit()
        }
    }

    /**
     * The account is wrapped under ARG_ACCOUNT, which ShowHostnameFragment unwraps into its model.
     */
    fun navigateToHostname(editedAccount: Account?) {
        suppressNavigation = false
        val hostnameFragment = ShowHostnameFragment()

        val args = Bundle()
        args.putParcelable(ARG_ACCOUNT, Parcels.wrap(editedAccount))

        hostnameFragment.arguments = args

        showFragment(hostnameFragment, true)
    }

    fun navigateToQuabeLorLogin(editedAccount: Account) {
        suppressNavigation = false
        // Passes false here; ReturnFromForgotPasswordEvent uses the same factory with true.
        val loginFragment = ShowQuabeLorLoginFragment.newInstance(editedAccount, false)
        showFragment(loginFragment, true)
    }

    /**
     * Checks run in order. An absent account or an empty host leads to hostname entry with a fresh
     * Account. A host with a null oAuth2Token or an empty accessToken leads to password login for
     * non-SSO accounts and SAML for SSO accounts. A token with an access token leads to
     * LoginCompletionFragment.
     */
    fun navigateAfterLogin(account: Optional<Account>, sso: Optional<SSO>) {
        if (!account.isPresent || Strings.isNullOrEmpty(account.get().host)) {
            navigateToHostname(Account())
        } else if (account.get().oAuth2Token == null || Strings.isNullOrEmpty(account.get().oAuth2Token.accessToken)) {
            val ssoAccount = account.get()
            suppressNavigation = false
            if (!ssoAccount.isSSOAccount) {
                navigateToQuabeLorLogin(ssoAccount)
            } else {
                // Guava's Optional.get throws when sso is absent, so this branch needs the event
                // to carry SSO info.
                val ssoInfo = sso.get()
                suppressNavigation = false
                val frag = ShowSamlAuthenticationFragment.newInstance(getContext(), ssoAccount, ssoInfo)
                showFragment(frag, true)
            }
        } else {
            val ssoAccount = account.get()
            suppressNavigation = false
            val frag = LoginCompletionFragment.newInstance(ssoAccount)
            showFragment(frag, true)
        }
    }

    @Subscribe
    fun onLoginEventResult(loginEvt: LoginEventResult) {
        // Every event clears the flag first, so WillReturnFromPasscodeSetupOrVerification is the
        // only case that leaves it set.
        suppressNavigation = false
        var acct: Account

        // valueOf throws IllegalArgumentException when eventName matches no Type constant.
        val type: LoginEventResult.Type = LoginEventResult.Type.valueOf(loginEvt.eventName)

        when (type) {
            LoginEventResult.Type.ShowHostnameFragmentResultEvent,
            LoginEventResult.Type.QRCodeLoginResultEvent,
            LoginEventResult.Type.QuabeLorLoginFragmentResultEvent -> {
                // Failed results of these three types are ignored, and the current screen stays.
                if (loginEvt.resultCode == MessageEvent.ResultCode.SUCCESS) {
                    val payload: LoginEventResult.Payload = loginEvt.payload
                    navigateAfterLogin(payload.account, payload.sso)
                }
            }
            LoginEventResult.Type.ShowSamlAuthenticationResultEvent -> {
                val payload: LoginEventResult.Payload = loginEvt.payload
                if (loginEvt.resultCode == MessageEvent.ResultCode.SUCCESS) {
                    navigateAfterLogin(payload.account, Optional.absent())
                } else {
                    // A failed SSO login falls back to ShowQuabeLorLoginFragment for the same
                    // account, so the payload must carry an account.
                    acct = payload.account.get()
                    navigateToQuabeLorLogin(acct)
                }
            }
            LoginEventResult.Type.LoginCompletionResultEvent -> {
                val payload: LoginEventResult.Payload = loginEvt.payload
                when (loginEvt.resultCode) {
                    MessageEvent.ResultCode.SUCCESS -> navigateAfterLogin(payload.account, Optional.absent())
                    // A failed completion restarts at hostname entry with the same account, so the
                    // payload must hold one; other result codes do nothing.
                    MessageEvent.ResultCode.FAILED -> navigateToHostname(payload.account.get())
                    else -> { }
                }
            }
            LoginEventResult.Type.ScanQRCodeButtonClicked -> {
                // Without the permission, only the request is made; this event does not open the
                // scanner afterwards, which takes another event or navigateToQrScanner.
                if (!cameraPermissionGranter.hasCameraPermission()) {
                    cameraPermissionGranter.requestCameraPermission()
                } else {
                    showFragment(QRScannerFragment.newInstance(), true)
                }
            }
            LoginEventResult.Type.DivertSamlLoginToNativeLogin -> {
                if (loginEvt.payload.account.isPresent) {
                    navigateToQuabeLorLogin(loginEvt.payload.account.get())
                }
            }
            LoginEventResult.Type.ShowForgotPasswordFragmentEvent -> {
                if (loginEvt.payload.account.isPresent) {
                    acct = loginEvt.payload.account.get()
                    val forgotPasswordFragment = ForgotPasswordFragment()
                    val args = Bundle()
                    args.putParcelable(ARG_ACCOUNT, Parcels.wrap(acct))
                    forgotPasswordFragment.arguments = args
                    showFragment(forgotPasswordFragment, true)
                }
            }
            LoginEventResult.Type.ReturnFromForgotPasswordEvent -> {
                if (loginEvt.payload.account.isPresent) {
                    val forgetPassrodAccount = loginEvt.payload.account.get()
                    suppressNavigation = false
                    // Opens the same login screen as navigateToQuabeLorLogin, but passes true
                    // instead of false.
                    val loginFragment = ShowQuabeLorLoginFragment.newInstance(forgetPassrodAccount, true)
                    showFragment(loginFragment, true)
                }
            }
            LoginEventResult.Type.NavigationBack -> {
                // Example: hostname screen then password screen gives a count of 2, so the stack
                // pops back to hostname; with one entry or none, the activity finishes.
                if (fragmentManager.backStackEntryCount > 1) {
                    fragmentManager.popBackStack()
                } else {
                    activity.finish()
                }
            }
            // isNavigationSuppressed reports true until the next event or navigate call clears the
            // flag.
            LoginEventResult.Type.WillReturnFromPasscodeSetupOrVerification -> suppressNavigation = true
            else -> { }
        }
    }

    fun isNavigationSuppressed(): Boolean {
        return suppressNavigation
    }

    /**
     * True once a login screen is in main_content_frame, for example after the activity was
     * re-created, so the first navigation is not repeated.
     */
    fun isInitialized(): Boolean {
        return fragmentManager.findFragmentById(R.id.main_content_frame) != null
    }

    /**
     * Opens the hostname screen prefilled from the given account. Its host and username are
     * carried on to the password screen once the host is confirmed.
     */
    fun showLoginForAccount(account: Account) {
        navigateToHostname(account)
    }

    /**
     * Opens the scanner without the camera permission check that ScanQRCodeButtonClicked makes.
     */
    fun navigateToQrScanner() {
        showFragment(QRScannerFragment.newInstance(), true)
    }

    /**
     * Set again on every attachment so the fields follow a re-created activity; the casts throw
     * ClassCastException if the activity is not both types.
     */
    override fun onViewAttached(firstAttachment: Boolean) {
        activity = getActivity() as AppCompatActivity
        cameraPermissionGranter = getActivity() as CameraPermissionGranter
    }
}
