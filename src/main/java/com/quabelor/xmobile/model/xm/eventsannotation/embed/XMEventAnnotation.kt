/*
 * Describes one comment left on an event, with its id, author and creation time. Jackson binds the
 * properties and skips unknown JSON keys, and Parcelize lets Android components pass it along.
 */
package com.quabelor.xmobile.model.xm.eventsannotation.embed

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.xm.XMEventReference
import com.quabelor.xmobile.model.xm.XMPerson
import kotlinx.android.parcel.Parcelize
import java.util.Date

@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class XMEventAnnotation(
        @JsonProperty val id: String,
        @JsonProperty val event: XMEventReference,
        @JsonProperty val author: XMPerson,
        @JsonProperty val comment : String,
        @JsonProperty val created: Date) : Parcelable
