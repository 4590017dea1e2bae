/*
 * Kinds of conference; XMConference defaults to BRIDGE and tests for EXTERNAL.
 */
package com.quabelor.xmobile.model.xm

enum class XMConferenceType {
    BRIDGE,
    EXTERNAL
}
