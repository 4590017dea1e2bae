/*
 * Delivery states; ordinal follows declaration order, with PENDING as 0 and FAILED as 3.
 */
package com.quabelor.xmobile.model.xm

enum class XMDeliveryStatus {
    PENDING,
    DELIVERED,
    RESPONDED,
    FAILED
}
