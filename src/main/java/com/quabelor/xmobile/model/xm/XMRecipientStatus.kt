/*
 * Lists the states a recipient or recipient reference can have.
 */
package com.quabelor.xmobile.model.xm

enum class XMRecipientStatus {
    ACTIVE, INACTIVE, INVALID
}
