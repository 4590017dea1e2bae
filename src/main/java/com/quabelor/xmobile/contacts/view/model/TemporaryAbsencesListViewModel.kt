/*
 * Loads a member's temporary absences starting from the current time and folds them into
 * ContactTemporaryAbsence list entries. Records with the same start, end and replacement are
 * merged into one entry. Their group ids and names go into a TemporaryAbsenceGroup. The stream
 * emits Loading first, then Data, or Error on any failure, and is bridged to LiveData through a
 * buffering Flowable.
 */
package com.quabelor.xmobile.contacts.view.model

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.toLiveData
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.contacts.data.TemporaryAbsencesDataSource
import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.XMPersonReference
import com.quabelor.xmobile.model.xm.XMTemporaryReplacement
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListViewModel
import io.reactivex.BackpressureStrategy
import java.util.Date
import java.util.UUID

class TemporaryAbsencesListViewModel(
    private val dataSource: TemporaryAbsencesDataSource
) : SimpleMviListViewModel<ContactTemporaryAbsence>() {

    /**
     * Must be set before loadListItems is called. If it is null, IllegalStateException is thrown
     * synchronously instead of producing an Error state.
     */
    var memberId: String? = null

    /**
     * Date() is taken once, when loadListItems is called, not each time the stream emits.
     */
    override fun loadListItems(): LiveData<SimpleMviListPartialState<ContactTemporaryAbsence>> = dataSource.getTemporaryAbsences2(memberId ?: throw IllegalStateException("memberId is null"), Date())
            .map {
                // page.data: has TemporaryAbsence
                it.data.groupBy {
                    // Records that are not XMTemporaryReplacement get a null replacement. Such
                    // records group only by start and end.
                    val replacement: XMPersonReference? = (it as? XMTemporaryReplacement)?.replacement
                    Triple(it.start, it.end, replacement)
                }.map { entry ->

                    val mapUUIDDescription = mutableMapOf<UUID, String>()
                    // The group's id is used when present, otherwise the record's own id. Either
                    // way, a null id throws.
                    entry.value.forEach {
                        // Keyed by the group's id, as the details screen sends it back. A malformed id
                        // throws here, and the whole list ends in the Error state.
                        val uuid = UUID.fromString(it.group?.id ?: it.id)
                        // Only records with a non-empty group name add a map entry. Two records
                        // with the same group id keep only the later name.
                        it.group?.targetName?.let {group ->
                            if (uuid != null && group.isNotEmpty()) {
                                mapUUIDDescription[uuid] = group
                            }
                        }
                    }

                    //  the entry's id is taken from the absent member's id
                    val memberId = entry.value.first().member?.id
                    // A malformed member id is logged and gives a null entry id, unlike the group
                    // ids above. It does not fail the list.
                    val entryId: UUID? = try {
                        memberId?.let { UUID.fromString(it) }
                    } catch (e: IllegalArgumentException) {
                        Log.e(QuabeLorApplication_MembersInjector.getLogTag(ContactTemporaryAbsence.Companion), "Unable to parse UUID from: $memberId")
                        null
                    }
                    // Start and end must be non-null, or `!!` throws and the list ends in Error.
                    // The flag is true only when no group names were collected, for example when
                    // all records lack a group name.
                    ContactTemporaryAbsence(
                            entryId,
                            entry.key.first!!,
                            entry.key.second!!,
                            TemporaryAbsenceGroup(mapUUIDDescription, mapUUIDDescription.isEmpty()),
                            entry.key.third?.let {
                                // The replacement reference is copied field by field into a new
                                // XMPerson. With no replacement, the person is null.
                                XMPerson().apply {
                                    id = it.id
                                    targetName = it.targetName
                                    recipientType = it.recipientType
                                    status = it.status
                                    firstName = it.firstName
                                    lastName = it.lastName
                                }
                            },
                            entry.value
                    )
                }
            }
            .map<SimpleMviListPartialState<ContactTemporaryAbsence>> { SimpleMviListPartialState.Data(it) }
            .startWith(SimpleMviListPartialState.Loading())
            .onErrorReturn { t ->
                XLog.logDebugThrowable("TemporaryAbsencesListViewModel", "GET temporary absences failed", t)
                // This catches failures from any step above, including id parsing, so observers
                // see Loading followed by Error.
                SimpleMviListPartialState.Error(t)
            }
            .toFlowable(BackpressureStrategy.BUFFER)
            .toLiveData()
}
