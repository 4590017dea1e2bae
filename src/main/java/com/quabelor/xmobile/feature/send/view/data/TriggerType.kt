package com.quabelor.xmobile.feature.send.view.data

/**
 * Used to match the query parameter values for forms filtering.
 */
enum class TriggerType {
    /**
     * Constant names serve as the filter value, so renaming one changes the query sent.
     */
    FLOW,
    MESSAGING
}
