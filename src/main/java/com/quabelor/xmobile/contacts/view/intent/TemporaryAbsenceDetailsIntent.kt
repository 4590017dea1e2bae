/*
 * Lists the intents that drive the temporary-absence details flow. Editing, saving, deleting and
 * loading each carry the absence itself, while both New cases carry the UUID of the person to
 * replace. The second of those also carries a group shift occurrence.
 */
package com.quabelor.xmobile.contacts.view.intent

import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence
import com.quabelor.xmobile.model.contact.GroupShiftOccurrenceDetails
import com.quabelor.xmobile.mvi.intent.MviIntent
import java.util.UUID

/**
 * Because the class is sealed, a when over these six cases is exhaustive without an else branch.
 */
sealed class TemporaryAbsenceDetailsIntent : MviIntent
{
    data class UserInteraction(val temporaryAbsence: ContactTemporaryAbsence) : TemporaryAbsenceDetailsIntent()
    data class Save(val temporaryAbsence: ContactTemporaryAbsence) : TemporaryAbsenceDetailsIntent()
    data class Delete(val temporaryAbsence: ContactTemporaryAbsence) : TemporaryAbsenceDetailsIntent()
    data class LoadExisting(val temporaryAbsence: ContactTemporaryAbsence) : TemporaryAbsenceDetailsIntent()
    data class New(val personUuidToReplace: UUID) : TemporaryAbsenceDetailsIntent()
    data class NewFromGroupShiftDetails(val personUuidToReplace: UUID, val groupShift: GroupShiftOccurrenceDetails) : TemporaryAbsenceDetailsIntent()
}
