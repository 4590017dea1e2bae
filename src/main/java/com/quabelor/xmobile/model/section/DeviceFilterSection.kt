/*
 * A section whose only JSON input is its visibility; Section rebuilds it from a parcel.
 */
package com.quabelor.xmobile.model.section

import android.os.Parcel

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.DeviceFilter
import com.quabelor.xmobile.model.Section

@JsonIgnoreProperties(ignoreUnknown = true)
class DeviceFilterSection : Section<DeviceFilter> {

    @JsonCreator
    constructor(@JsonProperty("visible") visible: Boolean) : super(Type.DEVICE_FILTER) {
        // From JSON, items are one fresh DeviceFilter made with its no-argument constructor,
        // because the JSON carries no filter data.
        this.items = listOf(DeviceFilter())
        this.isVisible = visible
    }

    constructor(parcel: Parcel) : super(parcel, Type.DEVICE_FILTER, DeviceFilter::class.java)
}
