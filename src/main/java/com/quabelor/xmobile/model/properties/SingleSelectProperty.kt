/*
 * Models a select property whose type is fixed to LIST_TEXT_SINGLE_SELECT, both when built by the
 * no-argument constructor and when restored through SelectProperty's parcel constructor, which
 * also reads the possible values.
 */
package com.quabelor.xmobile.model.properties

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * This class represents a single select property such as drop downs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SingleSelectProperty : SelectProperty {

    override val type = PropertyType.LIST_TEXT_SINGLE_SELECT

    constructor() : super(PropertyType.LIST_TEXT_SINGLE_SELECT)

    constructor(parcel: Parcel) : super(parcel)

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleSelectProperty> = object : Parcelable.Creator<SingleSelectProperty> {

            // Passes the parcel straight to the constructor, whereas SelectProperty.CREATOR first
            // reads a type name to choose the subclass.
            override fun createFromParcel(input: Parcel): SingleSelectProperty {
                return SingleSelectProperty(input)
            }

            override fun newArray(size: Int): Array<SingleSelectProperty?> {
                return arrayOfNulls(size)
            }
        }
    }
}
