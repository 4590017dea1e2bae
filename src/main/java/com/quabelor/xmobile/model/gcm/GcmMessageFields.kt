/*
 * Bundle key names; GcmMessage.parseBundle looks up extras by a constant's name, so renaming a
 * constant changes the key.
 */
package com.quabelor.xmobile.model.gcm

enum class GcmMessageFields {
    title,
    body,
    collapse_key,
    event_id,
    accountId,
    notification_id,
    notification_type,
    priority,
    date_received,
    start_time_value,
    end_time_value,
    user_responses
}
