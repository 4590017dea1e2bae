/*
 * Runs the reset WebView. Its WebViewClient records the URL of each page that starts loading and
 * hides the progress circle when a page finishes. Its JavaScript bridge posts a
 * ReturnFromForgotPasswordEvent for the account on the default EventBus, but only while the
 * recorded page matches the account host's scheme, host and port. The fragment must set
 * progressCircleViewModel and account before either object is used.
 */
package com.quabelor.xmobile.login.mvvm

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.common.base.Optional
import com.quabelor.xmobile.databinding.ForgotPasswordFragmentBinding
import com.quabelor.xmobile.event.LoginEventResult
import com.quabelor.xmobile.mvvm.ViewModel
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.sharedpreferences.model.Account
import org.greenrobot.eventbus.EventBus

class ForgotPasswordViewModel : ViewModel() {
    private val eventBus = EventBus.getDefault()

    lateinit var progressCircleViewModel: ProgressCircleViewModel
    lateinit var account: Account

    @Volatile
    private var currentPageUrl: String? = null

    override fun onViewAttached(firstAttachment: Boolean) {
        checkNotNull(progressCircleViewModel)
        // Binds the progress circle into the layout so that showProgress and hideProgress drive
        // the view.
        val fragment = getView() as ForgotPasswordFragment
        (fragment.binding as ForgotPasswordFragmentBinding).setProgressCircleViewModel(progressCircleViewModel)
    }

    fun getWebViewClient(): WebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            currentPageUrl = url
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressCircleViewModel.hideProgress()
        }
    }

    // Exposed to the reset page, which calls it once the password reset is finished
    fun getJavaScriptInterface(): Any = object : Any() {
        @JavascriptInterface
        fun forgotPasswordComplete(result: String) {
            if (!isAccountOrigin(currentPageUrl)) {
                return
            }
            eventBus.post(LoginEventResult.succeeded(LoginEventResult.Type.ReturnFromForgotPasswordEvent, Optional.of(account), Optional.absent()))
        }
    }

    /**
     * A null URL, or an account host with no host part, gives false. Ports are compared as Uri
     * reports them: two omitted ports (-1) match, but an explicit 443 does not match an omitted
     * one.
     */
    private fun isAccountOrigin(url: String?): Boolean {
        if (url == null) return false
        val page = Uri.parse(url)
        val base = Uri.parse(account.host)
        return base.host != null &&
                page.scheme.equals(base.scheme, ignoreCase = true) &&
                page.host.equals(base.host, ignoreCase = true) &&
                page.port == base.port
    }
}
