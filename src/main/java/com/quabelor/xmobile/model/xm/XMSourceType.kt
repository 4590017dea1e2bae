package com.quabelor.xmobile.model.xm

/**
 * Where a response was sent from; the constant name is the value used in JSON and parcels.
 */
enum class XMSourceType {
    ANDROID
}
