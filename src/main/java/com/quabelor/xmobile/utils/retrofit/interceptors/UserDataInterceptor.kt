/*
 * Adds a descriptive User-Agent and an "xm-mobile-device-id" header to every request. The device
 * id is resolved once, when the interceptor is constructed. Construction blocks the calling thread
 * for up to one second while it waits for the cached token. A timeout or an error leaves the id as
 * "UNKNOWN" for the interceptor's whole lifetime.
 */
package com.quabelor.xmobile.utils.retrofit.interceptors

import android.content.Context

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Response

open class UserDataInterceptor(private val context: Context) : Interceptor {

    private val TAG: String = javaClass.simpleName
    // waits at most one second for the device id
    private val mobileDeviceId: String = (context.applicationContext as QuabeLorApplication).firebaseTokenManager
        .cachedToken
        .timeout(1000, TimeUnit.MILLISECONDS)
        .onErrorReturn {
            // Both a timeout and an upstream error reach this handler, so neither one makes
            // construction throw.
            XLog.logError(TAG, "Error receiving Mobile Device Id, continuing with UNKNOWN")
            return@onErrorReturn "UNKNOWN"
        }.blockingGet() as String

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // Metadata is read on every request, while the device id stays fixed from construction.
        val metadataUtil = (context.applicationContext as QuabeLorApplication).buildMetadataUtil

        // With version 5.1, package p, release 13, agent A, manufacturer M and model X this gives
        // "AlertApp/5.1 (p; Android 13) A 'M X'".
        val userAgent = String.format(
            "AlertApp/%s (%s; Android %s) %s '%s %s'",
            metadataUtil.version,
            metadataUtil.packageName,
            metadataUtil.release,
            metadataUtil.userAgent,
            metadataUtil.manufacturer,
            metadataUtil.model
        )

        // header() replaces any existing User-Agent instead of adding a second one.
        val request = chain.request().newBuilder()
            .header("User-Agent", userAgent)
            .header("xm-mobile-device-id", mobileDeviceId)
            .build()

        return chain.proceed(request)
    }
}
