/*
 * Message types; safeValueOf, also used by Jackson as the JSON creator, returns unknown for any
 * name that valueOf rejects, with case matched exactly.
 */
package com.quabelor.xmobile.model.gcm

import com.fasterxml.jackson.annotation.JsonCreator

import kotlin.jvm.JvmStatic

enum class GcmMessageType {
    alert,
    oncall_reminder,
    unknown;
    companion object {
        @JsonCreator
        @JvmStatic
        fun safeValueOf(string: String): GcmMessageType = try {
            GcmMessageType.valueOf(string)
        } catch (e: IllegalArgumentException) {
            GcmMessageType.unknown
        }
    }
}
