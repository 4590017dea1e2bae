/*
 * State of suppressed event details: string-keyed pairs with nullable values, plus a date and an
 * optional integration name.
 */
package com.quabelor.xmobile.events.view.state

import com.quabelor.xmobile.mvi.model.MviListState
import java.util.Date

data class SuppressedEventDetailsState(
        private val loading: Boolean = false,
        override val error: Throwable? = null,
        override val data: List<Pair<String, Any?>> = emptyList(),
        val date: Date = Date(),
        val integrationName: String? = null
): MviListState<Pair<String, Any?>> {
    override fun isLoading(): Boolean {
        return loading
    }
}
