/*
 * Immutable screen state for a group timeline: the on-call list with its error and loading flag,
 * plus the group's id and name and an optional event state.
 */
package com.quabelor.xmobile.grouptimeline.view.state

import com.quabelor.xmobile.model.xm.XMOnCall
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviListState

data class GroupTimelineState (
    val loading: Boolean = false,
    override val error: Throwable? = null,
    override val data: List<XMOnCall> = listOf(),
    val groupId: String? = null,
    val groupName: String? = null,
    val eventState: EventState<GroupTimelineEventState>? = null
) : MviListState<XMOnCall> {
    /**
     * Loading is a plain stored flag, so callers must reset it themselves when data or an error
     * arrives.
     */
    override fun isLoading(): Boolean = loading
}
