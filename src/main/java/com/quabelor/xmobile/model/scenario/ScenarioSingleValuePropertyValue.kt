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
     * Only a single 1 marker is written. CREATOR reads exactly one int and returns null on 0, so
     * anything added here must be read there too.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ScenarioSingleValuePropertyValue> =
                object : Parcelable.Creator<ScenarioSingleValuePropertyValue> {
                    override fun createFromParcel(`in`: Parcel) =
                            if (`in`.readInt() != 0) ScenarioSingleValuePropertyValue() else null

                    override fun newArray(size: Int): Array<ScenarioSingleValuePropertyValue?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
