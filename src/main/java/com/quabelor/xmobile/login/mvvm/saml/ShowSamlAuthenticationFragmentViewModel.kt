/*
 * Drives the SAML sign-in screen. It takes the account and SSO settings from the fragment's
 * arguments, configures the WebView and loads the single sign-on URL, and it posts cancelled,
 * failed or diverted login results on the default EventBus. The fragment fills cookieManager,
 * retrofitFactory and progressCircleViewModel, onViewAttached fills account, sso and view, and
 * loadSsoPage reads all of them. Success events come from SSLAndAuthorisedWebViewClient, which
 * shares this model's event bus and cookie manager.
 */
package com.quabelor.xmobile.login.mvvm.saml

import android.annotation.SuppressLint
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebView
import com.f2prateek.dart.Dart
import com.google.common.base.Optional
import com.quabelor.xmobile.databinding.FragmentShowSamlAuthenticationBinding
import com.quabelor.xmobile.event.LoginEventResult
import com.quabelor.xmobile.model.sso.SSO
import com.quabelor.xmobile.mvvm.ViewModel
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import org.greenrobot.eventbus.EventBus

class ShowSamlAuthenticationFragmentViewModel :
    ViewModel(){
    @JvmField
  var account: Account? = null
    @JvmField
  var sso: SSO? = null
  /**
   * Created on the first loadSsoPage and reused after that, so its flags and the account it
   * captured persist across loads.
   */
  private var webViewClient: SSLAndAuthorisedWebViewClient? = null
  private lateinit var view: SamlAuthenticationView
  lateinit var retrofitFactory: RetrofitFactory
  private val eventBus: EventBus
  lateinit var cookieManager: CookieManager
  lateinit var progressCircleViewModel: ProgressCircleViewModel

  /**
   * Failed result with the current account and SSO settings, posted when the user continues past a
   * bad SSO URL.
   */
  fun postAuthResult() {
    eventBus.post(
        LoginEventResult.failed(
            LoginEventResult.Type.ShowSamlAuthenticationResultEvent,
            Optional.of(account), Optional.of(sso)
        )
    )
  }

  override fun onViewAttached(firstAttachment: Boolean) {
    val fragment = getView() as ShowSamlAuthenticationFragment
    val binding = fragment.binding as FragmentShowSamlAuthenticationBinding
    // 11 is the id of the layout's progressCircleViewModel variable.
    binding.setVariable(11, progressCircleViewModel)
    // Fills account and sso from the fragment arguments; absent keys leave them unchanged.
    Dart.inject(this, fragment.getArguments())
    view = getView() as SamlAuthenticationView
  }

  fun cancelLogin() {
    eventBus.post(
        LoginEventResult.cancelled(
            LoginEventResult.Type.ShowSamlAuthenticationResultEvent,
            Optional.of(account), Optional.of(sso)
        )
    )
  }

  fun divertToNativeLogin() {
    val model = Account()
    // sso and its audience must be non-null; the trimmed audience becomes the host of a new
    // account for native login.
    model.setHost(sso!!.audience!!.trim { it <= ' ' })
    eventBus.post(
        LoginEventResult.failed(
            LoginEventResult.Type.DivertSamlLoginToNativeLogin,
            Optional.of(model), Optional.absent()
        )
    )
  }

  @SuppressLint("SetJavaScriptEnabled")
  fun loadSsoPage(webView: WebView) {
    val link = sso?.singleSignOnUrl
    if (link != null) {
      webView.clearCache(true)
      webView.clearHistory()
      webView.clearFormData()
      webView.settings.javaScriptEnabled = true
      webView.settings.loadWithOverviewMode = true
      webView.settings.useWideViewPort = true
      webView.settings.builtInZoomControls = true
      webView.settings.displayZoomControls = true
      if (webViewClient == null) {
        webViewClient = SSLAndAuthorisedWebViewClient(
            this,
            view,
            progressCircleViewModel,
            eventBus,
            cookieManager,
            account
        )
      }
      webView.setWebViewClient(webViewClient!!)
      cookieManager.setAcceptThirdPartyCookies(webView, true)
      // trim { it <= ' ' } removes spaces and control characters from both ends.
      webView.loadUrl(link.trim { it <= ' ' })
    } else {
      // link is null on this branch, so the view receives null as its detail text.
      view.showSsoUrlError(sso?.singleSignOnUrl)
    }
  }

  interface SamlAuthenticationView {
    fun showAuthChallenge(handler: HttpAuthHandler)
    fun showSslError(handler: SslErrorHandler)
    fun showSsoUrlError(sw: String?)
    fun showConnectError()
  }

  init {
    eventBus = EventBus.getDefault()
  }
}
