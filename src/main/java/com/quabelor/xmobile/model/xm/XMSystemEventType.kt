package com.quabelor.xmobile.model.xm

/**
 * System event kinds; the constant names are the values valueOf and name use.
 */
enum class XMSystemEventType {
    DEVICE_VALIDATION,
    FORGOT_MY_PASSWORD,
    EPIC_NOTIFICATION,
    ON_CALL_START_SHIFT,
    SUPERVISOR_RESET,
    TEMP_REPLACEMENT,
    TEMP_REPLACEMENT_SUP,
    SYSTEM_MESSAGE
}
