/*
 * Holds one page of workflows that Jackson reads from JSON, with the list taken from the "data"
 * key and unknown keys ignored, and passes it between Android components as a Parcelable.
 * writeToParcel writes count, total, the list size and then each Workflow; CREATOR reads them back
 * in that same order, so the two sides must change together.
 */
package com.quabelor.xmobile.model.workflow

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
data class Workflows(
    @JsonProperty val count: Int,
    @JsonProperty val total: Int,
    @JsonProperty("data") val workflows: List<Workflow>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeInt(total)
        parcel.writeInt(workflows.size)
        for (workflow: Workflow in workflows) workflow.writeToParcel(parcel, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Workflows> = object : Parcelable.Creator<Workflows> {
            override fun createFromParcel(parcel: Parcel): Workflows {
                val count = parcel.readInt()
                val total = parcel.readInt()
                var size = parcel.readInt()
                val list = ArrayList<Workflow>(size)
                // With 2 stored workflows, Workflow.CREATOR runs twice, each consuming one
                // workflow's fields including its presence flags; with 0 the list stays empty.
                while (size != 0) {
                    list.add(Workflow.CREATOR.createFromParcel(parcel) as Workflow)
                    size--
                }
                return Workflows(count, total, list)
            }

            override fun newArray(size: Int) = arrayOfNulls<Workflows>(size)
        }
    }
}
