/*
 * A section listing workflow recipients given by JSON together with its visibility, or restored
 * from a parcel by Section.
 */
package com.quabelor.xmobile.model.section

import android.os.Parcel

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.Section
import com.quabelor.xmobile.model.workflow.Recipient

@JsonIgnoreProperties(ignoreUnknown = true)
class RecipientSection : Section<Recipient> {

    @JsonCreator
    constructor(@JsonProperty("recipients") recipients: List<Recipient>, @JsonProperty("visible") visible: Boolean) : super(Type.RECIPIENTS) {
        this.items = recipients
        this.isVisible = visible
    }

    constructor(parcel: Parcel) : super(parcel, Type.RECIPIENTS, Recipient::class.java)

    /**
     * Always valid, skipping Section's own check, so even an empty recipients list passes.
     */
    override fun isValid(): Boolean {
        return true
    }
}
