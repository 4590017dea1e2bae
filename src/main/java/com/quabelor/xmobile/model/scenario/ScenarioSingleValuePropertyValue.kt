package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
open class ScenarioSingleValuePropertyValue : ScenarioAbstractPropertyValue() {

    @JsonProperty
    open var value: String? = null

    /**
     * A 1 marker is written, followed by the value. CREATOR reads the int, returns null on 0 and
     * otherwise reads the value, so anything added here must be read there too.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
        dest.writeString(value)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ScenarioSingleValuePropertyValue> =
                object : Parcelable.Creator<ScenarioSingleValuePropertyValue> {
                    override fun createFromParcel(`in`: Parcel) =
                            if (`in`.readInt() != 0) ScenarioSingleValuePropertyValue().apply { value = `in`.readString() } else null

                    override fun newArray(size: Int): Array<ScenarioSingleValuePropertyValue?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
