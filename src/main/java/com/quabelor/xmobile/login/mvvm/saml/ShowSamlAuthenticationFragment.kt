/*
 * Hosts the SAML sign-in WebView and shows the dialogs that its web client and view model ask for.
 * newInstance packs the account and SSO settings into arguments, and onCreate binds the layout to
 * ShowSamlAuthenticationFragmentViewModel. onViewModelCreated gives that model a cleared cookie
 * store, a Retrofit factory and a progress model, and onViewCreated then asks it to load the SSO
 * page. SSL errors, HTTP auth challenges, bad SSO URLs and connect failures come back through the
 * SamlAuthenticationView methods. An SSL dialog that arrives while the fragment is not resumed is
 * held until onResume.
 */
package com.quabelor.xmobile.login.mvvm.saml

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.common.base.Preconditions
import com.quabelor.xmobile.Henson
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XFragment
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.databinding.FragmentShowSamlAuthenticationBinding
import com.quabelor.xmobile.model.sso.SSO
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.utils.support.DebugModeErrorReportingUtils

class ShowSamlAuthenticationFragment : XFragment<FragmentShowSamlAuthenticationBinding, ShowSamlAuthenticationFragmentViewModel>(),
    ShowSamlAuthenticationFragmentViewModel.SamlAuthenticationView {
  /**
   * Cookies are wiped before the page loads, so onPageFinished sees only the login cookies set
   * during this session; the lateinit fields set here must be in place before loadSsoPage runs.
   */
  override fun onViewModelCreated(model: ShowSamlAuthenticationFragmentViewModel) {
    val viewModel = model as ShowSamlAuthenticationFragmentViewModel
    val application = requireActivity().application as QuabeLorApplication
    val cookieManager = CookieManager.getInstance()
    cookieManager.removeAllCookie()
    cookieManager.setAcceptCookie(true)
    viewModel.cookieManager = cookieManager
    viewModel.retrofitFactory = application.retrofitFactory
    viewModel.progressCircleViewModel = ProgressCircleViewModel()
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setHasOptionsMenu(true)
    (requireActivity() as AppCompatActivity).supportActionBar!!.show()
    val viewModel = getViewModel() as ShowSamlAuthenticationFragmentViewModel
    // The WebView is looked up in the activity's view tree rather than this fragment's, and it
    // must exist.
    viewModel.loadSsoPage(requireActivity().findViewById<WebView>(R.id.ssoAuthWebView)!!)
  }

  override fun onCreateOptionsMenu(
    menu: Menu,
    inflater: MenuInflater
  ) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.login_menu, menu)
  }

  /**
   * SSL handler whose dialog could not be shown because the fragment was not resumed.
   */
  private var pendingSslError: SslErrorHandler? = null

  override fun onResume() {
    super.onResume()
    requireActivity().setTitle(R.string.app_name)
    // The field is cleared before the call: if the fragment is now resumed the dialog shows, and
    // if not, showSslError stores the handler again.
    pendingSslError?.let { pendingSslError = null; showSslError(it) }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val itemID = item.itemId
    if (itemID == R.id.login_with_xm) {
      val viewModel = getViewModel() as ShowSamlAuthenticationFragmentViewModel
      viewModel.cancelLogin()
      return true
    }
    return false
  }

  /**
   * OK passes the typed user name and password to the WebView's auth request; Cancel closes the
   * dialog and pops the back stack, leaving this screen.
   */
  override fun showAuthChallenge(handler: HttpAuthHandler) {
    val view = View.inflate(requireActivity(), R.layout.auth_challenge_on_white, null)
    val builder =
        MaterialAlertDialogBuilder(
            requireActivity(), android.R.style.Theme_Material_DialogWhenLarge_NoActionBar
        )
    builder.setTitle(R.string.authorisation)
    builder.setView(view)
    builder.setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->
      val usernameDialog = view.findViewById<EditText>(R.id.sso_username)
      val passwordDialog = view.findViewById<EditText>(R.id.sso_password)
      handler.proceed(usernameDialog!!.text.toString(), passwordDialog!!.text.toString())
    }
    builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
      dialog.cancel()
      fragmentManager!!.popBackStack()
    }
    builder.show()
  }

  /**
   * Both buttons cancel the handler, so the page with the bad certificate never loads. Continue
   * switches to native login on the SSO audience host, and Back leaves this screen. The dialog
   * cannot be dismissed without choosing a button.
   */
  override fun showSslError(handler: SslErrorHandler) {
    val builder =
        MaterialAlertDialogBuilder(
            requireActivity(), android.R.style.Theme_Material_DialogWhenLarge_NoActionBar
        )
    builder.setTitle(R.string.invalid_ssl_cert_title)
    builder.setMessage(R.string.invalid_ssl_cert_body)
    builder.setCancelable(false)
    builder.setPositiveButton(R.string.continue_button) { _: DialogInterface?, _: Int ->
      handler.cancel()
      val viewModel = getViewModel() as ShowSamlAuthenticationFragmentViewModel
      viewModel.divertToNativeLogin()
    }
    builder.setNegativeButton(R.string.back) { dialog: DialogInterface, _: Int ->
      handler.cancel()
      fragmentManager!!.popBackStack()
    }
    val alert = builder.create()
    // The dialog is shown only while the fragment is resumed; otherwise it waits for onResume.
    if (isResumed) {
      alert.show()
    } else {
      pendingSslError = handler
    }
  }

  /**
   * Continue posts a failed result carrying the account and SSO settings, and Cancel leaves this
   * screen. sw is shown as detail only in debuggable builds, and it is null when the SSO URL
   * itself was missing.
   */
  override fun showSsoUrlError(sw: String?) {
    val inflater = LayoutInflater.from(context)
    val view = inflater.inflate(R.layout.custom_alert_dialog_content, null)
    val textView = view.findViewById<TextView>(R.id.description)
    textView!!.setText(R.string.invalid_sso_url)
    val cancel =
        DialogInterface.OnClickListener { dialog, _ ->
          dialog.cancel()
          fragmentManager!!.popBackStack()
        }
    val `continue` =
        DialogInterface.OnClickListener { dialog, _ ->
          dialog.dismiss()
          val viewModel = getViewModel() as ShowSamlAuthenticationFragmentViewModel
          viewModel.postAuthResult()
        }
    val builder =
        MaterialAlertDialogBuilder(
            requireActivity(), android.R.style.Theme_Material_DialogWhenLarge_NoActionBar
        )
    builder.setView(view)
        .setTitle(R.string.cannot_connect_sso_dialog)
        .setPositiveButton(R.string.continue_button, `continue`)
        .setNegativeButton(R.string.cancel, cancel)
    // FLAG_DEBUGGABLE is a bit in applicationInfo.flags, so a non-zero AND means a debuggable
    // build.
    val isDebuggable =
        0 != (requireActivity().application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
    if (isDebuggable) {
      val activity: Activity = requireActivity()
      builder.setNeutralButton(R.string.more_detail) { dialog, which: Int ->
        DebugModeErrorReportingUtils.showScrollableMessage(activity, sw, dialog, which)
      }
    }
    builder.show()
  }

  /**
   * Only a toast is shown; the WebView stays on its current page.
   */
  override fun showConnectError() {
    Toast.makeText(context, R.string.cannot_connect_sso_dialog, Toast.LENGTH_LONG).show()
  }

  override fun onCreate(savedInstanceState: Bundle?) {

    setupViewModel(R.layout.fragment_show_saml_authentication, ShowSamlAuthenticationFragmentViewModel::class.java)
    super.onCreate(savedInstanceState)
    // The window pans to keep the focused field visible instead of resizing when the keyboard
    // opens.
    requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
  }

  companion object {
    @JvmStatic
    fun newInstance(
        context: Context,
        account: Account,
        sso: SSO
    ): ShowSamlAuthenticationFragment {

      Preconditions.checkNotNull(context, "context is null")
      Preconditions.checkNotNull(account, "account is null")
      Preconditions.checkNotNull(sso, "sso is null")
      val fragment = ShowSamlAuthenticationFragment()
      val builder =
          Henson.with(context)
              .gotoShowSamlAuthenticationFragment()
              .account(account)
              .sso(sso)
      // The extras of the Henson-built intent become the arguments, which
      // ShowSamlAuthenticationFragmentViewModel$$ExtraInjector reads back under the keys "account"
      // and "sso".
      fragment.arguments = builder.build().extras
      return fragment
    }
  }
}
