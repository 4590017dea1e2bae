/*
 * Maps one JSON page of forms, with count, total and the list under the key "data". It parcels the
 * page as count, total, list size, and then each Form in turn.
 */
package com.quabelor.xmobile.model.form

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Forms(
    @JsonProperty val count: Int,
    @JsonProperty val total: Int,
    @JsonProperty("data") val forms: List<Form>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeInt(total)

        // The size goes first so the reader knows how many forms follow. Two forms write 2 and
        // then both forms, while an empty list writes only 0.
        parcel.writeInt(forms.size)
        forms.forEach { form ->
            form.writeToParcel(parcel, 0)
        }
    }

    class Creator : Parcelable.Creator<Forms> {
        /**
         * readInt for the size runs once, when the range is built, and map then reads each Form in
         * sequence.
         */
        override fun createFromParcel(parcel: Parcel) = Forms(
            parcel.readInt(),
            parcel.readInt(),
            (0 until parcel.readInt()).map { Form.CREATOR.createFromParcel(parcel) }
        )

        override fun newArray(size: Int): Array<Forms?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Forms> = Creator()
    }
}
