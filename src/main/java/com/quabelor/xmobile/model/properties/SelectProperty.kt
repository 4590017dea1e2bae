package com.quabelor.xmobile.model.properties

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * This class represents select properties such as multi-select and single-select
 * properties. It is supposed to be found as the base class of MultiSelectProperty
 * and SingleSelectProperty
 */
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class SelectProperty : Property {

    constructor(type: PropertyType?) : super(type)
    internal constructor()

    /**
     * Possible values follow the Property fields, matching the order in writeToParcel.
     */
    constructor(parcel: Parcel) : super(parcel) {
        val valuesList = arrayListOf<String>()
        parcel.readStringList(valuesList)
        possibleValues = valuesList
    }

    /**
     * Defaults to an empty list when the JSON omits the key, so it is never null.
     */
    @JsonProperty("possibleListValues")
    var possibleValues: List<String> = emptyList()

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeStringList(possibleValues)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectProperty?> = object : Parcelable.Creator<SelectProperty?> {

            override fun createFromParcel(input: Parcel): SelectProperty? {

                // retrieving property type from the input stream will send it to
                // the correct constructor
                return try {
                    // The first string is taken as the type name. Null maps to UNKNOWN, which
                    // yields null. An unrecognised name makes valueOf throw, which is caught and
                    // also yields null.
                    when (PropertyType.valueOf(input?.readString() ?: PropertyType.UNKNOWN.name)) {

                        // The subclass constructor starts reading at the Property fields, after
                        // the type name.
                        PropertyType.LIST_TEXT_MULTI_SELECT -> MultiSelectProperty(input)

                        PropertyType.LIST_TEXT_SINGLE_SELECT -> SingleSelectProperty(input)

                        else -> null

                    }
                } catch (ignored: IllegalArgumentException) {
                    null
                }
            }

            override fun newArray(size: Int): Array<SelectProperty?> {
                return arrayOfNulls(size)
            }
        }
    }
}
