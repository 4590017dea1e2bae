/*
 * Carries a user's saved forms and saved scenarios, read from JSON through Jackson and passed
 * between components in a Parcel. writeToParcel and createFromParcel must agree on one layout: for
 * each list in turn, a flag int (1 present, 0 null), then, when present, the size and each
 * element's own parcel form. Forms come before scenarios, so reading in any other order would mix
 * the two.
 */
package com.quabelor.xmobile.model.xm.people

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.quabelor.xmobile.model.xm.XMForm
import com.quabelor.xmobile.model.xm.XMScenarioReference

@JsonIgnoreProperties(ignoreUnknown = true)
data class XMUserPreferences(
        val savedForms: List<XMForm>?,
        val savedScenarios: List<XMScenarioReference>?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list and an empty list stay distinct: null writes only the 0 flag, while empty
        // writes flag 1 and size 0.
        if (savedForms != null) {
            parcel.writeInt(1)
            parcel.writeInt(savedForms.size)
            for (it in savedForms) {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        if (savedScenarios != null) {
            parcel.writeInt(1)
            parcel.writeInt(savedScenarios.size)
            for (it in savedScenarios) {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<XMUserPreferences> {
        override fun createFromParcel(source: Parcel): XMUserPreferences {
            var savedForms: List<XMForm>? = null
            val hasSavedForms = source.readInt()
            if (hasSavedForms != 0) {
                val size = source.readInt()
                savedForms = ArrayList(size)
                repeat(size) {
                    // Each element is rebuilt by its own type's creator in written order;
                    // ArrayList(size) only reserves capacity, so the loop does the filling.
                    savedForms.add(XMForm.CREATOR.createFromParcel(source) as XMForm)
                }
            }

            var savedScenarios: List<XMScenarioReference>? = null
            val hasSavedScenarios = source.readInt()
            if (hasSavedScenarios != 0) {
                val size = source.readInt()
                savedScenarios = ArrayList(size)
                repeat(size) {
                    savedScenarios.add(XMScenarioReference.CREATOR.createFromParcel(source) as XMScenarioReference)
                }
            }

            return XMUserPreferences(savedForms, savedScenarios)

        }

        override fun newArray(size: Int): Array<XMUserPreferences?> {
            return arrayOfNulls(size)
        }
    }
}
