/*
 * Password variant of the text property: it passes PASSWORD to the text property base and adds no
 * fields, leaving its parcel and JSON contents to that base.
 */
package com.quabelor.xmobile.model.properties

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class PasswordProperty : TextProperty {

    constructor() : super(PropertyType.PASSWORD)

    override val type = PropertyType.PASSWORD

    override fun describeContents() = 0

    constructor(parcel: Parcel) : super(parcel)


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PasswordProperty> = object : Parcelable.Creator<PasswordProperty> {
            override fun createFromParcel(parcel: Parcel): PasswordProperty? {
                // Reads one leading string that must name a PropertyType constant; an unknown name
                // makes valueOf throw and yields null, and the rest is read after that string.
                try {
                    val name = parcel.readString()!!
                    PropertyType.valueOf(name)
                } catch (e: IllegalArgumentException) {
                    return null
                }
                return PasswordProperty(parcel)
            }

            override fun newArray(size: Int): Array<PasswordProperty?> {
                return arrayOfNulls(size)
            }
        }
    }
}
