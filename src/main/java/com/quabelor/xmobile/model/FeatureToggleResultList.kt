/*
 * Holds one page of feature toggles that Jackson reads from the "count", "total" and "data" keys,
 * ignoring any other keys, and passes it between Android components as a Parcel. writeToParcel and
 * CREATOR.createFromParcel must keep the same order: count, total, the list size, then each
 * toggle's own parcel data.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

/**
 * A model of a List of Feature Toggles
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FeatureToggleResultList (
    @JsonProperty("count")
    val count: Int = 0,

    @JsonProperty("total")
    val total: Int = 0,

    @JsonProperty("data")
    val featureToggles: List<FeatureToggle> = emptyList()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.count)
        dest.writeInt(this.total)
        // Size followed by each toggle, without per-item null markers
        dest.writeInt(this.featureToggles.size)
        for (featureToggle in this.featureToggles) {
            // Each toggle writes its own fields, and FeatureToggle.CREATOR must read back exactly
            // what this call wrote, or the next toggle is read from the wrong offset.
            featureToggle.writeToParcel(dest, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<FeatureToggleResultList> {
        override fun createFromParcel(source: Parcel): FeatureToggleResultList {
            // Reads happen in the same order as the writes in writeToParcel; changing either side
            // alone would misread every later value.
            val count = source.readInt()
            val total = source.readInt()
            val size = source.readInt()
            // The capacity is set from the stored size; a size of 0 gives an empty list and the
            // loop does not run.
            val featureToggles = ArrayList<FeatureToggle>(size)
            for (i in 0 until size) {
                featureToggles.add(FeatureToggle.CREATOR.createFromParcel(source))
            }
            return FeatureToggleResultList(
                count = count,
                total = total,
                featureToggles = featureToggles
            )
        }

        override fun newArray(size: Int): Array<FeatureToggleResultList?> {
            return arrayOfNulls(size)
        }
    }
}
