/*
 * User actions on the text input screen: editing the text, or confirming it.
 */
package com.quabelor.xmobile.textinput.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class TextInputIntent : MviIntent {

    data class Update(
        val text: String
    ) : TextInputIntent()

    object Confirm : TextInputIntent()

}
