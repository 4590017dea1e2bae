/*
 * Holds a property of type UNKNOWN that adds nothing to Property: the internal constructor sets
 * that type, the parcel constructor leaves all reading to Property, and CREATOR rebuilds one from
 * a parcel.
 */
package com.quabelor.xmobile.model.properties

import android.os.Parcel
import android.os.Parcelable

class UnknownProperty : Property {

    override val type = PropertyType.UNKNOWN

    internal constructor() : super(PropertyType.UNKNOWN)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnknownProperty> = object : Parcelable.Creator<UnknownProperty> {

            override fun createFromParcel(input: Parcel): UnknownProperty {
                return UnknownProperty(input)
            }

            override fun newArray(size: Int): Array<UnknownProperty?> {
                return arrayOfNulls(size)
            }
        }
    }
}
