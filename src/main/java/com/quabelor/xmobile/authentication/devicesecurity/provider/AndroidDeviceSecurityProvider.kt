/*
 * Reports whether the device has a secure lock screen and shows an androidx biometric prompt on a
 * fragment. It uses KeyguardManager for the first task and BiometricPrompt for the second.
 */
package com.quabelor.xmobile.authentication.devicesecurity.provider

import android.app.KeyguardManager
import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import java.util.concurrent.Executors

private const val MSG_UNABLE_TO_GET_KEYGUARD_SERVICE = "Unable to get Keyguard Service"

private val authenticationCallbackExecutor = Executors.newSingleThreadExecutor()

open class AndroidDeviceSecurityProvider(private val context: Context) : DeviceSecurityProvider {
    override fun isDeviceSecure(): Boolean {
        // A missing KeyguardManager service counts as an error rather than an insecure device, so
        // the caller gets an exception instead of false.
        return (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.let { km ->
            km.isDeviceSecure
        } ?: run {
            throw IllegalStateException(MSG_UNABLE_TO_GET_KEYGUARD_SERVICE)
        }
    }

    override fun authenticate(
        fragment: Fragment,
        promptInfo: BiometricPrompt.PromptInfo,
        callback: BiometricPrompt.AuthenticationCallback
    ) {
        // All calls share one single-thread executor; the callback runs on that thread, not the
        // main thread.
        BiometricPrompt(
            fragment,
            authenticationCallbackExecutor,
            callback
        ).apply {
            // This call returns once the prompt is shown, and the result arrives later only
            // through the callback.
            authenticate(promptInfo)
        }
    }
}
