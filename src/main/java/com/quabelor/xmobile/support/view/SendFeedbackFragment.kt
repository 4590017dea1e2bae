/*
 * Collects a feedback body and email address, sends debounced edits to the view model as
 * validation intents, and renders the resulting state as the submit button's enabled flag, field
 * errors, a progress spinner and snackbars for one-shot events. The text observables are built in
 * onViewCreated, subscribed in onStart and disposed in onStop, so validation flows only while the
 * fragment is started. submittingSubject links renderState and debouncedTextChanges, so that
 * clearing the fields after a successful submission sends no validation for the emptied text. A
 * back-press callback tied to the view lifecycle asks before leaving with non-blank input, and the
 * companion gives other code access to that callback.
 */
package com.quabelor.xmobile.support.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding4.InitialValueObservable
import com.jakewharton.rxbinding4.widget.textChanges
import com.quabelor.xmobile.R
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.view.MviFragment
import com.quabelor.xmobile.support.view.intent.SendFeedbackIntent
import com.quabelor.xmobile.support.view.model.SendFeedbackViewModel
import com.quabelor.xmobile.support.view.state.FeedbackBodyValidationStatus
import com.quabelor.xmobile.support.view.state.FeedbackEmailValidationStatus
import com.quabelor.xmobile.support.view.state.SendFeedbackEventState
import com.quabelor.xmobile.support.view.state.SendFeedbackPartialState
import com.quabelor.xmobile.support.view.state.SendFeedbackState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

internal class SendFeedbackFragment : MviFragment<SendFeedbackIntent, SendFeedbackState, SendFeedbackPartialState>() {

    /**
     * Scoped to the activity, so the same instance outlives this fragment's view and is shared
     * with other requesters in that activity; it is lazy because requireActivity only works once
     * the fragment is attached.
     */
    override val viewModel: SendFeedbackViewModel by lazy {
        ViewModelProvider(requireActivity(), viewModelFactory).get(SendFeedbackViewModel::class.java)
    }
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    private lateinit var submitButton: Button
    private lateinit var bodyTextInputLayout: TextInputLayout
    private lateinit var bodyEditText: TextInputEditText
    private lateinit var emailTextInputLayout: TextInputLayout
    private lateinit var emailEditText: TextInputEditText
    /**
     * Both observables are assigned in onViewCreated and subscribed in onStart, which the fragment
     * lifecycle runs afterwards.
     */
    private lateinit var bodyTextChangeObservable: Observable<CharSequence>
    private lateinit var emailTextChangeObservable: Observable<CharSequence>
    // While true, text changes are not forwarded for validation (used while clearing the fields)
    private val submittingSubject = BehaviorSubject.createDefault(false)
    /**
     * This is a var because a disposed CompositeDisposable immediately disposes anything added to
     * it, so onStop swaps in a fresh one for the next onStart.
     */
    private var disposables = CompositeDisposable()

    /**
     * skipInitialValue drops the text emitted on subscription, so starting the fragment validates
     * nothing. Each later edit is paired with the latest submitting flag, and edits made while the
     * flag is true are dropped. Debounce then emits only the last text after 400 ms of quiet:
     * typing "a", "ab", "abc" within that window emits only "abc".
     */
    private fun debouncedTextChanges(observable: InitialValueObservable<CharSequence>): Observable<CharSequence> {
        return observable
            .skipInitialValue()
            .withLatestFrom(submittingSubject) { text, submitting -> text to submitting }
            .filter { (_, submitting) -> !submitting }
            .map { (text, _) -> text }
            .debounce(400, TimeUnit.MILLISECONDS)
    }

    override fun renderState(state: SendFeedbackState) {
        // This enabled state can be overridden by the event handling below in the same render; for
        // example, SubmissionPending disables the button even when both fields are valid.
        submitButton.isEnabled = state.bodyValidationStatus == FeedbackBodyValidationStatus.VALID
                && state.emailValidationStatus == FeedbackEmailValidationStatus.VALID

        // The block runs only when getContentIfNotHandled returns non-null content.
        state.event?.getContentIfNotHandled()?.let { eventState ->
            when (eventState) {
                SendFeedbackEventState.SubmissionPending -> {
                    submitButton.isEnabled = false
                    requireView().findViewById<ProgressBar>(R.id.progressCircle).visibility = View.VISIBLE
                }
                SendFeedbackEventState.FeedbackSubmitted -> {
                    requireView().findViewById<ProgressBar>(R.id.progressCircle).visibility = View.GONE
                    bodyEditText.clearFocus()
                    emailEditText.clearFocus()
                    submitButton.isEnabled = false
                    // The flag is raised before clearing because the clears emit text changes
                    // synchronously, and the filter in debouncedTextChanges must see true to drop
                    // them before they reach the debounce. It is lowered right after, so later
                    // typing is validated again.
                    submittingSubject.onNext(true)
                    bodyEditText.text?.clear()
                    emailEditText.text?.clear()
                    submittingSubject.onNext(false)
                    Snackbar.make(requireView(), R.string.send_feedback_snackbar_success, Snackbar.LENGTH_LONG).show()
                }
                SendFeedbackEventState.SubmissionFailed -> {
                    requireView().findViewById<ProgressBar>(R.id.progressCircle).visibility = View.GONE
                    // The button is turned back on so the user can retry with the text still in
                    // the fields.
                    submitButton.isEnabled = true
                    Snackbar.make(requireView(), R.string.send_feedback_snackbar_failure, Snackbar.LENGTH_LONG).show()
                }
            }
        }

        // INDETERMINATE shows no error, just as VALID does; only EMPTY shows a message.
        bodyTextInputLayout.error = when(state.bodyValidationStatus) {
            FeedbackBodyValidationStatus.VALID, FeedbackBodyValidationStatus.INDETERMINATE -> {
                null
            }
            FeedbackBodyValidationStatus.EMPTY -> {
                getString(R.string.send_feedback_empty_input)
            }
        }

        emailTextInputLayout.error = when(state.emailValidationStatus) {
            FeedbackEmailValidationStatus.VALID, FeedbackEmailValidationStatus.INDETERMINATE -> {
                null
            }
            FeedbackEmailValidationStatus.EMPTY -> {
                getString(R.string.send_feedback_empty_email)
            }
            FeedbackEmailValidationStatus.INVALID_EMAIL -> {
                getString(R.string.send_feedback_invalid_email)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.support_send_feedback, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onStart() {
        super.onStart()
        // Each debounced text is converted to a String and dispatched as a validation intent.
        disposables.add(bodyTextChangeObservable.subscribe { viewModel.dispatch(SendFeedbackIntent.ValidateBody(it.toString())) })
        disposables.add(emailTextChangeObservable.subscribe { viewModel.dispatch(SendFeedbackIntent.ValidateEmail(it.toString())) })
    }

    override fun onStop() {
        super.onStop()
        // Disposing also drops any debounced text still waiting, so an edit made less than 400 ms
        // before stopping is not dispatched.
        disposables.dispose()
        disposables = CompositeDisposable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.send_feedback_intro).movementMethod = LinkMovementMethod.getInstance()
        bodyTextInputLayout = view.findViewById(R.id.til_feedback_body)
        emailTextInputLayout = view.findViewById(R.id.til_feedback_email)

        bodyEditText = view.findViewById<TextInputEditText>(R.id.edittext_feedback_body)
        bodyTextChangeObservable = debouncedTextChanges(bodyEditText.textChanges())

        emailEditText = view.findViewById<TextInputEditText>(R.id.edittext_feedback_email_address)
        emailTextChangeObservable = debouncedTextChanges(emailEditText.textChanges())

        view.findViewById<Button>(R.id.button_submit).let {
            it.setOnClickListener {
                // The button is turned off at once, so a second tap cannot submit again before
                // SubmissionPending is rendered. The text is read at click time, so it does not go
                // through the debounce.
                submitButton.isEnabled = false
                viewModel.dispatch(SendFeedbackIntent.SubmitFeedback(
                    body = bodyEditText.text.toString(),
                    email = emailEditText.text.toString()
                ))
            }
            submitButton = it
        }

        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The callback disables itself before calling onBackPressed, so the dispatcher
                // passes the back press on instead of routing it here again. Only the dialog's
                // cancel button or cancelling the dialog turns it back on.
                if (isEnabled) {
                    isEnabled = false
                    // When both fields are blank there is nothing to lose, so the back press is
                    // passed on without a dialog.
                    if (bodyEditText.text.isNullOrBlank() && emailEditText.text.isNullOrBlank()) {
                        requireActivity().onBackPressed()
                    } else {
                        MaterialAlertDialogBuilder(requireContext(), 0)
                            .setTitle(R.string.discard_changes_title)
                            .setMessage(R.string.discard_changes)
                            .setPositiveButton(R.string.discard) { _, _ ->
                                requireActivity().onBackPressed()
                            }
                            .setNegativeButton(R.string.cancel) { _, _ ->
                                isEnabled = true
                            }
                            .setOnCancelListener {
                                isEnabled = true
                            }
                            .show()
                    }
                }
            }
        }

        // Registering with viewLifecycleOwner removes the callback when the view is destroyed;
        // each new view registers a new callback.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onViewDestroyed() {
    }

    /**
     * Calling getOnBackPressedCallback before onViewCreated throws, because the property is
     * lateinit.
     */
    companion object {
        /**
         * For FeedbackDialogClickListener, which turns the back handling off and on.
         */
        @JvmStatic
        fun getOnBackPressedCallback(fragment: SendFeedbackFragment): OnBackPressedCallback = fragment.onBackPressedCallback
    }
}
