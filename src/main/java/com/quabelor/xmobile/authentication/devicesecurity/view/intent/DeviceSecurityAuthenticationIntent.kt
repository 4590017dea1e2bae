/*
 * Two intents drive the device security view model: loading the screen and accepting device
 * security.
 */
package com.quabelor.xmobile.authentication.devicesecurity.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class DeviceSecurityAuthenticationIntent: MviIntent {
    object Load: DeviceSecurityAuthenticationIntent()

    object AcceptDeviceSecurity: DeviceSecurityAuthenticationIntent()
}
