/*
 * Turns intents from a temporary-absence detail screen into streams of partial states for an
 * Rx-based MVI view model. Each intent type has its own branch in processIntent. Branches that
 * call a data source first emit Loading, then end in either a result state or an Error that wraps
 * a TemporaryAbsenceValidation in an EventState. Save runs local checks in a fixed order and
 * reaches the data source only when all of them pass; it then maps server rejections back to the
 * same validation types. Whether a replacement is required is read from the current account's
 * organization config each time it is needed.
 */
package com.quabelor.xmobile.contacts.view.model

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.contacts.data.PeopleDataSource
import com.quabelor.xmobile.contacts.data.TemporaryAbsencesDataSource
import com.quabelor.xmobile.contacts.view.intent.TemporaryAbsenceDetailsIntent
import com.quabelor.xmobile.contacts.view.state.AttemptedAction
import com.quabelor.xmobile.contacts.view.state.DateRangeConflictType
import com.quabelor.xmobile.contacts.view.state.InvalidDateTimeType
import com.quabelor.xmobile.contacts.view.state.TemporaryAbsenceDetailsPartialState
import com.quabelor.xmobile.contacts.view.state.TemporaryAbsenceDetailsState
import com.quabelor.xmobile.contacts.view.state.TemporaryAbsenceValidation
import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence
import com.quabelor.xmobile.model.xm.absences.TemporaryAbsenceRequest
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager

import io.reactivex.Observable

import retrofit2.HttpException

import java.util.Calendar
import java.util.Date
import java.util.UUID

/**
 * Holds no mutable state of its own beyond initialState. Each intent is handled independently from
 * the absence object the intent carries, so the view layer must send the latest edited absence
 * with Save and Delete.
 */
class TemporaryAbsenceDetailsViewModel(
    private val sharedPreferencesManager: XSharedPreferencesManager,
    private val temporaryAbsencesDataSource: TemporaryAbsencesDataSource,
    private val peopleDataSource: PeopleDataSource,
) : RxMviViewModel() {

    /**
     * Assigned once in init because its value depends on the injected preferences manager.
     */
    override val initialState: MviState

    init {
        // The starting absence is for the current account's user, with start and end both set to
        // the moment of construction. It is replaced as soon as a Load or New partial state
        // arrives.
        val currentUserUUID = sharedPreferencesManager.getCurrentAccount()?.userUUID
        initialState =
            TemporaryAbsenceDetailsState(
                data = ContactTemporaryAbsence(
                    UUID.fromString(currentUserUUID),
                    startDate = Date(),
                    endDate = Date()
                )
            )
    }

    /**
     * Every intent must be a TemporaryAbsenceDetailsIntent. The cast throws ClassCastException for
     * any other MviIntent, and that happens before any Observable is built.
     */
    override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
        intent as TemporaryAbsenceDetailsIntent
        return when (intent) {
            is TemporaryAbsenceDetailsIntent.LoadExisting -> {
                // An existing absence is shown as-is, with isNewMode false. Only the replacement
                // flag is computed here.
                Observable.just(
                    TemporaryAbsenceDetailsPartialState.Load(
                        temporaryAbsence = intent.temporaryAbsence,
                        isNewMode = false,
                        isReplacementRequired = isReplacementRequired()
                    )
                )
            }
            is TemporaryAbsenceDetailsIntent.New -> {
                // A plain new absence starts now and ends at the next midnight. For example, an
                // intent handled at 14:30 gives an end of 00:00:00.000 on the following day,
                // because the calendar is moved forward one day and then every time field below
                // the hour is cleared.
                val calendar = Calendar.getInstance()
                val person = intent.personUuidToReplace
                val startDate = calendar.time
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)

                val endDate = calendar.time
                val temporaryAbsence = ContactTemporaryAbsence(
                    person,
                    startDate = startDate,
                    endDate = endDate
                )

                Observable.just(
                    TemporaryAbsenceDetailsPartialState.New(
                        temporaryAbsence = temporaryAbsence,
                        isNewMode = true,
                        isReplacementRequired = isReplacementRequired()
                    )
                )
            }
            is TemporaryAbsenceDetailsIntent.NewFromGroupShiftDetails -> {
                // Prefills a new absence from a group shift. It also tries to preselect the
                // shift's group, but only when the person is actually a member of that group.
                val replaceGroupUuid: UUID
                val groupShift = intent.groupShift
                val temporaryAbsence =
                    ContactTemporaryAbsence(
                        intent.personUuidToReplace
                    ).apply {
                        // Missing shift times fall back to the current time. The calendar still
                        // holds "now" when the end fallback runs, so a missing end becomes one
                        // hour after the current time, whatever the start is.
                        val startDate: Date? = groupShift.startDate
                        val calendar = Calendar.getInstance()

                        if (startDate != null) {
                            this.startDate = startDate
                        } else {
                            this.startDate = calendar.time
                        }

                        val endDate: Date? = groupShift.endDate
                        if (endDate != null) {
                            this.endDate = endDate
                        } else {
                            calendar.add(Calendar.HOUR, 1)
                            this.endDate = calendar.time
                        }
                    }

                replaceGroupUuid =
                    try {
                        // When the shift's group id is not a valid UUID, the non-local return
                        // exits processIntent directly. The absence is emitted without any
                        // preselected group and without a Loading state first.
                        UUID.fromString(groupShift.groupId)
                    } catch (e: IllegalArgumentException) {
                        XLog.logError(QuabeLorApplication_MembersInjector.logTag(this), "Error parsing " +"UUID: " +groupShift.groupId)
                        return Observable.just(
                            TemporaryAbsenceDetailsPartialState.New(
                                temporaryAbsence = temporaryAbsence,
                                isNewMode = true,
                                isReplacementRequired = isReplacementRequired()
                            )
                        )
                    }

                val personUuid = intent.personUuidToReplace.toString()

                // The person's group memberships are fetched so the shift's group is only
                // preselected when the person belongs to it.
                peopleDataSource.getGroups2(personUuid)
                    .map<TemporaryAbsenceDetailsPartialState> {
                        // Matching compares string ids, so the parsed UUID is turned back into its
                        // canonical lowercase form. A membership id in another letter case would
                        // not match.
                        it.memberShip.firstOrNull { membership ->
                            return@firstOrNull membership.group.id == replaceGroupUuid.toString()
                        }?.let {
                            // Exactly one group is preselected and allGroupsSelected is false. If
                            // no membership matches, groups keep whatever ContactTemporaryAbsence
                            // gives by default.
                            temporaryAbsence.groups =
                                TemporaryAbsenceGroup(mapOf(replaceGroupUuid to groupShift.groupName), false)
                        }

                        TemporaryAbsenceDetailsPartialState.New(
                            temporaryAbsence = temporaryAbsence,
                            isNewMode = true,
                            isReplacementRequired = isReplacementRequired()
                        )
                    }
                    .onErrorReturn {
                        // A failed membership lookup is logged but still produces a usable New
                        // state. The absence keeps the shift's dates and has no preselected group.
                        XLog.logError(
                            QuabeLorApplication_MembersInjector.logTag(this),
                            "Error creating new temporary absence from group: " +replaceGroupUuid +", person: " +intent.personUuidToReplace
                        )
                        TemporaryAbsenceDetailsPartialState.New(
                            temporaryAbsence = temporaryAbsence,
                            isNewMode = true,
                            isReplacementRequired = isReplacementRequired()
                        )
                    }.startWith(TemporaryAbsenceDetailsPartialState.Loading)
            }
            is TemporaryAbsenceDetailsIntent.UserInteraction -> {
                // Edits are echoed back unchanged so the reducer can store the latest form
                // contents; nothing is validated here.
                Observable.just(
                    TemporaryAbsenceDetailsPartialState.UserInteraction(
                        temporaryAbsence = intent.temporaryAbsence
                    )
                )
            }
            is TemporaryAbsenceDetailsIntent.Save -> {
                // Checks run in order: dates, then groups, then replacement. The first failure is
                // returned, so at most one validation error reaches the UI per Save.
                intent.temporaryAbsence.run {
                    val temporaryAbsenceValidation = when {
                        // A start equal to the end passes this check; only a strictly later start
                        // is rejected.
                        startDate > endDate ->
                            TemporaryAbsenceValidation.InvalidDateTime(
                                InvalidDateTimeType.EndDateBeforeStartDate
                            )
                        // Evaluated only when the range itself is ordered. An end of 09:00 checked
                        // at 10:00 yields EndTimePast even if the start is valid.
                        Calendar.getInstance().time > endDate ->
                            TemporaryAbsenceValidation.InvalidDateTime(
                                InvalidDateTimeType.EndTimePast
                            )
                        else -> TemporaryAbsenceValidation.Valid
                    }

                    if (temporaryAbsenceValidation != TemporaryAbsenceValidation.Valid) {
                        return@run temporaryAbsenceValidation
                    }

                    when {
                        // Group selection is invalid only when no specific group is chosen and
                        // "all groups" is also off.
                        groups.groupMap.isEmpty() && !groups.allGroupsSelected ->
                            TemporaryAbsenceValidation.InvalidGroup
                        else -> TemporaryAbsenceValidation.Valid
                    }.also { groupValidation ->
                        if (groupValidation != TemporaryAbsenceValidation.Valid) {
                            return@run groupValidation
                        }
                    }

                    return@run when {
                        // The organization setting is read again at save time, so a change in the
                        // account config since loading takes effect here.
                        isReplacementRequired() && replacementPerson == null ->
                            TemporaryAbsenceValidation.InvalidReplacementRequired
                        else -> TemporaryAbsenceValidation.Valid
                    }
                }.let { temporaryAbsenceValidation ->
                    if (temporaryAbsenceValidation != TemporaryAbsenceValidation.Valid) {
                        // Local validation failures emit a single Error with no Loading state and
                        // no network call.
                        Observable.just(
                            TemporaryAbsenceDetailsPartialState.Error(
                                intent.temporaryAbsence,
                                EventState(temporaryAbsenceValidation)
                            )
                        )
                    } else {
                        // "All groups" becomes one request with a null groupId. Otherwise there is
                        // one request per selected group with identical dates, member and
                        // replacement. For example, three selected groups produce three requests.
                        val temporaryAbsenceRequest = intent.temporaryAbsence.run {
                            val requests = mutableListOf<TemporaryAbsenceRequest>()
                            if (groups?.allGroupsSelected == true) {
                                requests.add(
                                    TemporaryAbsenceRequest(
                                        startDate = startDate,
                                        endDate = endDate,
                                        memberId = personToReplace.toString(),
                                        groupId = null,
                                        replacementId = replacementPerson?.id
                                    )
                                )
                            } else {
                                groups?.groupMap?.keys?.forEach { groupUuid ->
                                    requests.add(
                                        TemporaryAbsenceRequest(
                                            startDate = startDate,
                                            endDate = endDate,
                                            groupId = groupUuid.toString(),
                                            memberId = personToReplace.toString(),
                                            replacementId = replacementPerson?.id
                                        )
                                    )
                                }
                            }
                            return@run requests
                        }

                        // All requests go out in one patch call. Any success emission becomes
                        // PersistenceComplete for the absence as submitted.
                        temporaryAbsencesDataSource.patchTemporaryAbsences(
                            temporaryAbsenceRequest.toList()
                        ).map<TemporaryAbsenceDetailsPartialState> {
                            TemporaryAbsenceDetailsPartialState.PersistenceComplete(
                                temporaryAbsence = intent.temporaryAbsence
                            )
                        }.onErrorReturn { e ->
                            XLog.logErrorThrowable(
                                QuabeLorApplication_MembersInjector.logTag(this),
                                "Failed to save temporary absence",
                                e
                            )
                            // Only HTTP errors are inspected. The error body is read once into
                            // errorMessage and then reused for every substring check below.
                            if (e is HttpException) {
                                val errorMessage = e.response()?.errorBody()?.string()

                                // A 409 is either an overlapping absence or an unavailable replacement.
                                when {
                                    // For a 409, an overlap message selects the overlap case. Any
                                    // other 409 body, including a missing one, is reported as the
                                    // replacement being unavailable.
                                    e.code() == 409 -> {
                                        when {
                                            errorMessage?.contains("validation.temporary_absence.overlaps")
                                                ?: false -> {
                                                // The overlap message cannot say which group
                                                // conflicted unless exactly one specific group was
                                                // sent. So "all groups", or more than one group,
                                                // uses the multi-group variant.
                                                if (intent.temporaryAbsence.groups
                                                        .allGroupsSelected || intent.temporaryAbsence.groups
                                                        .groupMap.size > 1
                                                ) {
                                                    TemporaryAbsenceValidation.InvalidDateRangeConflict(
                                                        DateRangeConflictType.OverlapMoreThanOneGroup
                                                    )
                                                } else {
                                                    // With a single selected group its display name is
                                                    // passed along. The name is null if the map happens
                                                    // to be empty.
                                                    TemporaryAbsenceValidation.InvalidDateRangeConflict(
                                                        DateRangeConflictType.OverlapOneGroup(
                                                            groupName = intent.temporaryAbsence.groups.groupMap.values.firstOrNull()
                                                        )
                                                    )
                                                }
                                            }
                                            else ->
                                                TemporaryAbsenceValidation.InvalidReplacementNotAvailable(
                                                    firstName = intent.temporaryAbsence.replacementPerson?.firstName,
                                                    lastName = intent.temporaryAbsence.replacementPerson?.lastName
                                                )
                                        }
                                    }
                                    // Reached only for non-409 HTTP errors whose body names an end
                                    // time in the past. The result matches the local EndTimePast
                                    // check.
                                    errorMessage?.contains("validation.temporary_absence.end_in_past")
                                        ?: false -> {
                                        TemporaryAbsenceValidation.InvalidDateTime(
                                            invalidType = InvalidDateTimeType.EndTimePast
                                        )
                                    }
                                    else -> {
                                        // Any other HTTP failure is reported generically, tagged
                                        // as a Save attempt, with the exception attached.
                                        TemporaryAbsenceValidation.InvalidGenericError(
                                            action = AttemptedAction.Save,
                                            error = e
                                        )
                                    }
                                }
                            } else {
                                // Non-HTTP failures, such as network or parsing errors, also end
                                // as a generic Save error.
                                TemporaryAbsenceValidation.InvalidGenericError(
                                    action = AttemptedAction.Save,
                                    error = e
                                )
                            }.let { temporaryAbsenceValidation ->
                                TemporaryAbsenceDetailsPartialState.Error(
                                    temporaryAbsence = intent.temporaryAbsence,
                                    event = EventState(temporaryAbsenceValidation)
                                )
                            }
                        }.startWith(TemporaryAbsenceDetailsPartialState.Loading)
                    }
                }
            }
            is TemporaryAbsenceDetailsIntent.Delete -> {
                // One delete call is built per underlying absence record. Records whose id is null
                // are skipped.
                val temporaryAbsence = intent.temporaryAbsence
                val deleteTemporaryAbsences = mutableListOf<Observable<out Unit>>()
                temporaryAbsence.xmAbsences.forEach { xmAbsence ->
                    xmAbsence.id?.let { id ->
                        deleteTemporaryAbsences.add(
                            temporaryAbsencesDataSource.deleteTemporaryAbsence2(id)
                        )
                    }
                }

                // zip waits until every delete call has emitted before the single Unit passes
                // through. If any one delete errors, the whole result becomes the Error state
                // below.
                Observable.zip(deleteTemporaryAbsences) {
                    Unit
                }.map<TemporaryAbsenceDetailsPartialState> {
                    TemporaryAbsenceDetailsPartialState.PersistenceComplete(
                        temporaryAbsence = temporaryAbsence
                    )
                }.onErrorReturn { e ->
                    XLog.logErrorThrowable(QuabeLorApplication_MembersInjector.logTag(this), "Failed to delete Temporary Absence", e)
                    // Delete failures are not inspected further. Every error, HTTP or not, becomes
                    // a generic error tagged with the Delete action.
                    val temporaryAbsenceValidation =
                        TemporaryAbsenceValidation.InvalidGenericError(
                            action = AttemptedAction.Delete,
                            error = e
                        )
                    TemporaryAbsenceDetailsPartialState.Error(
                        temporaryAbsence = temporaryAbsence,
                        event = EventState(temporaryAbsenceValidation)
                    )
                }.startWith(TemporaryAbsenceDetailsPartialState.Loading)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Fallback for errors escaping processIntent. No absence is known at this point, so the Error
     * state carries null and an Unknown action.
     */
    override fun handleError(throwable: Throwable): MviPartialState<*> {
        val temporaryAbsenceValidation = TemporaryAbsenceValidation.InvalidGenericError(
            action = AttemptedAction.Unknown,
            error = throwable
        )
        return TemporaryAbsenceDetailsPartialState.Error(
            temporaryAbsence = null,
            event = EventState(temporaryAbsenceValidation)
        )
    }

    /**
     * Returns false when there is no current account or no organization config. Otherwise it
     * returns the organization's isRequireTemporaryReplacement flag.
     */
    private fun isReplacementRequired(): Boolean {
        sharedPreferencesManager.getCurrentAccount()?.let { account ->
            return account.organizationConfig?.isRequireTemporaryReplacement ?: false
        } ?: return false
    }
}
