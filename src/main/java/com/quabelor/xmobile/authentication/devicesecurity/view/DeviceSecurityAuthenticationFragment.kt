/*
 * Asks the user either to pass device authentication (biometrics or device credential) or to set
 * up device security first, using a view model in an intent/state loop. onCreate takes the
 * security provider from the application and the account from the arguments. onViewCreated binds
 * the views, wires both buttons and dispatches Load. Each state arrives in renderState, where a
 * one-shot prompt event either shows the system authentication prompt through the provider or
 * opens the security settings. With no prompt event, the screen text is filled in. A successful
 * authentication finishes the host activity with RESULT_OK, and cancel goes back to login.
 */
package com.quabelor.xmobile.authentication.devicesecurity.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.quabelor.xmobile.R
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.authentication.devicesecurity.provider.DeviceSecurityProvider
import com.quabelor.xmobile.authentication.devicesecurity.view.intent.DeviceSecurityAuthenticationIntent
import com.quabelor.xmobile.authentication.devicesecurity.view.model.DeviceSecurityAuthenticationViewModel
import com.quabelor.xmobile.authentication.devicesecurity.view.state.DeviceSecurityAuthenticationPartialState
import com.quabelor.xmobile.authentication.devicesecurity.view.state.DeviceSecurityAuthenticationState
import com.quabelor.xmobile.authentication.devicesecurity.view.state.DeviceSecurityPromptState
import com.quabelor.xmobile.mvi.view.MviFragment
import com.quabelor.xmobile.sharedpreferences.model.Account
import org.parceler.Parcels

class DeviceSecurityAuthenticationFragment : MviFragment<DeviceSecurityAuthenticationIntent, DeviceSecurityAuthenticationState, DeviceSecurityAuthenticationPartialState>() {

    private lateinit var account: Account

    private lateinit var securityProvider : DeviceSecurityProvider

    /**
     * Built lazily on first access, using the base class's viewModelFactory, and scoped to this
     * fragment.
     */
    override val viewModel: DeviceSecurityAuthenticationViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(DeviceSecurityAuthenticationViewModel::class.java)
    }

    //region UI
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var titleTextView: TextView
    private lateinit var descriptionTextView: TextView
    private lateinit var enableAuthenticationButton: Button
    private lateinit var cancelButton: Button
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        // These assignments come before super.onCreate, so they are already set when the base
        // class's onCreate runs.
        this.application = requireActivity().application as QuabeLorApplication
        securityProvider = application.deviceSecurityProvider

        // With no arguments, account stays uninitialised, and the cancel listener's later read of
        // it throws.
        arguments?.apply {
            account = Parcels.unwrap(getParcelable<Parcelable>("currentAccount"))
        }

        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_device_security_authentication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The !! fails here at once if an id is missing from the inflated layout, rather than at
        // first use.
        rootLayout = view.findViewById<ConstraintLayout>(R.id.root_layout)!!
        titleTextView = view.findViewById<TextView>(R.id.title)!!
        descriptionTextView = view.findViewById<TextView>(R.id.description)!!
        enableAuthenticationButton = view.findViewById<Button>(R.id.enable_authentication)!!
        cancelButton = view.findViewById<Button>(R.id.cancel)!!

        // Type 0 accepts device security and type 1 cancels; see ClickListener.
        enableAuthenticationButton.setOnClickListener(ClickListener(0, this))
        cancelButton.setOnClickListener(ClickListener(1, this))

        // Dispatched only after the views are bound, because the resulting state is written into
        // them.
        viewModel.dispatch(DeviceSecurityAuthenticationIntent.Load)
    }

    override fun renderState(viewState: DeviceSecurityAuthenticationState) {
        // When prompt is null, or its content comes back null, the when falls to the else branch
        // and renders the text screen.
        val event = viewState.prompt?.getContentIfNotHandled()
        when (event) {
            is DeviceSecurityPromptState.PromptForAuthentication -> {
                // The explanatory layout stays hidden while the system prompt is up and is shown
                // again only on an authentication error.
                rootLayout.visibility = View.GONE
                val authenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        activity?.apply {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }

                    // post queues the change on the view's message queue instead of applying it
                    // inside the callback.
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        rootLayout.post { rootLayout.visibility = View.VISIBLE }
                    }
                }
                val promptInfo = BiometricPrompt.PromptInfo.Builder().apply {
                    setTitle(resources.getString(R.string.log_in_title))
                    setSubtitle(resources.getString(R.string.log_in_sub_title))
                    setConfirmationRequired(false)
                    // Lets PIN, pattern or password stand in for biometrics, and skips the
                    // explicit confirm step after a passive biometric match.
                    setDeviceCredentialAllowed(true)
                }.build()

                securityProvider.authenticate(this, promptInfo, authenticationCallback)
            }
            is DeviceSecurityPromptState.PromptForSecuritySetup -> {
                // Sends the user to the system security settings screen with request code 0.
                startActivityForResult(Intent(Settings.ACTION_SECURITY_SETTINGS), 0)
            }
            else -> {
                val deviceSecuritySetupNeeded = viewState.securitySetupNeeded
                val privacyPolicyUrl = getString(R.string.privacy_policy_url)
                // securitySetupNeeded picks the wording: true gives the setup title, description
                // and button, and false gives the authentication ones. Both descriptions embed the
                // privacy policy URL and are parsed as HTML.
                if (deviceSecuritySetupNeeded) {
                    titleTextView.text = resources.getString(R.string.device_security_setup_title)
                    descriptionTextView.text = Html.fromHtml(getString(R.string.device_security_setup_description, privacyPolicyUrl))
                    enableAuthenticationButton.text = resources.getString(R.string.device_security_setup_button)
                    cancelButton.text = resources.getString(R.string.cancel)
                } else {
                    titleTextView.text = resources.getString(R.string.device_security_authentication_title)
                    descriptionTextView.text = Html.fromHtml(getString(R.string.device_security_authentication_description, privacyPolicyUrl))
                    enableAuthenticationButton.text = resources.getString(R.string.device_security_authentication_button)
                    cancelButton.text = resources.getString(R.string.cancel)
                }

                // Without this, the link in the HTML description is drawn but does not respond to
                // taps.
                descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    /**
     * Maps a numeric type to an action: 0 dispatches AcceptDeviceSecurity, 1 restarts login, and
     * any other value throws NullPointerException when clicked. The listener holds a reference to
     * the fragment to reach its viewModel and account.
     */
    class ClickListener(val type: Int, private val that: DeviceSecurityAuthenticationFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            when(type) {
                0 -> {
                    that.viewModel.dispatch(DeviceSecurityAuthenticationIntent.AcceptDeviceSecurity)
                }
                1 -> {
                    val application = that.activity?.application as QuabeLorApplication
                    val account = that.account
                    // Cancel returns to the login screen (new task), prefilled with this account's
                    // host and username.
                    application.navigationController.startLogin(true, true, account.host, account.username)
                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Overrides the base class hook with no cleanup of its own.
     */
    override fun onViewDestroyed() {
    }
}
