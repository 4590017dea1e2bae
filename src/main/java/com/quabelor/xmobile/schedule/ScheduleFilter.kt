/*
 * Lists the schedule filter choices, each pairing a name string with a title string resource.
 */
package com.quabelor.xmobile.schedule

import com.quabelor.xmobile.R

enum class ScheduleFilter(val filterName: String, val filterTitle: Int) {
    ALL("all", R.string.schedule_all),
    PRIMARY("primary", R.string.schedule_primary_title),
    SECONDARY("secondary", R.string.schedule_secondary_title);

    companion object
}
