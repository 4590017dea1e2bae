/*
 * Carries the form and scenario id references sent as a preferences upsert, and moves them through
 * a Parcel. Both lists are non-null, so no presence flag is written: each list is its size
 * followed by each reference's id string, forms first, then scenarios.
 */
package com.quabelor.xmobile.model.xm.people

import android.os.Parcel
import android.os.Parcelable

data class XMUserPreferencesUpsert(
        val savedForms: List<XMUserPreferenceReference>,
        val savedScenarios: List<XMUserPreferenceReference>
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(savedForms.size)
        savedForms.forEach {
            it.writeToParcel(parcel, 0)
        }

        parcel.writeInt(savedScenarios.size)
        savedScenarios.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<XMUserPreferencesUpsert> {
        override fun createFromParcel(source: Parcel): XMUserPreferencesUpsert {
            var savedForms: MutableList<XMUserPreferenceReference>
            var savedScenarios: MutableList<XMUserPreferenceReference>
            var size = source.readInt()
            savedForms = mutableListOf()
            // Reads exactly size references by counting down, so 2 reads two and 0 leaves the list
            // empty.
            while (size != 0) {
                savedForms.add(XMUserPreferenceReference.CREATOR.createFromParcel(source))
                size--
            }

            // The same size variable is reused for the scenarios count, which sits right after the
            // last form.
            size = source.readInt()
            savedScenarios = mutableListOf()
            while (size != 0) {
                savedScenarios.add(XMUserPreferenceReference.CREATOR.createFromParcel(source))
                size--
            }

            return XMUserPreferencesUpsert(savedForms, savedScenarios)

        }

        override fun newArray(size: Int): Array<XMUserPreferencesUpsert?> {
            return arrayOfNulls(size)
        }
    }
}
