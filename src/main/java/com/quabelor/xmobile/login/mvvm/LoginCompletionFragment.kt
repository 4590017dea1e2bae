/*
 * Shows the final login step for an account given to newInstance and acts as the view for
 * LoginCompletionViewModel. onCreate registers the layout and model class before super.onCreate.
 * onViewModelCreated then unwraps the account, builds a PasscodeManager for it and injects that
 * and the application-wide services into the model, registering this fragment as
 * loginCompletionView. The model calls back into exitWithAction to show a notice before
 * continuing, and into hideLoading to report a failed authentication.
 */
package com.quabelor.xmobile.login.mvvm

import android.os.Bundle
import android.view.ContextThemeWrapper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XFragment
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.applock.PasscodeManager
import com.quabelor.xmobile.databinding.LoginCompletionFragmentBinding
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.service.retrofit.OrganizationConfigCache
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account
import org.parceler.Parcels
import java.util.Objects

class LoginCompletionFragment : XFragment<LoginCompletionFragmentBinding, LoginCompletionViewModel>(), LoginCompletionViewModel.View {

    override fun onViewModelCreated(model: LoginCompletionViewModel) {
        val viewModel = model as LoginCompletionViewModel
        val context = context
        // Inside these blocks, context@ is the arguments Bundle and activity@ is the activity. The
        // requireNonNull checks throw NullPointerException before the !! below when the context or
        // the arguments are missing.
        with(arguments) context@{
            with(requireActivity()) activity@{
                Objects.requireNonNull(context)
                Objects.requireNonNull(this@context)
                Objects.requireNonNull(this@activity)

                val application = context!!.applicationContext as QuabeLorApplication
                val sharedPreferencesManager: XSharedPreferencesManager = application.sharedPreferencesManager

                // The key "account" must match the one newInstance writes; it is not the
                // ARG_ACCOUNT key the other login fragments read.
                val account: Account = Parcels.unwrap(this@context!!.getParcelable("account"))

                val passcodeManager = PasscodeManager(account, sharedPreferencesManager,
                        application.appLevelSharedPreferencesManager, application.accountLogoutUtil)

                with(viewModel) model@{
                    progressCircle = ProgressCircleViewModel()
                    this@model.account = account
                    alertsUtil = application.alertsUtil
                    retrofitFactory = application.retrofitFactory
                    globalNavigationController = application.navigationController
                    xSharedPreferencesManager = sharedPreferencesManager
                    homeUtil = application.homeUtil
                    featureToggleUtil = application.featureToggleUtil
                    // A new OrganizationConfigCache is built from this fragment's context, while
                    // the other collaborators are shared objects taken from the application.
                    organizationConfigCache = OrganizationConfigCache(context)
                    accountManagerHelper = application.accountManagerHelper
                    this@model.passcodeManager = passcodeManager
                    this@model.notificationManager = application.notificationManager
                    pushDeviceRegistrar = application.pushDeviceRegistrar
                    // Gives the model access to exitWithAction and hideLoading below.
                    loginCompletionView = this@LoginCompletionFragment
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setupViewModel(R.layout.login_completion_fragment, LoginCompletionViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun exitWithAction(action: Runnable) {
        // The dialog can close through OK, cancel or dismiss, and OK and cancel both lead on to
        // dismiss as well. The ran flag therefore makes action run exactly once. Example: tapping
        // OK runs action, then the dismiss listener finds ran true and does nothing.
        var ran = false
        val once = Runnable { if (!ran) { ran = true; action.run() } }
        MaterialAlertDialogBuilder(ContextThemeWrapper(context, R.style.Theme_MaterialComponents_quabeLor_NoActionBar_BlueButtons), 0)
                .setTitle(R.string.push_notifications_not_configured)
                .setMessage(R.string.push_notifications_not_configured_body)
                .setPositiveButton(R.string.ok) { _, _ -> once.run() }
                .setOnCancelListener { _ -> once.run() }
                .setOnDismissListener { _ -> once.run() }
                .show()
    }

    /**
     * Shows the user_auth_failed error toast through the application's message presenter; no view
     * is changed here.
     */
    override fun hideLoading() {
        val application = requireActivity().application as QuabeLorApplication
        application.messagePresenter.showToastError(R.string.user_auth_failed)
    }

    companion object {
        @JvmStatic
        fun newInstance(acctToTest: Account): LoginCompletionFragment {
            val args = Bundle()
            args.putParcelable("account", Parcels.wrap(acctToTest))
            val fragment = LoginCompletionFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
