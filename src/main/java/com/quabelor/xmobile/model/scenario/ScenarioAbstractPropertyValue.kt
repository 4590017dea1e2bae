/*
 * Base of the scenario property values, whose JSON subtype is chosen by the "propertyType" field.
 * For example, "propertyType": "NUMBER" yields a NumberPropertyValue, and each of the six names
 * maps to one subclass. Like this base, the boolean, number, list and hierarchy subclasses begin
 * their parcel with the int 1 and read it back through their own creators.
 */
package com.quabelor.xmobile.model.scenario

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * Model definition for ScenarioAbstractPropertyValue.
 */
@JsonSubTypes(
        value = [
            JsonSubTypes.Type(name = "BOOLEAN", value = BooleanPropertyValue::class),
            JsonSubTypes.Type(name = "LIST_TEXT_SINGLE_SELECT", value = ListTextSingleSelectPropertyValue::class),
            JsonSubTypes.Type(name = "NUMBER", value = NumberPropertyValue::class),
            JsonSubTypes.Type(name = "TEXT", value = TextPropertyValue::class),
            JsonSubTypes.Type(name = "HIERARCHY", value = HierarchyPropertyValue::class),
            JsonSubTypes.Type(name = "LIST_TEXT_MULTI_SELECT", value = ListTextMultiSelectPropertyValue::class)
        ]
)

/**
 * Unknown JSON fields are skipped rather than causing a failure, and this setting applies to the
 * subtypes read through this base.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "propertyType")
open class ScenarioAbstractPropertyValue : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The base holds no data, so only the presence marker is written. The creator turns a nonzero
     * marker into an empty instance and a zero marker into null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ScenarioAbstractPropertyValue?> = object : Parcelable.Creator<ScenarioAbstractPropertyValue?> {

            override fun createFromParcel(isParcel: Parcel): ScenarioAbstractPropertyValue? {
                // This always builds a plain base instance. Reading a subclass's parcel through
                // this creator therefore yields the base type and leaves the subclass's data
                // unread.
                return if (isParcel.readInt() != 0) ScenarioAbstractPropertyValue() else null
            }

            override fun newArray(size: Int): Array<ScenarioAbstractPropertyValue?> {
                return arrayOfNulls(size)
            }
        }
    }
}
