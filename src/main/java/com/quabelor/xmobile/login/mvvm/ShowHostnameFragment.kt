/*
 * Hosts the hostname entry screen. onCreate registers the layout and the model class before
 * super.onCreate. onViewModelCreated fills the model with application services, a new progress
 * circle, the account from ARG_ACCOUNT, and whether the launching intent allows account switching.
 * refreshHostname hides the keyboard and asks the model to look up the host and its SSO setup.
 * onViewCreated adjusts the activity: it hides the action bar when no account is current and the
 * QR button on devices without a camera.
 */
package com.quabelor.xmobile.login.mvvm

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XFragment
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.databinding.FragmentShowHostnameBinding
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.utils.MiscUtil
import org.parceler.Parcels

class ShowHostnameFragment : XFragment<FragmentShowHostnameBinding, ShowHostnameFragmentViewModel>() {

    override fun onViewModelCreated(model: ShowHostnameFragmentViewModel) {
        val hostnameModel = model as ShowHostnameFragmentViewModel
        val application: QuabeLorApplication = requireActivity().application as QuabeLorApplication
        val intent = requireActivity().intent
        // A missing extras bundle or a missing key both give false.
        val enableAccountSwitching = intent.extras?.getBoolean("allow_account_switching_key", false) ?: false
        hostnameModel.setHasSavedAccounts(enableAccountSwitching)
        hostnameModel.retrofitFactory = application.retrofitFactory
        hostnameModel.sharedPreferencesManager = application.sharedPreferencesManager
        hostnameModel.progressCircleViewModel = ProgressCircleViewModel()
        hostnameModel.account = Parcels.unwrap(arguments!!.getParcelable(ARG_ACCOUNT))
        hostnameModel.networkErrorPresenter = application.networkErrorToaster
        hostnameModel.messagePresenter = application.messagePresenter
    }

    fun refreshHostname() {
        // Hides the keyboard first so it does not cover the progress circle or results of the
        // query that follows.
        MiscUtil.setKeyboardVisibility(context, view, false)
        val viewModel = getViewModel() as ShowHostnameFragmentViewModel
        viewModel.queryHostnameAndCheckSSO()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setupViewModel(R.layout.fragment_show_hostname, ShowHostnameFragmentViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        requireActivity().setTitle(R.string.app_name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val application = requireActivity().application as QuabeLorApplication
        val prefs = application.sharedPreferencesManager
        // The action bar is only hidden here, never shown again, so it stays hidden after this
        // screen.
        if (prefs.currentAccount == null) {
            (requireActivity() as AppCompatActivity).supportActionBar!!.hide()
        }

        // The button is looked up in the activity's view hierarchy, not this fragment's, and the
        // !! throws if the activity layout lacks it.
        val scanQrButton: Button = requireActivity().findViewById<Button>(R.id.scan_qr_button)!!
        // FEATURE_CAMERA means a back-facing camera, so a device with only a front camera also
        // hides the button.
        if (!requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            scanQrButton.visibility = View.GONE
        }
    }
}
