/*
 * Holds a single argument-free Load intent for the send tab layout.
 */
package com.quabelor.xmobile.feature.send.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class SendTabLayoutIntent : MviIntent {
    object Load : SendTabLayoutIntent()
}
