/*
 * Collects notification, response, source and device name through chained setters, each returning
 * the builder, and then build creates an XMResponseInput from them. Comment and callMeAt are not
 * settable here, so they stay null until set on the result.
 */
package com.quabelor.xmobile.model.xm

class XMResponseInputBuilder {

    private var notification: XMNotificationPointer? = null
    private var response: String? = null
    private var source: XMSourceType? = null
    private var deviceName: String? = null

    fun setNotification(notification: XMNotificationPointer?): XMResponseInputBuilder {
        this.notification = notification
        return this
    }

    fun setResponse(response: String?): XMResponseInputBuilder {
        this.response = response
        return this
    }

    fun setSource(source: XMSourceType?): XMResponseInputBuilder {
        this.source = source
        return this
    }

    fun setDeviceName(deviceName: String?): XMResponseInputBuilder {
        this.deviceName = deviceName
        return this
    }

    fun build(): XMResponseInput {
        // Named arguments skip the third positional parameter, comment, leaving comment and
        // callMeAt at their null defaults.
        return XMResponseInput(notification, response, source = source, deviceName = deviceName)
    }
}
