/*
 * Holds the event date and the optional integration name for a details header.
 */
package com.quabelor.xmobile.events.view.model

data class SuppressedEventDetailsHeaderModel(
    val eventDate: String,
    val integration: String?
)
