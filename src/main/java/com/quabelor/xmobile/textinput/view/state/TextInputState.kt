/*
 * Screen state: the current text, whether confirm is enabled, and any error message to show.
 */
package com.quabelor.xmobile.textinput.view.state

import com.quabelor.xmobile.mvi.model.MviState

data class TextInputState(
    val text: String? = null,
    val confirmEnabled: Boolean = false,
    val error: String? = null
) : MviState
