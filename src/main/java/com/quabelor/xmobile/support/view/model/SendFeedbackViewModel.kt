/*
 * Turns send-feedback intents into LiveData streams of partial states. Validation intents answer
 * at once with a single state; a submit intent reruns both checks, body before email, and only
 * when both pass builds a FeedbackInfo and sends it through the data source, emitting a pending
 * state before the outcome. The device id used in that FeedbackInfo comes from a token
 * subscription started in the constructor and held in a CompositeDisposable that onCleared
 * disposes.
 */
package com.quabelor.xmobile.support.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.toLiveData

import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviViewModel
import com.quabelor.xmobile.network.gcm.FirebaseTokenManager
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.support.data.SendFeedbackDataSource
import com.quabelor.xmobile.support.view.intent.SendFeedbackIntent
import com.quabelor.xmobile.support.view.state.FeedbackBodyValidationStatus
import com.quabelor.xmobile.support.view.state.FeedbackEmailValidationStatus
import com.quabelor.xmobile.support.view.state.SendFeedbackPartialState
import com.quabelor.xmobile.support.view.state.SendFeedbackState
import com.quabelor.xmobile.utils.BuildMetadataUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

class SendFeedbackViewModel(
    firebaseTokenManager: FirebaseTokenManager,
    private val preferencesManager: XSharedPreferencesManager,
    private val buildMetadataUtil: BuildMetadataUtil,
    private val sendFeedbackDataSource: SendFeedbackDataSource
) : MviViewModel() {

    /**
     * Filled asynchronously by the token subscription in init; read only when building a
     * FeedbackInfo on submit.
     */
    private lateinit var mobileDeviceId: String
    private val disposables = CompositeDisposable()

    override val initialState = SendFeedbackState()

    init {
        disposables += firebaseTokenManager.cachedToken.subscribe({ deviceId ->
            mobileDeviceId = deviceId
        }, {
            // An error from the cached token leaves the id as the literal "UNKNOWN" rather than
            // unset.
            mobileDeviceId = "UNKNOWN"
        })
    }

    override fun onCleared() {
        super.onCleared()
        // Only the token subscription lives here; the submission stream is subscribed and released
        // by toLiveData itself.
        disposables.dispose()
    }

    override fun mapIntent(mviIntent: MviIntent): LiveData<out MviPartialState<*>> {
        // The cast admits only SendFeedbackIntent; any other MviIntent throws ClassCastException
        // here.
        return when (val intent = mviIntent as SendFeedbackIntent) {
            is SendFeedbackIntent.ValidateBody -> {
                // isBlank treats whitespace-only text as empty, so a body of "   " yields the
                // EMPTY error.
                val bodyValidationResult = if (intent.body.isBlank()) {
                    SendFeedbackPartialState.BodyValidationError(FeedbackBodyValidationStatus.EMPTY)
                } else {
                    SendFeedbackPartialState.BodyValid
                }
                MutableLiveData(bodyValidationResult)
            }
            is SendFeedbackIntent.ValidateEmail -> {
                val emailValidationResult = validateEmail(intent.email)
                MutableLiveData(emailValidationResult)
            }
            is SendFeedbackIntent.SubmitFeedback -> {
                val bodyValidationResult = if (intent.body.isBlank()) {
                    SendFeedbackPartialState.BodyValidationError(FeedbackBodyValidationStatus.EMPTY)
                } else {
                    SendFeedbackPartialState.BodyValid
                }
                // Body is checked before email, so when both are bad only the body error is
                // emitted.
                if (bodyValidationResult != SendFeedbackPartialState.BodyValid) {
                    // return the SendFeedbackPartialState for the body validation error
                    MutableLiveData(bodyValidationResult)
                } else {
                    // Body validation was a success.
                    // Validate the email meets syntax requirements before submitting
                    val emailValidationResult = validateEmail(intent.email)
                    // Same check the ValidateEmail intent uses, so a submit can't pass an address
                    // that intent would reject.
                    if (emailValidationResult != SendFeedbackPartialState.EmailValid) {
                        // return the SendFeedbackPartialState for the email validation
                        MutableLiveData(emailValidationResult)
                    } else {
                        // Both email and body passed validation. Attempt to POST the SubmitFeedback
                        val feedbackInfo = FeedbackInfo(
                            email = intent.email,
                            body = intent.body,
                            deviceId = mobileDeviceId,
                            deviceModel = "${buildMetadataUtil.manufacturer} / ${buildMetadataUtil.model}",
                            androidVersion = buildMetadataUtil.release,
                            appVersion = buildMetadataUtil.version,
                            hostname = preferencesManager.getCurrentAccount()?.host,
                            userName = preferencesManager.getCurrentAccount()?.username
                        )
                        // Completion maps to FeedbackSubmitted and any error to SubmissionFailed,
                        // so the stream never errors; observers see SubmissionPending, then
                        // exactly one of those two. deviceModel joins manufacturer and model, e.g.
                        // M and N give "M / N", and the account fields are null when there is no
                        // current account.
                        sendFeedbackDataSource.sendFeedback(feedbackInfo)
                            .toSingle<SendFeedbackPartialState> { SendFeedbackPartialState.FeedbackSubmitted }
                            .onErrorReturnItem(SendFeedbackPartialState.SubmissionFailed)
                            .toFlowable()
                            // publish SubmissionPending before the result of the submission.
                            .startWith(SendFeedbackPartialState.SubmissionPending)
                            .toLiveData()
                    }
                }
            }
        }
    }

    /**
     * Checks in order: blank, then missing '@'. For example "  " gives EMPTY, "user.example.com"
     * gives INVALID_EMAIL, and "a@b" passes.
     */
    private fun validateEmail(email: String): SendFeedbackPartialState {
        return if (email.isBlank()) {
            SendFeedbackPartialState.EmailValidationError(FeedbackEmailValidationStatus.EMPTY)
        } else if (!email.contains("@")) {
            // Only a minimal syntax check: the address must contain an '@'.
            SendFeedbackPartialState.EmailValidationError(FeedbackEmailValidationStatus.INVALID_EMAIL)
        } else {
            SendFeedbackPartialState.EmailValid
        }
    }
}
