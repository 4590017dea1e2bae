/*
 * A handling options section of properties unwrapped from JSON PropertyWrapper items, with
 * visibility also taken from JSON; Section restores it from a parcel.
 */
package com.quabelor.xmobile.model.section

import android.os.Parcel

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.Section
import com.quabelor.xmobile.model.properties.Property
import com.quabelor.xmobile.model.properties.PropertyWrapper

@JsonIgnoreProperties(ignoreUnknown = true)
class HandlingOptionsSection : Section<Property> {

    @JsonCreator
    constructor(@JsonProperty("visible") visible: Boolean, @JsonProperty("sectionPropertyItems") sectionPropertyItems: List<PropertyWrapper>) : super(Type.HANDLING_OPTIONS) {
        // Wrappers with a null property are dropped, so items may be shorter than
        // sectionPropertyItems, and an empty list yields no items.
        val properties = ArrayList<Property>()
        for (item in sectionPropertyItems) {
            val property = item.property
            if (property != null) {
                properties.add(property)
            }
        }
        this.items = properties
        this.isVisible = visible
    }

    constructor(parcel: Parcel) : super(parcel, Type.HANDLING_OPTIONS, Property::class.java)
}
