/*
 * Maps a form record from JSON, where every field is optional and defaults to null, and carries it
 * between Android components as a Parcelable. writeToParcel writes the fields in a fixed order,
 * and Creator.createFromParcel reads them back in that same order. Each nullable non-string field
 * is preceded by an int presence flag, 1 when present and 0 when null.
 */
package com.quabelor.xmobile.model.form

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.scenario.Scenarios
import com.quabelor.xmobile.model.workflow.Instance
import com.quabelor.xmobile.model.workflow.PermittedActions

/**
 * Extra JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Form(
    @JsonProperty val id: String? = null,
    @JsonProperty val name: String? = null,
    @JsonProperty val description: String? = null,
    @JsonProperty val formId: String? = null,
    @JsonProperty val triggerType: String? = null,
    @JsonProperty val mobileEnabled: Boolean? = null,
    @JsonProperty val permittedActions: PermittedActions? = null,
    @JsonProperty val scenarios: Scenarios? = null,
    @JsonProperty val plan: Instance? = null
) : Parcelable {
    // UI state flags; not part of equals/hashCode and not parcelled
    var isStarred: Boolean = false
    var isDrillDown: Boolean = false
    var isHeader: Boolean = false
    
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(formId)
        parcel.writeString(triggerType)
        
        // For example, true is written as 1 then 1, false as 1 then 0, and null as a single 0.
        if (mobileEnabled != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (mobileEnabled) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        
        // Nested objects are written inline after their flag, so their own writeToParcel must
        // match what their CREATOR reads.
        if (permittedActions != null) {
            parcel.writeInt(1)
            permittedActions.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        
        if (scenarios != null) {
            parcel.writeInt(1)
            scenarios.writeToParcel(parcel, 0)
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
    
    class Creator : Parcelable.Creator<Form> {
        override fun createFromParcel(parcel: Parcel): Form {
            // Arguments are evaluated top to bottom, which mirrors writeToParcel. Reordering one
            // side without the other shifts every later read.
            return Form(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) PermittedActions.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) Scenarios.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) Instance.CREATOR.createFromParcel(parcel) else null
            )
        }
        
        override fun newArray(size: Int): Array<Form?> {
            return arrayOfNulls(size)
        }
    }
    
    companion object {
        /**
         * Exposes CREATOR as a static field, which the Android Parcelable mechanism looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Form> = Creator()
    }
}
