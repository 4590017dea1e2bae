/*
 * Priority levels in ascending order, so ordinal runs from LOW as 0 to HIGH as 2.
 */
package com.quabelor.xmobile.model.xm

enum class XMEventPriority {
    LOW,
    MEDIUM,
    HIGH
}
