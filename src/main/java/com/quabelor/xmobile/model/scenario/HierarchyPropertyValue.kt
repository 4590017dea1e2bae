/*
 * Holds a hierarchy property as a flat list of strings and moves it between JSON and Android
 * parcels. When JSON gives "values" as objects, setValue keeps each element's value and drops its
 * category. The parcel then carries only those flattened strings.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Model definition for HierarchyPropertyValue.
 */
class HierarchyPropertyValue : ScenarioMultipleValuesPropertyValue() {

    @JsonProperty
    override var values: List<String> = listOf()

    @JsonProperty("values")
    fun setValue(isValues: List<HierarchyValues>) {
        // Order is kept, so [{category "A", value "x"}, {category "B", value "y"}] becomes ["x",
        // "y"]. An element whose value is null throws at the !! instead of being skipped.
        this.values = mutableListOf<String>().apply {
            isValues.forEach { add(it.value!!) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The marker 1 is written, followed by the values list. createFromParcel returns a new instance
     * holding those values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeStringList(values)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<HierarchyPropertyValue?> = object : Parcelable.Creator<HierarchyPropertyValue?> {

            override fun createFromParcel(isParcel: Parcel): HierarchyPropertyValue? {
                return if (isParcel.readInt() != 0) HierarchyPropertyValue().apply {
                    // If the parcel yields a null list, values falls back to an empty list, so the
                    // property stays non-null.
                    values = isParcel.createStringArrayList() ?: listOf()
                } else null
            }

            override fun newArray(size: Int): Array<HierarchyPropertyValue?> {
                return arrayOfNulls(size)
            }
        }
    }
}
