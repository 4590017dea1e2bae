/*
 * Describes one scenario: its id, name, description, permitted actions, and form and plan
 * instances. It is built from JSON, skipping unknown fields, and passed between Android components
 * as a parcel. writeToParcel writes the three strings, then, for each nested object, an int flag
 * followed by that object's own data. The creator reads everything back in exactly this order, so
 * a new field must go to the same position on both sides.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.workflow.Instance
import com.quabelor.xmobile.model.workflow.PermittedActions

/**
 * Model definition for Scenario.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Scenario(

        @JsonProperty
        val id: String? = null,

        @JsonProperty
        val name: String? = null,

        @JsonProperty
        val description: String? = null,

        @JsonProperty
        val permittedActions: PermittedActions? = null,

        @JsonProperty
        val form: Instance? = null,

        @JsonProperty
        val plan: Instance? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        // A flag of 1 means the object's data follows and 0 means it was null. The creator tests
        // the flag to decide whether to call PermittedActions.CREATOR.
        if (permittedActions != null) {
            parcel.writeInt(1)
            permittedActions.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (form != null) {
            parcel.writeInt(1)
            form.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (plan != null) {
            parcel.writeInt(1)
            plan.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * These flags are declared outside the constructor, so they are not written to the parcel, and
     * a restored Scenario has all three set to false. They also take no part in the data class's
     * equals, hashCode or copy.
     */
    var isHeader: Boolean = false
    var isDrillDown: Boolean = false
    var isStarred: Boolean = false

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Scenario> = object : Parcelable.Creator<Scenario> {

            override fun createFromParcel(isParcel: Parcel): Scenario {
                // Kotlin evaluates arguments left to right, so the reads follow the write order:
                // three strings, then each flag with its object.
                return Scenario(
                        isParcel.readString(),
                        isParcel.readString(),
                        isParcel.readString(),
                        if (isParcel.readInt() != 0) PermittedActions.CREATOR.createFromParcel(isParcel) else null,
                        if (isParcel.readInt() != 0) Instance.CREATOR.createFromParcel(isParcel) else null,
                        if (isParcel.readInt() != 0) Instance.CREATOR.createFromParcel(isParcel) else null)
            }

            override fun newArray(size: Int): Array<Scenario?> {
                return arrayOfNulls(size)
            }
        }
    }
}
