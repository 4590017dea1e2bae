package com.quabelor.xmobile.incidents.view.model

import android.view.View

data class CollaborationListEntry(
    val name: String?,
    val description: String?,
    val joinAction: () -> Unit,
    val shareAction: () -> Unit
) {
    /**
     * Null or whitespace-only text gives GONE, which also frees the layout space; for example "  "
     * hides the description.
     */
    val descriptionVisibility: Int
        get() = if (description?.trim().isNullOrBlank()) View.GONE else View.VISIBLE

    fun invokeJoinAction() {
        joinAction()
    }

    fun invokeShareAction() {
        shareAction()
    }
}
