/*
 * A fragment for joining a conference that binds its layout to a JoinConferenceViewModel and
 * answers view callbacks from that model and from a phone-entry model. When the view model is
 * created, it receives the fragment arguments through Dart injection and is wired to new
 * phone-entry and progress-circle models and to application services. The callbacks turn model
 * events into toasts, dialogs, progress changes or a back-stack pop. newInstance packs the
 * response input into the arguments that this injection reads.
 */
package com.quabelor.xmobile.widget.joinconference

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuInflater
import android.widget.Toast
import com.f2prateek.dart.Dart
import com.f2prateek.dart.henson.Bundler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quabelor.xmobile.Henson
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XFragment
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.component.phone.PhoneEntryViewModel
import com.quabelor.xmobile.databinding.FragmentJoinConferenceBinding
import com.quabelor.xmobile.login.LoggedOutDialog
import com.quabelor.xmobile.model.xm.XMResponseInput
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import cz.kinst.jakub.viewmodelbinding.ViewModel

open class JoinConferenceFragment : XFragment<FragmentJoinConferenceBinding, JoinConferenceViewModel>(), PhoneEntryViewModel.View, JoinConferenceViewModel.View {

    /**
     * Fetched from the application in onCreate; showNetworkError reads the current account from
     * it.
     */
    private lateinit var sharedPreferencesManager: XSharedPreferencesManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout and view-model class are registered before the base onCreate runs.
        setupViewModel(R.layout.fragment_join_conference, JoinConferenceViewModel::class.java)
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        sharedPreferencesManager = (requireActivity().application as QuabeLorApplication).sharedPreferencesManager
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Existing items are cleared and none are added; the action bar becomes a plain titled bar
        // with the drawer and the up arrow turned off.
        menu.clear()
        (requireActivity() as XNavDrawerActivity<*, *>).run {
            setDrawerIndicatorEnabled(false)
            setDrawerEnabled(false)
            supportActionBar!!.setDisplayShowTitleEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            supportActionBar!!.setTitle(R.string.join_conference)
        }
    }

    override fun showNetworkError() {
        // Throws when no current account is stored, because the result is forced non-null.
        LoggedOutDialog().show(sharedPreferencesManager.getCurrentAccount()!!, requireActivity())
    }

    override fun onViewModelCreated(viewModel: JoinConferenceViewModel) {
        // Fills the view model's injectable fields from the arguments bundle that newInstance
        // built.
        Dart.inject(viewModel, arguments)
        (viewModel as JoinConferenceViewModel).run {
            (requireActivity().application as QuabeLorApplication).let { application ->
                phoneEntryViewModel = PhoneEntryViewModel()
                // Each view-model creation gets a fresh phone-entry model wired to the
                // application's number utility, preferences and Retrofit factory.
                phoneEntryViewModel!!.phoneNumberUtil = application.phoneNumberUtil
                phoneEntryViewModel!!.setSharedPreferencesManager(application.sharedPreferencesManager)
                phoneEntryViewModel!!.setRetrofitFactory(application.retrofitFactory)
                eventBus = application.eventBus
                appLevelSharedPreferencesManager = application.appLevelSharedPreferencesManager
                progressCircleViewModel = ProgressCircleViewModel()
            }
        }
    }

    override fun setActionsVisible(visible: Boolean) {
        // not used by this screen
    }

    /**
     * Shows a non-cancelable dialog saying that the premium phone number cannot be called; only OK
     * closes it.
     */
    override fun showVerified() {
        MaterialAlertDialogBuilder(requireActivity()).setTitle(R.string.unable_to_call_number)
            .setMessage(R.string.premium_phone_number_not_allowed)
            .setPositiveButton(R.string.ok) { dialogInterface, _ -> dialogInterface.dismiss() }
            .setCancelable(false).show()
    }

    override fun showLoading() {
        (viewModel as JoinConferenceViewModel).progressCircleViewModel.showProgress()
    }

    override fun hideLoading() {
        (viewModel as JoinConferenceViewModel).progressCircleViewModel.hideProgress()
    }

    /**
     * After the toast, the screen closes by popping the activity's back stack.
     */
    override fun showError(message: String?) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun onPermissionDenied() {
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.permission_denied_contacts)
            .setMessage(R.string.permission_denied_message_contacts)
            .setPositiveButton(R.string.settings) { dialogInterface, i ->
                // open the settings screen for this application
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The package URI makes the settings action open this app's own details page.
                intent.data = Uri.fromParts("package", requireActivity().packageName, null)
                // context!! throws if the fragment is detached when the button is pressed.
                context!!.startActivity(intent)
            }.setNegativeButton(R.string.ok, null).show()
    }

    override fun showCallMeConfirmation(phoneNumber: String?, extension: String?, call: Runnable?) {
        // A null phone number is formatted as an empty string; the extension is passed as is.
        val message = getString(
            R.string.could_not_validate_phone_number,
            phoneNumber ?: "", extension
        )
        // Continue runs the supplied call, which throws if that call is null; Cancel only closes
        // the dialog.
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.invalid_phone_number_title)
            .setMessage(message)
            .setPositiveButton(R.string.continue_button) { _, _ ->
                call!!.run()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    companion object {
        /**
         * @param response response input containing the conference to be joined
         * @return JoinConferenceFragment new instance of JoinConferenceFragment
         */
        @JvmStatic
        fun newInstance(context: Context, response: XMResponseInput): JoinConferenceFragment {
            // The arguments come from the extras of the Henson-built intent, so the fragment
            // carries the response for Dart to inject.
            return JoinConferenceFragment().apply {
                arguments = Henson.with(context).gotoJoinConferenceFragment().xmResponse(response).build().extras
            }
        }
    }

    /**
     * Builds an Intent aimed at this fragment class, with the response stored under the
     * "xmResponse" key.
     */
    open class IntentBuilder(context: Context?) {
        private val intent: Intent
        private val bundler: Bundler

        fun xmResponse(value: XMResponseInput?): IntentBuilder {
            bundler.put("xmResponse", value)
            return this
        }

        fun build(): Intent {
            // Each build copies the current bundle into the same intent, so repeated calls return
            // one shared instance.
            intent.putExtras(bundler.get())
            return intent
        }

        /**
         * The init block comes after the property declarations in the source, yet it assigns both
         * vals before any method can run.
         */
        init {
            bundler = Bundler.create()
            intent = Intent(context, JoinConferenceFragment::class.java)
        }
    }
}
