/*
 * Immutable row model holding the display values for one event in a list: status image, text,
 * visibility, title opacity, counts and comments icon.
 */
package com.quabelor.xmobile.events.view.model

import android.graphics.drawable.Drawable

data class EventListEntry(
        val eventStatusImage: Int,
        val eventStatusDescription: String?,
        val eventStatusVisibility: Int,
        val eventTitleTexOpacity: Float,
        val eventTitle: String?,
        val eventTimeStamp: String?,
        val eventSender: String?,
        val suppressionCount: Int,
        val commentsCount: Int,
        val commentsIcon: Drawable?
)
