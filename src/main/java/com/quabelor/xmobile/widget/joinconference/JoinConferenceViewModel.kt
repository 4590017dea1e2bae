/*
 * Backs the join-conference screen: it holds the response being answered and a phone-entry sub
 * view model, and enables join only while a phone number is present. On first attach it prefills
 * the last saved conference number, turns the extension off and watches the number field so
 * updateButtonEnabled reruns on each change. onCallMeClicked routes premium-rate numbers to the
 * verified view, sends INVALID or POSSIBLE numbers through a confirmation, and otherwise saves the
 * number and calls sendCallMeRequest, which posts a send-response event with a call-me-back
 * redirect on the event bus. The view, preferences manager, progress circle and event bus must be
 * set before attach or click.
 */
package com.quabelor.xmobile.widget.joinconference

import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import com.google.common.base.Strings
import com.quabelor.xmobile.alerts.AlertsEventResult
import com.quabelor.xmobile.component.phone.PhoneEntryViewModel
import com.quabelor.xmobile.databinding.FragmentJoinConferenceBinding
import com.quabelor.xmobile.model.xm.XMResponseInput
import com.quabelor.xmobile.mvvm.AggregateViewModel
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager
import kotlin.jvm.JvmField
import org.greenrobot.eventbus.EventBus

class JoinConferenceViewModel : AggregateViewModel() {

    lateinit var appLevelSharedPreferencesManager: AppLevelSharedPreferencesManager
    lateinit var progressCircleViewModel: ProgressCircleViewModel
    /**
     * Filled from the xmResponse extra; while it stays null, sendCallMeRequest posts nothing.
     */
    @JvmField
    var xmResponse: XMResponseInput? = null
    @JvmField
    val joinEnabled = ObservableBoolean(false)

    var phoneEntryViewModel: PhoneEntryViewModel? = null
        set(phoneEntryViewModel) {
            field?.let { removeSubViewModels(it) }
            field = phoneEntryViewModel
            phoneEntryViewModel?.let { addSubViewModels(it) }
        }

    lateinit var eventBus: EventBus

    override fun onViewAttached(firstTime: Boolean) {
        val binding = (view as JoinConferenceFragment).binding as FragmentJoinConferenceBinding
        binding.setPhoneEntryViewModel(phoneEntryViewModel)
        val lastActivePhoneNumber = appLevelSharedPreferencesManager.lastConferencePhoneNumber
        // Prefill and the change callback happen only on the first attach, so later attaches keep
        // the user's edits and add no duplicate callbacks.
        if (firstTime) {
            phoneEntryViewModel?.apply {
                populatePhoneNumber(lastActivePhoneNumber)
                setExtensionEnabled(false)
                getPhoneNumberField().addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
                    override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                        updateButtonEnabled()
                    }
                })
            }
        }
        val joinConferenceFragmentBinding = (view as JoinConferenceFragment).binding as FragmentJoinConferenceBinding
        joinConferenceFragmentBinding.setProgressCircleViewModel(progressCircleViewModel)
        super.onViewAttached(firstTime)
    }

    fun updateButtonEnabled() {
        // A missing sub view model, a null number or an empty number all give false; for example
        // "5551234" gives true.
        joinEnabled.set(!Strings.isNullOrEmpty(phoneEntryViewModel?.getUnformattedPhoneNumber()))
    }

    fun onCallMeClicked() {
        phoneEntryViewModel?.apply {
            when {
                // Premium-rate numbers stop here: nothing is saved and no request is sent.
                isPremiumRate() -> (this@JoinConferenceViewModel.view as View).showVerified()
                // For these two validities the save and send run only inside the confirmation
                // callback, so declining sends nothing.
                getPhoneNumberValidity().let {
                    it == PhoneEntryViewModel.PhoneNumberValidity.INVALID || it == PhoneEntryViewModel.PhoneNumberValidity.POSSIBLE
                } -> {
                    val countryCode = getSelectedCountry()?.dialingCode
                    (this@JoinConferenceViewModel.view as View).showCallMeConfirmation(countryCode, getUnformattedPhoneNumber()) {
                        appLevelSharedPreferencesManager.lastConferencePhoneNumber = buildDevicePhoneNumber()
                        sendCallMeRequest(getFullPhoneNumber())
                    }
                }
                else -> {
                    appLevelSharedPreferencesManager.lastConferencePhoneNumber = buildDevicePhoneNumber()
                    sendCallMeRequest(getFullPhoneNumber())
                }
            }
        }
    }

    private fun sendCallMeRequest(callMeNumber: String) {
        xmResponse?.apply response@{
            callMeAt = callMeNumber
            phoneEntryViewModel?.apply {
                // Without a selected country the redirect target gets an empty dialing code.
                val countryCode = getSelectedCountry()?.dialingCode ?: ""
                eventBus.post(AlertsEventResult.forSendResponse(this@response,
                                AlertsEventResult.CallMeBackRedirectTarget(countryCode, getUnformattedPhoneNumber())))
            }
        }
    }

    interface View {
        fun showVerified()
        fun showCallMeConfirmation(dialingCode: String?, phoneNumber: String?, onConfirmed: Runnable?)
        fun setActionsVisible(visible: Boolean)
    }
}
