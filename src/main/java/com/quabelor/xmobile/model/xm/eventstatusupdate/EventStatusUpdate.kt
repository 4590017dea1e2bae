/*
 * Holds one batched HTTP call: its method, target URI and raw JSON body text.
 */
package com.quabelor.xmobile.model.xm.eventstatusupdate

data class EventStatusUpdate(
    var method: String,
    var uri: String,
    var body: String
)
