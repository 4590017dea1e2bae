/*
 * A property value holding a list of strings from JSON, parcelled with the same 1 or 0 presence
 * marker that CREATOR checks.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
open class ScenarioMultipleValuesPropertyValue : ScenarioAbstractPropertyValue() {

    @JsonProperty
    open val values: List<String> = emptyList()

    /**
     * Only the marker is written and the values list doesn't go into the parcel, so an instance
     * rebuilt by CREATOR holds the default empty list.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScenarioMultipleValuesPropertyValue> =
            object : Parcelable.Creator<ScenarioMultipleValuesPropertyValue> {
                override fun createFromParcel(`in`: Parcel) =
                    if (`in`.readInt() != 0) ScenarioMultipleValuesPropertyValue() else null

                override fun newArray(size: Int): Array<ScenarioMultipleValuesPropertyValue?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
