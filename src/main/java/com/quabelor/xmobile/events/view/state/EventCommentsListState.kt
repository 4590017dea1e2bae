/*
 * Holds everything the event comments screen renders: the comment list, any error, the draft text,
 * the send button mode and whether to scroll to the end.
 */
package com.quabelor.xmobile.events.view.state

import com.quabelor.xmobile.model.xm.eventsannotation.embed.XMEventAnnotation
import com.quabelor.xmobile.mvi.model.MviListState

data class EventCommentsListState(
        private val loading: Boolean = false,
        override val error: Throwable? = null,
        override val data: List<XMEventAnnotation> = emptyList(),
        val currentComment: String = "",
        val sendButtonState: SendState = SendState.Disabled,
        val scrollToBottom: Boolean = false
): MviListState<XMEventAnnotation> {
    override fun isLoading(): Boolean = loading
}
