/*
 * Immutable row of display values: two optional images, three optional texts, and header and
 * drill-down flags.
 */
package com.quabelor.xmobile.feature.send.view.model

import android.graphics.drawable.Drawable

data class SendListEntry(
    val typeImage: Drawable?,
    val starredImage: Drawable?,
    val parentNameText: String?,
    val titleText: String?,
    val descriptionText: String?,
    val isHeader: Boolean,
    val isDrillDown: Boolean
)
