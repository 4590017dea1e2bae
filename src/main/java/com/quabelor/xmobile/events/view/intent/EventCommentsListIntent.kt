/*
 * Closed set of user actions for the event comments list; every action except Load carries the
 * comment text.
 */
package com.quabelor.xmobile.events.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class EventCommentsListIntent : MviIntent {
    object Load : EventCommentsListIntent()
    data class Refresh(val comment: String) : EventCommentsListIntent()
    data class CommentEdited(val comment: String) : EventCommentsListIntent()
    data class PostComment(val comment: String) : EventCommentsListIntent()
}
