/*
 * A document upload section of attachment tokens whose only JSON input is its visibility; Section
 * restores it from a parcel.
 */
package com.quabelor.xmobile.model.section

import android.os.Parcel

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.AttachmentToken
import com.quabelor.xmobile.model.Section

@JsonIgnoreProperties(ignoreUnknown = true)
class DocumentUploadSection : Section<AttachmentToken> {

    @JsonCreator
    constructor(@JsonProperty("visible") visible: Boolean) : super(Type.DOCUMENT_UPLOAD) {
        // Starts with an empty mutable list, as no tokens come from JSON.
        this.items = ArrayList()
        this.isVisible = visible
    }

    constructor(parcel: Parcel) : super(parcel, Type.DOCUMENT_UPLOAD, AttachmentToken::class.java)
}
