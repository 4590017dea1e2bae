/*
 * Message priority levels, parsed leniently: parseOrUnknown maps null, or any name not matching a
 * constant exactly (such as lowercase "high"), to UNKNOWN instead of throwing. priorityValueOf is
 * an alias for it.
 */
package com.quabelor.xmobile.model.gcm

import kotlin.jvm.JvmStatic

enum class GcmMessagePriority {
    UNKNOWN,
    LOW,
    MEDIUM,
    HIGH;

    companion object {
        @JvmStatic
        fun priorityValueOf(name: String?): GcmMessagePriority = parseOrUnknown(name)

        @JvmStatic
        fun parseOrUnknown(s: String?): GcmMessagePriority {
            return if (s == null) {
                UNKNOWN
            } else {
                try {
                    GcmMessagePriority.valueOf(s)
                } catch (e: IllegalArgumentException) {
                    UNKNOWN
                }
            }
        }
    }
}
