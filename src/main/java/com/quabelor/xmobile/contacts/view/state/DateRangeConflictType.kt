/*
 * Tells a date-range conflict with one group, whose name may be null, from a conflict with several
 * groups.
 */
package com.quabelor.xmobile.contacts.view.state

sealed class DateRangeConflictType {
    data class OverlapOneGroup(val groupName: String?) : DateRangeConflictType()
    object OverlapMoreThanOneGroup : DateRangeConflictType()
}
