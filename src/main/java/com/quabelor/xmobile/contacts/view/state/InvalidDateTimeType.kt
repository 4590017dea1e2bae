/*
 * Lists the two invalid date-time cases: an end before the start, or an end time in the past.
 */
package com.quabelor.xmobile.contacts.view.state

sealed class InvalidDateTimeType {
    object EndDateBeforeStartDate : InvalidDateTimeType()
    object EndTimePast : InvalidDateTimeType()
}
