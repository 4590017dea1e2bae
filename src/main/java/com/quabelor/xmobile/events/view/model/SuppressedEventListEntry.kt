/*
 * Holds the date and optional integration name for one suppressed-event list row.
 */
package com.quabelor.xmobile.events.view.model

data class SuppressedEventListEntry(
    val eventDate: String,
    val integration: String?
)
