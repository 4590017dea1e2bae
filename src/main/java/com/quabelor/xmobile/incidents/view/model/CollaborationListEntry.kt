package com.quabelor.xmobile.incidents.view.model

import android.view.View

data class CollaborationListEntry(
    val title: String?,
    val subtitle: String?,
    val joinAction: () -> Unit,
    val shareAction: () -> Unit
) {
    /**
     * Null or whitespace-only text gives GONE, which also frees the layout space; for example "  "
     * hides the subtitle. The binding applies it to the view that shows the subtitle.
     */
    val titleVisibility: Int
        get() = if (subtitle?.trim().isNullOrBlank()) View.GONE else View.VISIBLE

    fun onNameClicked() {
        joinAction()
    }

    fun onTimeClicked() {
        shareAction()
    }
}
