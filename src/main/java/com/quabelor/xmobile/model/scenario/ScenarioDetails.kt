/*
 * Carries a scenario's id, texts, plan and form instances, priority, recipients, named property
 * values and conference bridge, filled from JSON and passed between Android components as a
 * Parcel. writeToParcel writes strings directly and puts a 1 or 0 marker before each nullable
 * object, letting that object write its own body. CREATOR reads the same sequence back in
 * constructor argument order, so a field added on one side must be added on the other at the same
 * position.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.workflow.Instance
import com.quabelor.xmobile.model.workflow.Recipients

import java.util.LinkedHashMap

@JsonIgnoreProperties(ignoreUnknown = true)
data class ScenarioDetails(
    @JsonProperty val id: String? = null,
    @JsonProperty val name: String?,
    @JsonProperty val description: String? = null,
    @JsonProperty val plan: Instance? = null,
    @JsonProperty val form: Instance? = null,
    @JsonProperty val priority: String? = null,
    @JsonProperty var recipients: Recipients? = null,
    @JsonProperty val properties: Map<String, ScenarioAbstractPropertyValue>? = null,
    @JsonProperty val conferenceBridge: ScenarioConferenceBridge? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(description)
        if (plan != null) {
            dest.writeInt(1)
            plan.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (form != null) {
            dest.writeInt(1)
            form.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(priority)
        // recipients is a var, so the compiler can't smart-cast it after the null check; the !!
        // relies on it not changing between the check and the write.
        if (recipients != null) {
            dest.writeInt(1)
            recipients!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        // Properties go out as a marker, the entry count, then key and value pairs;
        // writeParcelable records each value's concrete class so the reader can pick that
        // subclass's CREATOR.
        if (properties != null) {
            dest.writeInt(1)
            dest.writeInt(properties.size)

            for ((key, value) in properties) {
                dest.writeString(key)
                dest.writeParcelable(value, flags)
            }
        } else {
            dest.writeInt(0)
        }

        if (conferenceBridge != null) {
            dest.writeInt(1)
            conferenceBridge.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ScenarioDetails> =
            object : Parcelable.Creator<ScenarioDetails> {
                override fun createFromParcel(`in`: Parcel) = ScenarioDetails(
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    if (`in`.readInt() != 0) Instance.CREATOR.createFromParcel(`in`) else null,
                    if (`in`.readInt() != 0) Instance.CREATOR.createFromParcel(`in`) else null,
                    `in`.readString(),
                    if (`in`.readInt() != 0) Recipients.CREATOR.createFromParcel(`in`) else null,
                    if (`in`.readInt() != 0) {
                        val length = `in`.readInt()
                        // A LinkedHashMap keeps the written entry order; a count of 0 gives an
                        // empty map, not null.
                        val hashMap = LinkedHashMap<String, ScenarioAbstractPropertyValue>(length)

                        // The loop only counts, so 3 reads three key and value pairs; the index
                        // isn't used.
                        for (i in length downTo 1) {
                            // readParcelable finds the value's class through ScenarioDetails'
                            // class loader.
                            hashMap[`in`.readString()!!] =
                                `in`.readParcelable<ScenarioAbstractPropertyValue>(ScenarioDetails::class.java.classLoader)!!
                        }
                        hashMap
                    } else {
                        null
                    },
                    if (`in`.readInt() != 0) ScenarioConferenceBridge.CREATOR.createFromParcel(`in`) else null
                )

                override fun newArray(size: Int): Array<ScenarioDetails?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
