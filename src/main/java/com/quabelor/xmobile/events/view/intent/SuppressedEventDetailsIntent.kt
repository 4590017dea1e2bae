/*
 * Suppressed event details accept just one action, a plain Load.
 */
package com.quabelor.xmobile.events.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class SuppressedEventDetailsIntent : MviIntent {
    object Load : SuppressedEventDetailsIntent()
}
