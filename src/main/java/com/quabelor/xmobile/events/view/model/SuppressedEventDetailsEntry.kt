/*
 * Holds one labelled title/value pair of suppressed-event details.
 */
package com.quabelor.xmobile.events.view.model

data class SuppressedEventDetailsEntry(
    val title: String,
    val value: String
)
