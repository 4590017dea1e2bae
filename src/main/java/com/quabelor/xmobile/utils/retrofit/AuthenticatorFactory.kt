/*
 * Supplies an OkHttp Authenticator. When a request is challenged, it tries once to renew the
 * account's OAuth2 access token with the refresh token, then retries the original request with the
 * new Authorization header. The new token is written into the Account and saved through the
 * shared-preferences manager. A rejected refresh clears the token and saves that too. Returning
 * null tells OkHttp to give up and pass the failed response on.
 */
package com.quabelor.xmobile.utils.retrofit

import android.content.Context
import android.text.TextUtils

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.authentication.OAuth2Resource
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.ui.resource.ResourcePath

import java.io.IOException

import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

object AuthenticatorFactory {

    private val TAG = AuthenticatorFactory::class.java.name

    class Authenticator(private val account: Account,
                        private val context: Context) : okhttp3.Authenticator {

        /**
         * Both collaborators come from the application context, which must be a
         * QuabeLorApplication or construction throws.
         */
        private val retrofitFactory: RetrofitFactory = (context.applicationContext as QuabeLorApplication).retrofitFactory
        private val preferencesManager: XSharedPreferencesManager = (context.applicationContext as QuabeLorApplication).sharedPreferencesManager

        override fun authenticate(route: Route?, response: Response): Request? {
            // Refresh your access_token using a synchronous api request
            val url = response.request().url().url()
            val urlPath = url.path
            // A challenge on the token endpoint itself returns null, so a failing refresh call
            // cannot start another refresh.
            if (!TextUtils.isEmpty(urlPath) && urlPath.contains("oauth2/token")) {
                return null
            }

            // Without a stored token or refresh token there is nothing to renew, so the response
            // is given up.
            if (account.oAuth2Token == null || TextUtils.isEmpty(account.oAuth2Token.refreshToken)) {
                return null
            }
            try {
                val oauthResource = retrofitFactory.call(context, account, ResourcePath.MOBILE_API_VER_01, OAuth2Resource::class.java)
                val refreshAccessTokenCall = oauthResource.requestRefreshToken("mobile-application", "OAUTH_CLIENT_CREDENTIAL", account.oAuth2Token.refreshToken)
                XLog.logDebug(TAG, "Attempting to renew access token using refresh token")
                // execute blocks on the calling thread, because authenticate must return the retry
                // request directly.
                val tokenResponse = refreshAccessTokenCall.execute()
                if (tokenResponse.isSuccessful) {
                    XLog.logDebug(TAG, "Access token successfully renewed using refresh token")
                    val oAuth2Token = tokenResponse.body()
                    // A successful response with no body falls through to the final null, and the
                    // stored token stays unchanged.
                    if (oAuth2Token != null) {
                        account.oAuth2Token = oAuth2Token
                        // The account is saved before the retry is built, so later reads of the
                        // account see the renewed token.
                        preferencesManager.saveAccount(account.id, account)

                        // The retry keeps the original request and replaces only the Authorization
                        // header. For example, token type Bearer and access token abc give "Bearer
                        // abc".
                        return response.request().newBuilder()
                                .header("Authorization", oAuth2Token.tokenType + " " + oAuth2Token.accessToken)
                                .build()
                    }
                } else {
                    XLog.logError(TAG, "Failed to renew Access token using refresh token! " + tokenResponse.errorBody()?.string())
                    // A refused refresh drops the token, so the next challenge stops at the null
                    // check above.
                    account.oAuth2Token = null
                    preferencesManager.saveAccount(account.id, account)
                }
            } catch (e: IOException) {
                // I/O failures leave the stored token untouched and give up on this response.
                XLog.logErrorThrowable(TAG, "Failed to renew Access token using refresh token", e)
            }

            return null
        }
    }

    @JvmStatic
    fun createAuthenticator(context : Context, xMAccount: Account): Authenticator {
        return Authenticator(xMAccount, context)
    }
}
