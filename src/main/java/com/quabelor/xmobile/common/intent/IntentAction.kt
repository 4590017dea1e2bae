/*
 * Pairs each of two intent action strings with a local quabelor URI string, exposed as the
 * constant's properties.
 */
package com.quabelor.xmobile.common.intent

enum class IntentAction(val action: String, val uri: String) {
    VIEW_INBOX_ACTION("com.quabelor.xmobile.intent.action.viewInbox", "quabelor://local/inbox/details"),
    VIEW_MY_SCHEDULE_ACTION("com.quabelor.xmobile.intent.action.viewSchedule", "quabelor://local/schedule")
}
