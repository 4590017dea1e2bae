/*
 * Multi-select text list property: it passes LIST_TEXT_MULTI_SELECT up to SelectProperty and adds
 * no fields, so its CREATOR restores it entirely through the inherited parcel constructor and JSON
 * ignores unknown keys.
 */
package com.quabelor.xmobile.model.properties

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class MultiSelectProperty : SelectProperty {

    constructor() : super(PropertyType.LIST_TEXT_MULTI_SELECT)

    override val type = PropertyType.LIST_TEXT_MULTI_SELECT

    override fun describeContents() = 0

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MultiSelectProperty> = object : Parcelable.Creator<MultiSelectProperty> {
            override fun createFromParcel(parcel: Parcel) = MultiSelectProperty(parcel)
            override fun newArray(size: Int): Array<MultiSelectProperty?> = arrayOfNulls(size)
        }
    }
}
