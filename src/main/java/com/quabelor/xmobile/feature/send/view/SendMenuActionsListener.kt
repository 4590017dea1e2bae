package com.quabelor.xmobile.feature.send.view

/**
 * ScenariosListFragment treats a null or empty search as not searching.
 */
interface SendMenuActionsListener {
    /**
     * Applies a search query and sort option.
     */
    fun applySearch(search: String?, type: SortOptions)
}
