/*
 * Generic load and validate intents, each wrapping a payload of any type P.
 */
package com.quabelor.xmobile.feature.send.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class MviPropertyIntent : MviIntent {

    data class Load<P>(val data: P) : MviPropertyIntent()

    data class Validate<P>(val data: P) : MviPropertyIntent()
}
