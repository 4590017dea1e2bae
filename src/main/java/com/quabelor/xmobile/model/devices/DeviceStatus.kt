/*
 * Lists the device states, each carrying an active flag, and converts them to and from JSON by
 * constant name.
 */
package com.quabelor.xmobile.model.devices

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class DeviceStatus(val isActive: Boolean) {
    ACTIVE(true),
    INACTIVE(false);

    val jsonName: String
        @JsonValue
        get() = name

    companion object {

        @JsonCreator
        @JvmStatic
        fun newInstance(name: String?): DeviceStatus {
            // Null yields ACTIVE; other input is upper-cased first, so "inactive" gives INACTIVE,
            // while an unknown name makes valueOf throw.
            return if (name == null) ACTIVE else DeviceStatus.valueOf(name.uppercase())
        }
    }
}
