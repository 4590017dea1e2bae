/*
 * Builds an OkHttpClient for one account from the shared base client returned by OkHttpProvider.
 * newBuilder keeps the base client's settings and shares its connection pool, then layers
 * account-specific interceptors, an authenticator and a longer read timeout on top.
 */
package com.quabelor.xmobile.network

import android.content.Context

import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.utils.retrofit.AuthenticatorFactory
import com.quabelor.xmobile.utils.retrofit.OkHttpProvider
import com.quabelor.xmobile.utils.retrofit.interceptors.InterceptorFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object QuabeLorOKHttpFactory {
    @JvmStatic
    fun createHttpClient(
        context: Context,
        xMAccount: Account,
        followRedirects: Boolean
    ): OkHttpClient {
        // Application interceptors run in the order added: authorization, URL encoding, then user
        // data. The authenticator is consulted when a response is 401. The network interceptor
        // sees each request actually sent, including redirects.
        return OkHttpProvider.INSTANCE.getOkHttpClient().newBuilder()
            .followRedirects(followRedirects)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(InterceptorFactory.createAuthorizationInterceptor(context, xMAccount))
            .addInterceptor(InterceptorFactory.urlEncodingInterceptor)
            .addInterceptor(InterceptorFactory.obtainUserDataInterceptor(context))
            .authenticator(AuthenticatorFactory.createAuthenticator(context, xMAccount))
            .addNetworkInterceptor(InterceptorFactory.createCertTransparencyInterceptor())
            .build()
    }
}
