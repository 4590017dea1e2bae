/*
 * Builds the OkHttp interceptors used by the app's Retrofit clients. These are a
 * certificate-transparency check for a fixed set of host patterns, an interceptor that adds JSON
 * headers and a bearer token taken from an Account, a UTF-8 URL-encoding interceptor, and one
 * shared user-data interceptor created on first request. The authorization interceptor and
 * saveAccount reach the application's shared-preferences manager through the context's application
 * object, and saveAccount only clears the account's stored OAuth2 token. When that application
 * object is not a QuabeLorApplication, token clearing and event tracking quietly do nothing.
 */
package com.quabelor.xmobile.utils.retrofit.interceptors

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.Xml

import com.babylon.certificatetransparency.CTInterceptorBuilder
import com.babylon.certificatetransparency.CTLogger
import com.babylon.certificatetransparency.VerificationResult
import com.babylon.certificatetransparency.cache.AndroidDiskCache
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.sharedpreferences.model.Account

import java.io.IOException

import javax.net.ssl.SSLPeerUnverifiedException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

object InterceptorFactory {
	/**
	 * Returns null when the application context is not an QuabeLorApplication; callers then skip
	 * event tracking and token clearing.
	 */
	private fun resolveApplication(context: Context): QuabeLorApplication? {
		// The check uses applicationContext, so passing an Activity or Service still resolves the
		// application.
		val appCtx = context.applicationContext
		var app: QuabeLorApplication? = null
		if (appCtx is QuabeLorApplication) {
			app = context.applicationContext as QuabeLorApplication
		}
		return app
	}
	
	fun createCertTransparencyInterceptor(): Interceptor {
		
		// Only hosts matching these wildcard patterns are checked; requests to any other host pass
		// through this interceptor unverified.
		val ctInterceptorBuilder = CTInterceptorBuilder()
			.includeHost("*.app.example")
			.includeHost("*.hosted.app.example")
			.includeHost("*.tst.app.example")
			.includeHost("*.dev.app.example")
			.includeHost("*.app-au.example")
			.includeHost("*.hosted.app-au.example")
		
		// A failed verification aborts the connection instead of only being logged, which is what
		// AuthorizationInterceptor's SSLPeerUnverifiedException handler reacts to.
		ctInterceptorBuilder.setFailOnError(true)
		ctInterceptorBuilder.setLogger( object :CTLogger{
			override fun log(host: String, result: VerificationResult) {
				val t = QuabeLorApplication_MembersInjector.logTag(this)
				val msg = String.format(
					"SSL Certificate verification result: %s for host: %s",
					result.toString(),
					host
				)
				// The result goes both to the Crashlytics breadcrumb log, formatted like logcat's
				// "V/tag: message", and to logcat itself.
				FirebaseCrashlytics.getInstance().log("V/$t: $msg")
				Log.v(
					t,
					msg
				)
			}
		})
		
		// This uses the QuabeLorApplication.instance singleton rather than a passed context, so
		// the application must already be set up before this is called.
		ctInterceptorBuilder.setDiskCache(AndroidDiskCache(QuabeLorApplication.instance.applicationContext))
		
		return ctInterceptorBuilder.build()
	}
	
	/**
	 * method to return the AuthorizationInterceptor
	 * @param context
	 * @param xMAccount
	 * @return AuthorizationInterceptor
	 */
	@JvmStatic
	fun createAuthorizationInterceptor(context: Context, xMAccount: Account): Interceptor = AuthorizationInterceptor(context, xMAccount)
	
	private class AuthorizationInterceptor(private val context: Context, private val account: Account) : Interceptor {
		
		@Throws(IOException::class)
		override fun intercept(chain: Interceptor.Chain): Response {
			var request = chain.request()
			var requestBuilder: Request.Builder
			val requestURL = request.url().url().path
			
			// The token endpoint gets only the JSON headers, so "/api/oauth2/token" carries no
			// Authorization header, while an empty path or any other path takes the token branch.
			if (TextUtils.isEmpty(requestURL) || !requestURL.contains("oauth2/token")) {
				val account = account
				val token = account.getOAuth2Token()
				val tokenStr = token?.accessToken
				// Passing the original method and body keeps POST and PUT payloads intact while
				// the headers are replaced.
				requestBuilder =
					request.newBuilder().header("Accept", "application/json").header("Content-type", "application/json").method(request.method(), request.body())
				// With no stored token the request still goes out, just without an Authorization
				// header.
				if (tokenStr != null) {
					try {
						// OkHttp rejects header values with characters such as newlines by
						// throwing IllegalArgumentException; the request then proceeds without the
						// token, but the stored tokens are cleared.
						requestBuilder.header("Authorization", "Bearer $tokenStr")
					} catch (iae: IllegalArgumentException) {
						// A malformed stored access token cannot be put into the header
						XLog.logDebugThrowable(
							QuabeLorApplication_MembersInjector.logTag(InterceptorFactory),
							"This account appears to have a mangled token and we cannot build an http request.  Clearing stored tokens to force a relogin.",
							iae
						)
						account.loggedOutReason = Account.LoggedOutReason.SessionExpired
						InterceptorFactory.saveAccount(context, account)
					}
					
				}
			} else {
				requestBuilder =
					request.newBuilder().header("Accept", "application/json").header("Content-type", "application/json").method(request.method(), request.body())
			}
			// Both branches leave requestBuilder assigned, so the build here always has a builder.
			request = requestBuilder.build()
			
			val response: Response
			try {
				// A certificate-transparency failure from the interceptor configured above reaches
				// this point as an exception from proceed.
				response = chain.proceed(request)
			} catch (peerFailed: SSLPeerUnverifiedException) {
				
				// Tokens are cleared on every peer failure, but the event is tracked only when the
				// reason changes to PeerUnverified, so repeated failures send it once.
				InterceptorFactory.saveAccount(context, account)
				if (Account.LoggedOutReason.PeerUnverified != account.loggedOutReason) {
					account.loggedOutReason = Account.LoggedOutReason.PeerUnverified
					resolveApplication(context)?.trackEvent("XmCertificateTransparencyCheckFailed")
				}
				// Fail hard on handshake certificate exceptions.
				throw peerFailed
			}
			
			return response
		}
	}
	
	/**
	 * method to return UrlEncodingInterceptor
	 * @return  interceptor
	 */
	val urlEncodingInterceptor: Interceptor = UrlEncodingInterceptor(Xml.Encoding.UTF_8)
	
	
	/**
	 * Volatile together with the double-checked lock below means at most one instance is ever
	 * built. The context passed on later calls is ignored.
	 */
	@Volatile
	private var userDataInterceptor: Interceptor? = null
	
	/**
	 * This gets the interceptor to keep track of some user data
	 * @return UserDataInterceptor
	 */
	@JvmStatic
	fun obtainUserDataInterceptor(context: Context): Interceptor {
		if (userDataInterceptor == null) {
			synchronized(InterceptorFactory::class.java) {
				if (userDataInterceptor == null) {
					userDataInterceptor = UserDataInterceptor(context)
				}
			}
		}
		return userDataInterceptor!!
	}
	
    @JvmStatic
    fun saveAccount(context: Context, xMAccount: Account) {
		val nm = resolveApplication(context)?.getSharedPreferencesManager()
		nm?.clearOAuth2Token(xMAccount)
    }
}
