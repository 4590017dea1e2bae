/*
 * Shows one text box for editing a string against a character limit and hands confirmed text to a
 * callback. The ViewModel is created lazily on first use and seeded with the limit, the starting
 * text and the callback. Typing is debounced into Update intents, Save sends Confirm, and each
 * observed TextInputState sets the box text, its error and whether Save is enabled. Back presses
 * are intercepted so a dialog can ask before edits are discarded, and the companion exposes that
 * callback so other code can switch it off and on.
 */
package com.quabelor.xmobile.textinput.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Observer
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding.widget.RxTextView
import com.quabelor.xmobile.LOG_TAG
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.XViewModelFragment
import com.quabelor.xmobile.hideKeyboard
import com.quabelor.xmobile.textinput.view.intent.TextInputIntent.Confirm
import com.quabelor.xmobile.textinput.view.intent.TextInputIntent.Update
import com.quabelor.xmobile.textinput.view.model.TextInputViewModel
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.textinput.view.state.TextInputState
import java.util.concurrent.TimeUnit
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class TextInputFragment(
    val callback: (String) -> Unit,
    private val counterMaxLength: Int,
    private val existingText: String,
    private val title: String
) :
    XViewModelFragment() {

    /**
     * Set in onViewCreated; reading it earlier, including through the companion, throws.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * The apply block runs on the first access for this fragment instance, seeding the ViewModel
     * before anything reads its state.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(
            TextInputViewModel::class.java
        ).apply {
            this.maxLength = counterMaxLength
            // Remembers the first value as the original text and dispatches it as an update
            originalText = existingText
            dispatch(Update(existingText))
            onConfirm = callback
        }
    }

    /**
     * Holds the text-change subscription for the current view.
     */
    private val subscriptions = CompositeSubscription()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as AppCompatActivity).supportActionBar?.setTitle(title)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.text_input, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() unsubscribes and empties the set but leaves it usable, so a later view can add a
        // new listener.
        subscriptions.clear()
    }

    override fun onStart() {
        super.onStart()

        // Tied to the view lifecycle, so no updates arrive after onDestroyView.
        viewModel.state.observe(
            viewLifecycleOwner,
            Observer<MviState> { mviState ->
                val state = mviState as TextInputState
                val textBox = requireView().findViewById<TextInputEditText>(R.id.input_box)
                // Rewrites the box only when it differs, so echoes of typed text do not reset the
                // cursor; a null text counts as empty.
                if (textBox.text.toString() != state.text ?: "") {
                    textBox.setText(state.text ?: "")
                }

                // A null error clears any error shown on the box.
                textBox.error = state.error

                val saveButton = requireView().findViewById<MaterialButton>(R.id.button_save)
                saveButton.isEnabled = state.confirmEnabled
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val saveButton = requireView().findViewById<MaterialButton>(R.id.button_save)
        saveButton.setOnClickListener {
            this.hideKeyboard()
            viewModel.dispatch(Confirm)
        }

        val textInputLayout = requireView().findViewById<TextInputLayout>(R.id.text_input_layout)
        // This is the first read of viewModel, so it is created and seeded here, before the text
        // box is filled.
        textInputLayout.setCounterMaxLength(viewModel.maxLength)
        val textBox = requireView().findViewById<TextInputEditText>(R.id.input_box)
        textBox.setText(existingText)
        // Puts the cursor after the last character; for "abc" that is position 3.
        textBox.setSelection(existingText.length)

        // skip(1) drops the current text that the observable emits on subscribe, already sent by
        // the seeding Update. debounce then waits for the configured pause, so typing quickly
        // yields one Update for the final text, and observeOn brings that back to the main thread.
        val textListener = RxTextView.textChanges(
            requireView().findViewById<TextInputEditText>(R.id.input_box)
        )
            .skip(1)
            .debounce(
                requireContext().resources.getInteger(R.integer.textview_observable_timeout_milliseconds).toLong(),
                TimeUnit.MILLISECONDS
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    viewModel.dispatch(Update(it.toString()))
                },
                { error -> XLog.logErrorThrowable(LOG_TAG, "observing input box", error) })

        subscriptions.add(textListener)

        // Enabled from the start, so it handles back presses ahead of the activity's default
        // handling while the view exists.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isEnabled) {
                    // Disabled before calling the activity's onBackPressed again, so the
                    // dispatcher skips this callback and performs the normal back instead of
                    // returning here.
                    isEnabled = false
                    // Ask before leaving when the text differs from the original
                    val originalTrimmed = viewModel.originalText.trim()
                    // Both sides are trimmed, so a change made only of leading or trailing
                    // whitespace does not bring up the dialog.
                    val textTrimmed = viewModel.getTrimmedText().trim()
                    if (originalTrimmed != textTrimmed) {
                        // Discard leaves the callback off so the repeated back goes through;
                        // cancelling or dismissing turns it back on so the next back press asks
                        // again.
                        MaterialAlertDialogBuilder(requireContext())
                            .setTitle(R.string.discard_changes_title)
                            .setMessage(R.string.discard_changes)
                            .setPositiveButton(R.string.discard) { _, _ ->
                                requireActivity().onBackPressed()
                            }
                            .setNegativeButton(R.string.cancel) { _, _ -> onBackPressedCallback.isEnabled = true }
                            .setOnCancelListener { onBackPressedCallback.isEnabled = true }
                            .show()
                    } else {
                        requireActivity().onBackPressed()
                    }
                }
            }
        }

        // Registered against viewLifecycleOwner, so the dispatcher removes it when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    companion object {
        /**
         * For TextInputDialogClickListener, which turns the back handling off and on.
         */
        @JvmStatic
        fun getOnBackPressedCallback(fragment: TextInputFragment): OnBackPressedCallback = fragment.onBackPressedCallback
    }
}
