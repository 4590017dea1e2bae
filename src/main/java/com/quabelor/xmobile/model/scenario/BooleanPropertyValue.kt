package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Model definition for BooleanPropertyValue.
 */
class BooleanPropertyValue : ScenarioSingleValuePropertyValue() {

    @JsonProperty
    override var value: String? = null

    /**
     * Jackson routes a JSON boolean "value" here and stores it as text, so true becomes "true".
     */
    @JsonProperty("value")
    fun setValue(isValue: Boolean) {
        this.value = isValue.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The presence marker 1 is written, followed by the value. The creator reads any nonzero int
     * back as a new instance and restores its value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeString(value)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BooleanPropertyValue?> = object : Parcelable.Creator<BooleanPropertyValue?> {

            override fun createFromParcel(isParcel: Parcel): BooleanPropertyValue? {
                return if (isParcel.readInt() != 0) BooleanPropertyValue().also { it.value = isParcel.readString() } else null
            }

            override fun newArray(size: Int): Array<BooleanPropertyValue?> {
                return arrayOfNulls(size)
            }
        }
    }
}
