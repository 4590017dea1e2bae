/*
 * Requests a simple list screen can dispatch; SimpleMviListViewModel reloads the items for both.
 */
package com.quabelor.xmobile.mvi.simplelist

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class SimpleMviListIntent : MviIntent {
    object Load : SimpleMviListIntent()
    object Refresh : SimpleMviListIntent()
}
