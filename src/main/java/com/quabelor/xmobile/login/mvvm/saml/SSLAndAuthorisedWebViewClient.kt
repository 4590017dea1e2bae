/*
 * Watches a SAML login running in a WebView and turns its outcome into a login event.
 * onLoadResource spots a request to an SSO.saml2 endpoint, records that URL and shows progress.
 * From then on, shouldOverrideUrlLoading blocks further navigation. On each finished page,
 * onPageFinished reads the login and token cookies set for the recorded URL and parses the token
 * JSON into an OAuth2Token. It attaches the token to the result of account.clone() and posts a
 * success event; if a cookie is missing or the JSON cannot be parsed, it shows a connect error
 * instead. SSL and HTTP auth challenges are passed to the view to answer.
 */
package com.quabelor.xmobile.login.mvvm.saml

import android.net.http.SslError
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.google.common.base.Optional
import com.google.common.base.Strings
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.authentication.OAuth2Token
import com.quabelor.xmobile.event.LoginEventResult
import com.quabelor.xmobile.mvvm.ViewModel
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.sharedpreferences.model.Account
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

internal class SSLAndAuthorisedWebViewClient(
    private val viewModel: ViewModel,
    private val view: ShowSamlAuthenticationFragmentViewModel.SamlAuthenticationView,
    private val progressViewModel: ProgressCircleViewModel,
    private val eventBus: EventBus,
    private val cookieManager: CookieManager,
    private val account: Account?
) : WebViewClient() {
    /**
     * URL of the resource that matched an SSO endpoint; cookies are read for this URL rather than
     * for the finished page's URL.
     */
    private var samlUrl: String? = null
    /**
     * Set once an SSO endpoint resource is seen and never reset; it gates onPageFinished and makes
     * shouldOverrideUrlLoading block navigation.
     */
    private var ssoUrlLoaded = false
    /**
     * Limits the malformed-URL dialog to the first failure seen by this client.
     */
    private var errorReported = false
    /**
     * Set after a token is posted, so later page finishes without the token cookie stay silent.
     */
    private var tokenAccepted = false

    /**
     * Returns the value of the last cookie for url whose text contains cookieName, or null when
     * there are no cookies, decoding fails or nothing matches. The whole cookie header is
     * URL-decoded, then split on ';', and each part is split at its first '=' only, so a value
     * holding '=' stays whole: 'a=1; xm-user-login=b=c' gives 'b=c'.
     */
    private fun getCookieValue(url: String?, cookieName: String): String? {
        val cookieString = cookieManager.getCookie(url)
        var cookieStringDecoded: String? = null
        var cookieValue: String? = null
        if (!Strings.isNullOrEmpty(cookieString)) {
            cookieStringDecoded =
                try {
                    URLDecoder.decode(cookieString, StandardCharsets.UTF_8.name())
                } catch (e: UnsupportedEncodingException) {
                    return null
                }
        }
        if (!Strings.isNullOrEmpty(cookieStringDecoded)) {
            val cookies = cookieStringDecoded!!.split("[;]".toRegex()).toTypedArray()
            for (cookie in cookies) {
                if (cookie.contains(cookieName)) {
                    cookieValue = cookie.split("[=]".toRegex(), 2).toTypedArray()[1]
                }
            }
        }
        return cookieValue
    }

    override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler,
        error: SslError?
    ) {
        // The view's dialog decides what happens to the handler; this client neither proceeds nor
        // cancels it itself.
        this.view.showSslError(handler)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?
    ) {
        // The user name and password for the handler come from the view's dialog.
        this.view.showAuthChallenge(handler)
    }

    override fun onLoadResource(view: WebView, resourceUrl: String) {
        super.onLoadResource(view, resourceUrl)
        var path: String? = null
        try {
            // java.net.URL rejects blob: URLs, so they are skipped
            path = if (resourceUrl.startsWith("blob:")) {
                null
            } else {
                URL(resourceUrl).path
            }
        } catch (e: MalformedURLException) {
            // Only the first malformed URL is reported; its stack trace text goes to the view as
            // debug detail.
            if (!errorReported) {
                errorReported = true
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                e.printStackTrace(pw)
                this.view.showSsoUrlError(sw.toString())
            }
        }
        if (path != null) {
            if (path.lowercase().endsWith(SPG_SSO_URL.lowercase()) || path.lowercase()
                    .endsWith(SP_SSO_URL.lowercase())
            ) {
                ssoUrlLoaded = true
                samlUrl = resourceUrl
                progressViewModel.showProgress()
            }
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest?
    ): Boolean {
        // Returning true stops the WebView from following any navigation once an SSO endpoint has
        // been seen; before that, every URL loads normally.
        return ssoUrlLoaded
    }

    override fun onPageFinished(view: WebView, url: String?) {
        // Acts only while the view model is attached to its view, and only after an SSO endpoint
        // was seen.
        if (viewModel.isAttachedToView()) {
            if (ssoUrlLoaded) {
                val userLogin = getCookieValue(samlUrl, "xm-user-login")
                // not logged in with xm-account
                if (Strings.isNullOrEmpty(userLogin)) {
                    this.view.showConnectError()
                    return
                }
                // logged in with xm-acount
                val responseString = getCookieValue(samlUrl, "xm-oauth-token-response")
                // if no xm-oauth-token-response cookie is set, show the connect error unless a token was already accepted
                if (Strings.isNullOrEmpty(responseString)) {
                    if (!tokenAccepted) {
                        this.view.showConnectError()
                    }
                    return
                }
                // account must be non-null here; the username comes from the login cookie and the
                // account is marked as SSO.
                val token = account!!.clone()
                token.username = userLogin
                token.setSSOAccount(true)
                var oauthToken: OAuth2Token? = null
                // Parse the OAuth2 token JSON held in the cookie
                try {
                    // Fields are bound directly whatever their visibility, and unknown enum values
                    // fall back to the enum's default instead of failing.
                    val mapper = ObjectMapper()
                        .registerModule(KotlinModule())
                        .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                        .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                    oauthToken = mapper.readValue(responseString, OAuth2Token::class.java)
                } catch (e1: IOException) {
                    XLog.logErrorThrowable(
                        logTag,
                        "Failed to read OAuth2 Token from json string; Will sanitize and try again",
                        e1
                    )
                    // Retry after removing escape backslashes and the surrounding quotes
                    var sanitized: String? = responseString
                    if (!TextUtils.isEmpty(responseString)) {
                        // Example: "{\"k\":1}" becomes "{"k":1}" once the backslashes are removed,
                        // and dropping the first and last characters then leaves {"k":1}.
                        sanitized = responseString!!.replace("\\", "")
                        sanitized = sanitized.substring(1, sanitized.length - 1)
                    }
                    try {
                        val mapper = ObjectMapper()
                            .registerModule(KotlinModule())
                            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                            .enable(
                                DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE
                            )
                        oauthToken = mapper.readValue(sanitized, OAuth2Token::class.java)
                    } catch (e2: IOException) {
                        XLog.logErrorThrowable(
                            logTag,
                            "Failed to read OAuth2 Token from json string after sanitizing",
                            e2
                        )
                    }
                }
                if (oauthToken == null) {
                    this.view.showConnectError()
                } else {
                    token.oAuth2Token = oauthToken
                    // Cookies are cleared only on success, so later page loads no longer find
                    // these login and token cookies.
                    cookieManager.removeAllCookie()
                    tokenAccepted = true
                    // The success event carries the updated account and no SSO value.
                    eventBus.post(
                        LoginEventResult.succeeded(
                            LoginEventResult.Type.ShowSamlAuthenticationResultEvent,
                            Optional.of(token),
                            Optional.absent()
                        )
                    )
                }
            }
        }
    }

    companion object {
        private val logTag = SSLAndAuthorisedWebViewClient::class.java.simpleName

        /**
         * Path suffixes of the SAML SSO endpoints, compared with case ignored.
         */
        private const val SPG_SSO_URL = "spg/SSO.saml2"
        private const val SP_SSO_URL = "sp/SSO.saml2"
    }
}
