package com.quabelor.xmobile.model.xm

import com.fasterxml.jackson.annotation.JsonCreator

/**
 * System event kinds; the constant names are the values valueOf and name use. A value the app does
 * not know reads as UNKNOWN.
 */
enum class XMSystemEventType {
    FORGOT_PASSWORD,
    DEVICE_NOTIFICATION,
    REQUEST_TEMPORARY_REPLACEMENT,
    ACCEPT_TEMPORARY_REPLACEMENT,
    DEVICE_VALIDATION,
    ON_CALL_REMINDER,
    DIRECT_CALL,
    UNKNOWN;

    companion object {
        @JvmStatic
        @JsonCreator
        fun safeValueOf(string: String) : XMSystemEventType {
            return try {
                valueOf(string)
            } catch (e: IllegalArgumentException) {
                UNKNOWN
            }
        }
    }
}
