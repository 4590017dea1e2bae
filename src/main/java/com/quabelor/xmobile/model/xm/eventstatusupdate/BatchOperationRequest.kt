/*
 * Expands the event IDs and one shared status into POST operations on /events. Jackson writes only
 * operations, because both inputs are ignored.
 */
package com.quabelor.xmobile.model.xm.eventstatusupdate

import com.fasterxml.jackson.annotation.JsonIgnore

data class BatchOperationRequest(
    @field:JsonIgnore
    val eventIds: List<String>,
    @field:JsonIgnore
    val status: String
) {
    var operations: List<EventStatusUpdate> = postEventStatus(eventIds, status)

    /**
     * Builds one operation per ID, in list order, so an empty list gives none.
     */
    private fun postEventStatus(eventIds: List<String>, status: String) = eventIds.map { eventId ->
        EventStatusUpdate(
            "POST", "/events", "{\"id\":\"$eventId\",\"status\":\"${status}\"}"
        )
    }
}
