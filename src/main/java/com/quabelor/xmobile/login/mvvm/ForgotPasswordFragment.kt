/*
 * Shows the password-reset web page for one account in a WebView and passes its events to
 * ForgotPasswordViewModel. onCreate registers the layout and model type. onViewModelCreated gives
 * the model a new progress circle and the account. onActivityCreated connects the WebView to the
 * model's client and JavaScript bridge, then loads the reset page under the account's host.
 */
package com.quabelor.xmobile.login.mvvm

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XFragment
import com.quabelor.xmobile.databinding.ForgotPasswordFragmentBinding
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import org.parceler.Parcels

class ForgotPasswordFragment : XFragment<ForgotPasswordFragmentBinding, ForgotPasswordViewModel>() {

    override fun onViewModelCreated(model: ForgotPasswordViewModel) {
        val fpModel = model as ForgotPasswordViewModel
        fpModel.progressCircleViewModel = ProgressCircleViewModel()
        // The arguments must hold ARG_ACCOUNT, which LoginNavigationController writes; without
        // arguments the !! throws.
        fpModel.account = Parcels.unwrap(arguments!!.getParcelable(ARG_ACCOUNT))
    }

    @SuppressLint("JavascriptInterface")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<WebView>(R.id.fpWebView)!!.settings.javaScriptEnabled = true

        val model = getViewModel() as ForgotPasswordViewModel
        requireView().findViewById<WebView>(R.id.fpWebView)!!.webViewClient = model.getWebViewClient()
        // The spinner starts before the load, and the model's WebViewClient hides it in
        // onPageFinished.
        model.progressCircleViewModel.showProgress()

        // The bridge is added before loadUrl so the page loaded below can already call it under
        // the name "Android".
        requireView().findViewById<WebView>(R.id.fpWebView)!!.addJavascriptInterface(model.getJavaScriptInterface(), "Android")

        requireView().findViewById<WebView>(R.id.fpWebView)!!.loadUrl("${model.account.host}/quabelor/passwords/reset?client=android")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setupViewModel(R.layout.forgot_password_fragment, ForgotPasswordViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
