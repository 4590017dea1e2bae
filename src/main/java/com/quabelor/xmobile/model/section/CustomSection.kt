/*
 * A section of user-defined properties unwrapped from JSON PropertyWrapper items, or rebuilt from
 * a parcel by Section.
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
class CustomSection : Section<Property> {

    @JsonCreator
    constructor(@JsonProperty("sectionPropertyItems") sectionPropertyItems: List<PropertyWrapper>) : super(Type.CUSTOM_SECTION) {
        // Wrappers whose property is null are skipped, so items can hold fewer entries than the
        // JSON list, and none at all for an empty list.
        val properties = ArrayList<Property>()
        for (item in sectionPropertyItems) {
            val property = item.property
            if (property != null) {
                properties.add(property)
            }
        }
        this.items = properties
        // No visibility comes from JSON; this constructor always sets the section visible.
        this.isVisible = true
    }

    constructor(parcel: Parcel) : super(parcel, Type.CUSTOM_SECTION, Property::class.java)
}
