/*
 * Boolean property with no fields of its own: it tags the base with BOOLEAN, and its CREATOR
 * rebuilds instances through the base parcel constructor, which reads the shared fields in the
 * order they were written.
 */
package com.quabelor.xmobile.model.properties

import android.os.Parcel
import android.os.Parcelable

class BooleanProperty : Property {

    constructor() : super(PropertyType.BOOLEAN)

    override val type = PropertyType.BOOLEAN
    override fun describeContents() = 0

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BooleanProperty> = object : Parcelable.Creator<BooleanProperty> {
            override fun createFromParcel(parcel: Parcel): BooleanProperty {
                return BooleanProperty(parcel)
            }

            override fun newArray(size: Int): Array<BooleanProperty?> {
                return arrayOfNulls(size)
            }
        }
    }
}
