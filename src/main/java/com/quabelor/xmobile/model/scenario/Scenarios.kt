/*
 * Carries one page of scenarios parsed from JSON, where the list arrives under the "data" key, and
 * copies it through an Android Parcel. writeToParcel and Creator.createFromParcel must walk the
 * same order: count, total, list size, then each scenario.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Scenarios(@JsonProperty val count: Int,
                     @JsonProperty val total: Int,
                     @JsonProperty("data") val scenario: List<Scenario>): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(count)
        dest.writeInt(total)
        // list is written as its size followed by each element
        dest.writeInt(scenario.size)
        // Each element writes itself with flags 0, so the outer flags are not passed on.
        scenario.forEach { it.writeToParcel(dest, 0) }
    }

    class Creator : Parcelable.Creator<Scenarios> {
        override fun createFromParcel(source: Parcel): Scenarios {
            val count = source.readInt()
            val total = source.readInt()
            // The stored size drives the loop: 3 reads three scenarios, 0 gives an empty list, and
            // a negative value makes the ArrayList constructor throw.
            var size = source.readInt()
            val list = ArrayList<Scenario>(size)
            while (size != 0) {
                list.add(Scenario.CREATOR.createFromParcel(source) as Scenario)
                size--
            }
            return Scenarios(count, total, list)
        }

        override fun newArray(size: Int) = arrayOfNulls<Scenarios>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Scenarios> = Creator()
    }
}
