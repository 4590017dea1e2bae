/*
 * Holds a parcelable temporary absence for a contact: the person replaced, date range, affected
 * groups, replacement and existing absences.
 */
package com.quabelor.xmobile.model.contact

import android.os.Parcelable

import com.quabelor.xmobile.contacts.view.model.TemporaryAbsenceGroup
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.XMTemporaryAbsence

import java.util.Date
import java.util.UUID

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ContactTemporaryAbsence(
        var personToReplace: UUID?,
        var startDate: Date = Date(),
        var endDate: Date = Date(),
        var groups: TemporaryAbsenceGroup = TemporaryAbsenceGroup(allGroupsSelected = true),
        var replacementPerson: XMPerson? = null,
        var xmAbsences: List<XMTemporaryAbsence> = listOf()
) : Parcelable {

    companion object

}
