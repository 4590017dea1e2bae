/*
 * Immutable list row holding one comment and whether it is expanded.
 */
package com.quabelor.xmobile.events.view.model

data class EventCommentListEntry(val created: String, val author: String, val comment: String, val isExpanded: Boolean) {
    /**
     * Returns a new entry where only isExpanded differs, like copy(isExpanded = expanded), and
     * leaves the receiver unchanged.
     */
    fun withExpanded(expanded: Boolean): EventCommentListEntry =
        EventCommentListEntry(created = created, author = author, comment = comment, isExpanded = expanded)
}
