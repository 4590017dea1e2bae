/*
 * Describes one attachment. Its file names and path come from JSON, while the thumbnail, size and
 * upload state are local only and are skipped by Jackson. All five fields go through a Parcel, and
 * CREATOR reads them in the exact order writeToParcel writes them.
 */
package com.quabelor.xmobile.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
data class AttachmentToken
@JvmOverloads constructor(
    @JsonProperty
    var fileNames: List<String> = ArrayList(),

    @JsonProperty
    var filePath: String? = null,

    @field:JsonIgnore
    var imageThumbnail: Uri? = null,

    @field:JsonIgnore
    var fileSize: Int = 0,

    @field:JsonIgnore
    var state: AttachmentTokenState? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AttachmentToken> {
            // A flag int of 1 means a state name follows; for example, 1 then "UPLOADED" gives
            // UPLOADED. A flag of 0 gives a null state.
            override fun createFromParcel(parcel: Parcel): AttachmentToken = AttachmentToken(
                fileNames = parcel.createStringArrayList()!!,
                filePath = parcel.readString(),
                imageThumbnail = parcel.readParcelable(AttachmentToken::class.java.classLoader),
                fileSize = parcel.readInt(),
                state = if (parcel.readInt() != 0) AttachmentTokenState.valueOf(parcel.readString()!!) else null
            )

            override fun newArray(size: Int): Array<AttachmentToken?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(fileNames)
        parcel.writeString(filePath)
        parcel.writeParcelable(imageThumbnail, flags)
        parcel.writeInt(fileSize)

        // When state is set, writes 1 and the enum name; otherwise writes a lone 0. CREATOR checks
        // this flag before it reads a name.
        state?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
    }
}
