package com.quabelor.xmobile.feature.send.view.data

import com.quabelor.xmobile.R

/**
 * An enum that contains all the tabs for the Send section.
 * @param nameStringId The ID for the localized name of the tab
 */
enum class SendTab(val nameStringId: Int) {
    /**
     * Each constant holds a string resource id for the tab title, not the title text.
     */
    Favorites(R.string.starred_tab),
    Workflows(R.string.workflows_tab),
    Forms(R.string.forms_tab),
    Scenarios(R.string.scenarios_tab)
}
