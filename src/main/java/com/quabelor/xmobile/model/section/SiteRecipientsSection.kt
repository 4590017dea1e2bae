/*
 * A section whose only JSON input is its visibility; Section rebuilds it from a parcel.
 */
package com.quabelor.xmobile.model.section

import android.os.Parcel

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.Section
import com.quabelor.xmobile.model.SiteRecipients

@JsonIgnoreProperties(ignoreUnknown = true)
class SiteRecipientsSection : Section<SiteRecipients> {

    @JsonCreator
    constructor(@JsonProperty("visible") visible: Boolean) : super(Type.SITE_RECIPIENTS) {
        // From JSON, items are one SiteRecipients made with its no-argument constructor, because
        // no recipient data comes in.
        items = listOf(SiteRecipients())
        this.isVisible = visible
    }

    constructor(parcel: Parcel) : super(parcel, Type.SITE_RECIPIENTS, SiteRecipients::class.java)
}
