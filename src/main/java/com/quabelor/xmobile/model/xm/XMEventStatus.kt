/*
 * Maps status names to enum constants, so an unrecognised name becomes UNKNOWN instead of an
 * error.
 */
package com.quabelor.xmobile.model.xm

import com.fasterxml.jackson.annotation.JsonCreator

enum class XMEventStatus { ACTIVE, SUSPENDED, TERMINATED, SUPPRESSED, UNKNOWN;

    companion object {
        @JvmStatic
        @JsonCreator
        fun safeValueOf(string: String) : XMEventStatus {
            return try {
                valueOf(string)
            } catch (e: IllegalArgumentException) {
                UNKNOWN
            }
        }
    }
}
