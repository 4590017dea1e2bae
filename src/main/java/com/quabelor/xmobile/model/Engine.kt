/*
 * Engine entry read from JSON and passed between Android components as a Parcelable. writeToParcel
 * writes the six constructor properties, and Creator reads them back in the same order. isHeader
 * and isStarred are not parcelled, so they come back false.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class Engine(

    @JsonProperty
    var description: String? = null,

    @JsonProperty
    var isEnabled: Boolean = false,

    @JsonProperty
    var id: Long = 0,

    @JsonProperty
    var name: String? = null,

    @JsonProperty
    var order: Int = 0,

    @JsonProperty
    var forms: List<String> = emptyList()

) : Parcelable {

    /**
     * These flags are declared outside the constructor, so the data-class equals, hashCode and
     * copy ignore them.
     */
    var isHeader: Boolean = false
    var isStarred: Boolean = false

    val numberOfPermittedForms: Int
        get() = forms.size

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(description)
        dest.writeInt(if (isEnabled) 1 else 0)
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeInt(order)
        dest.writeStringList(forms)
    }

    class Creator : Parcelable.Creator<Engine> {

        override fun createFromParcel(source: Parcel): Engine {
            // Arguments follow the write order: description, enabled as a nonzero int, id, name,
            // order, forms.
            return Engine(
                    source.readString(), source.readInt() != 0, source.readLong(), source.readString(),
                    source.readInt(), source.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<Engine?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Engine> = Creator()
    }
}
