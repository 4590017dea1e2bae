/*
 * Contract for showing a member's temporary absences, starting either from a person or from a bare
 * member id, with optional group shift details.
 */
package com.quabelor.xmobile

import com.quabelor.xmobile.model.contact.GroupShiftOccurrenceDetails
import com.quabelor.xmobile.model.xm.XMPerson

interface TemporaryAbsenceClickedListener {

    fun showAbsenceForPerson(absent: XMPerson, groupShiftOccurrenceDetails: GroupShiftOccurrenceDetails?)

    fun showAbsencesForMember(
            memberId: String,
            groupShiftOccurrenceDetails: GroupShiftOccurrenceDetails?,
            shouldAddTransactionToBackStack: Boolean)
}
