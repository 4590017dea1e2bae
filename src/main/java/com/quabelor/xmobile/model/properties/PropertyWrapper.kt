package com.quabelor.xmobile.model.properties

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * This class represents a wrapper for an actual property.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PropertyWrapper(

        /**
         * the order to show the property in the property lists
         */
        @JsonProperty("order") val order: Int = 0,

        /**
         * whether the property is required or not
         */
        @JsonProperty("required") val isRequired: Boolean = false,

        /**
         * the current property object, or null if none was given
         */
        @JsonProperty("property") val property: Property? = null,

        /**
         * whether the property is visible in the properties list or not
         */
        @JsonProperty("visible") val visible: Boolean = false) : Parcelable {

    /**
     * Pushes the wrapper's required and visible flags onto the wrapped property so its own checks
     * see them. This runs for JSON and parcel construction alike, and it changes the Property
     * object passed in.
     */
    init {
        property?.isRequired = isRequired
        property?.isVisible = visible
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match createFromParcel: order, required, property, visible.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(order)
        parcel.writeInt((if (isRequired) 1 else 0))
        parcel.writeParcelable(property, flags)
        parcel.writeInt((if (visible) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PropertyWrapper> = object : Parcelable.Creator<PropertyWrapper> {
            override fun createFromParcel(input: Parcel): PropertyWrapper {

                // Booleans come back as ints; any non-zero value reads as true.
                return PropertyWrapper(
                        input.readInt(),
                        input.readInt() != 0,
                        input.readParcelable(PropertyWrapper::class.java.classLoader),
                        input.readInt() != 0)
            }

            override fun newArray(size: Int): Array<PropertyWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
}
