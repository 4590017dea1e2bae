/*
 * Reducers that fold each view model result into a new TextInputState.
 */
package com.quabelor.xmobile.textinput.view.state

import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class TextInputPartialState : MviPartialState<TextInputState> {

    data class Data(
        val text: String? = null,
        val editTextErrorText: String? = null,
        val confirmEnabled: Boolean
    ) : TextInputPartialState() {

        /**
         * A null text keeps the previous text, but the error is replaced every time, so any Update
         * clears an earlier error.
         */
        override fun reduce(previousState: TextInputState): TextInputState {
            return TextInputState(
                text = this.text ?: previousState.text,
                confirmEnabled = confirmEnabled,
                error = editTextErrorText
            )
        }

    }

    data class Error(
        val errorMessage: String
    ) : TextInputPartialState() {

        override fun reduce(previousState: TextInputState): TextInputState {
            return previousState.copy(
                confirmEnabled = false,
                error = errorMessage
            )
        }

    }

    object Return : TextInputPartialState() {

        /**
         * Return drops every field back to its default.
         */
        override fun reduce(previousState: TextInputState): TextInputState {
            return TextInputState()
        }

    }

}
