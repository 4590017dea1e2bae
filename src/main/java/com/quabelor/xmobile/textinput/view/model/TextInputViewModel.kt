/*
 * Maps each text input intent to a one-shot LiveData partial state. Confirm validates the trimmed
 * text taken from the inherited state, not from the intent, so it sees whatever earlier Update
 * results have reduced into that state.
 */
package com.quabelor.xmobile.textinput.view.model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.R
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviViewModel
import com.quabelor.xmobile.textinput.view.intent.TextInputIntent
import com.quabelor.xmobile.textinput.view.state.TextInputPartialState
import com.quabelor.xmobile.textinput.view.state.TextInputState

class TextInputViewModel(
    private val context: Context
) : MviViewModel() {

    lateinit var originalText: String

    var maxLength = 1000

    override val initialState = TextInputState()

    var onConfirm: ((text: String) -> Unit)? = null

    override fun mapIntent(intent: MviIntent): LiveData<out MviPartialState<*>> {
        return when (val textInputIntent = intent as TextInputIntent) {
            is TextInputIntent.Update -> {
                // Update checks the untrimmed length, so 1000 spaces enable confirm, but Confirm
                // then trims them to empty and reports an error.
                MutableLiveData(
                    TextInputPartialState.Data(
                        text = textInputIntent.text,
                        confirmEnabled = (0..maxLength).contains(textInputIntent.text.length)
                    )
                )
            }
            is TextInputIntent.Confirm -> {
                if (getTrimmedText().isEmpty()) {
                    MutableLiveData(TextInputPartialState.Error(context.getString(R.string.enter_a_description)))
                } else if (getTrimmedText().length > maxLength) {
                    MutableLiveData(TextInputPartialState.Data(confirmEnabled = false))
                } else {
                    // The callback gets the trimmed text before Return resets the state. With no
                    // callback set, the screen still returns.
                    onConfirm?.invoke(getTrimmedText())
                    MutableLiveData(TextInputPartialState.Return)
                }
            }
        }
    }

    /**
     * A null state or null text becomes an empty string, which Confirm reports as an error.
     */
    fun getTrimmedText() = ((state.value as TextInputState?)?.text ?: "").trim()

}
