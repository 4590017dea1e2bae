/*
 * Turns each device security intent into a partial state wrapped in LiveData, using the stored
 * acceptance flag from app preferences and the lock status from the provider. Load prompts only
 * when the user accepted earlier and the device is still secure. Accepting saves the flag, then
 * picks between authenticating and setting up security. Both branches work synchronously and
 * return LiveData that already holds its value.
 */
package com.quabelor.xmobile.authentication.devicesecurity.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.authentication.devicesecurity.provider.DeviceSecurityProvider
import com.quabelor.xmobile.authentication.devicesecurity.view.intent.DeviceSecurityAuthenticationIntent
import com.quabelor.xmobile.authentication.devicesecurity.view.state.DeviceSecurityAuthenticationPartialState
import com.quabelor.xmobile.authentication.devicesecurity.view.state.DeviceSecurityAuthenticationState
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.MviViewModel
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager

class DeviceSecurityAuthenticationViewModel(
    private val deviceSecurityProvider: DeviceSecurityProvider,
    private val appSharedPreferences: AppLevelSharedPreferencesManager
) : MviViewModel() {

    override val initialState: MviState = DeviceSecurityAuthenticationState()

    override fun mapIntent(intent: MviIntent): LiveData<MviPartialState<DeviceSecurityAuthenticationState>> {
        // The cast throws ClassCastException if any other MviIntent reaches this view model.
        return when (intent as DeviceSecurityAuthenticationIntent) {
            is DeviceSecurityAuthenticationIntent.Load -> {
                val wasDeviceSecurityAuthenticated = appSharedPreferences.isDeviceSecurityAuthenticated()
                val isDeviceSecure = deviceSecurityProvider.isDeviceSecure()
                // Example: accepted earlier but lock since removed gives false here, with
                // securitySetupNeeded true.
                val promptForAuthentication = wasDeviceSecurityAuthenticated && isDeviceSecure
                MutableLiveData(DeviceSecurityAuthenticationPartialState.Loaded(promptForAuthentication, !isDeviceSecure))
            }
            is DeviceSecurityAuthenticationIntent.AcceptDeviceSecurity -> {
                // The flag is saved before the lock check, so a later Load prompts once the device
                // is secure, even if setup is needed now.
                appSharedPreferences.setDeviceSecurityAuthenticated(true)

                if (deviceSecurityProvider.isDeviceSecure()) {
                    MutableLiveData(DeviceSecurityAuthenticationPartialState.Authenticate)
                } else {
                    MutableLiveData(DeviceSecurityAuthenticationPartialState.SetupDeviceSecurity)
                }
            }
        }
    }
}
