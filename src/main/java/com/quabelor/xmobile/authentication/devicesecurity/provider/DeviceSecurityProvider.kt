/*
 * Defines the lock-screen check and the prompt as an interface, so callers can use an
 * implementation other than the Android one.
 */
package com.quabelor.xmobile.authentication.devicesecurity.provider

import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment

interface DeviceSecurityProvider {
    fun isDeviceSecure(): Boolean
    fun authenticate(fragment: Fragment, promptInfo: BiometricPrompt.PromptInfo, callback: BiometricPrompt.AuthenticationCallback)
}
