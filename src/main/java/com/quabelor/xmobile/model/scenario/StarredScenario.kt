/*
 * Holds a starred scenario as JSON-bound nullable strings and copies it through a Parcel. Seven
 * strings are written in declaration order and read back by position into the constructor, so
 * adding, removing or reordering a field must change both sides together.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.StarrableItem

/**
 * Unknown JSON keys are skipped, and every property defaults to null, so a partial payload still
 * binds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class StarredScenario(@JsonProperty("name") override var name: String? = null,
                      @JsonProperty("description") override var description: String? = null,
                      @JsonProperty("communicationPlanName") override var communicationPlanName: String? = null,
                      @JsonProperty("formName") val formName: String? = null,
                      @JsonProperty("formId") val formId: String? = null,
                      @JsonProperty("id") override var id: String? = null,
                      @JsonProperty("planId") var planId: String? = null) : Parcelable, StarrableItem {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Parcel.writeString accepts null, so an unset field travels as null and comes back as
        // null.
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(communicationPlanName)
        dest.writeString(formName)
        dest.writeString(formId)
        dest.writeString(id)
        dest.writeString(planId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StarredScenario> = object : Parcelable.Creator<StarredScenario> {
            // Argument position alone maps each readString to a field, matching the write order
            // name, description, communicationPlanName, formName, formId, id, planId.
            override fun createFromParcel(source: Parcel) = StarredScenario(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )
            override fun newArray(size: Int) = arrayOfNulls<StarredScenario>(size)
        }
    }

}
