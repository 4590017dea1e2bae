/*
 * Binds a single text value from JSON and copies it through a Parcel behind a leading int marker.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

class TextPropertyValue: ScenarioSingleValuePropertyValue() {
    @JsonProperty
    override var value: String? = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The leading 1 tells the reader a value follows; createFromParcel returns null instead of
        // an object when it reads 0 there.
        dest.writeInt(1)
        dest.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextPropertyValue> = object : Parcelable.Creator<TextPropertyValue> {
            override fun createFromParcel(source: Parcel): TextPropertyValue? {
                if (source.readInt() == 0) return null
                // The value is assigned after construction because the class takes no constructor
                // parameter for it.
                return TextPropertyValue().apply { value = source.readString() }
            }

            override fun newArray(size: Int) = arrayOfNulls<TextPropertyValue>(size)
        }
    }
}
