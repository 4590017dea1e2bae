/*
 * Turns group timeline intents into streams of partial states for an MVI screen. A load or refresh
 * fetches on-call entries for one group, optionally narrowed to a shift and a date window. Clicks
 * on groups, users, replacement users and devices become navigation, messaging, clipboard or no-op
 * states. Screen context lives in the public fields: the caller sets them before loading, and each
 * load that returns entries overwrites the group id, name and shift id from the first entry. Later
 * click handling reads that context, and loads also keep a starred group's stored name in step
 * with the server.
 */
package com.quabelor.xmobile.grouptimeline.view.model

import android.text.TextUtils
import com.quabelor.xmobile.GroupMemberClickedListener
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.grouptimeline.data.GroupTimelineDataSource
import com.quabelor.xmobile.grouptimeline.view.intent.GroupTimelineIntent
import com.quabelor.xmobile.grouptimeline.view.intent.GroupTimelineIntent.DeviceClicked
import com.quabelor.xmobile.grouptimeline.view.intent.GroupTimelineIntent.DeviceLongClicked
import com.quabelor.xmobile.grouptimeline.view.intent.GroupTimelineIntent.DynamicTeamClicked
import com.quabelor.xmobile.grouptimeline.view.intent.GroupTimelineIntent.GroupClicked
import com.quabelor.xmobile.grouptimeline.view.intent.GroupTimelineIntent.Load
import com.quabelor.xmobile.grouptimeline.view.intent.GroupTimelineIntent.Redraw
import com.quabelor.xmobile.grouptimeline.view.intent.GroupTimelineIntent.Refresh
import com.quabelor.xmobile.grouptimeline.view.intent.GroupTimelineIntent.ReplacementUserClicked
import com.quabelor.xmobile.grouptimeline.view.intent.GroupTimelineIntent.UserClicked
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.CopyDeviceDetailsToClipboard
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.Data
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.Error
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.Loading
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.NavigateToContactDetails
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.NavigateToGroupDetails
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.NoOperation
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.SendEmail
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.SendPhone
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.ShowCannotReplaceSelfMessage
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.ShowDynamicTeamNotSupportedMessage
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.ShowInactiveDeviceMessage
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.ShowInactiveGroupMessage
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelinePartialState.ShowInactiveUserMessage
import com.quabelor.xmobile.grouptimeline.view.state.GroupTimelineState
import com.quabelor.xmobile.model.StarredGroup
import com.quabelor.xmobile.model.devices.DeviceType.EMAIL
import com.quabelor.xmobile.model.devices.DeviceType.TEXT_PHONE
import com.quabelor.xmobile.model.devices.DeviceType.VOICE
import com.quabelor.xmobile.model.devices.DeviceType.VOICE_IVR
import com.quabelor.xmobile.model.groups.GroupMemberDevice
import com.quabelor.xmobile.model.xm.XMGroupReference
import com.quabelor.xmobile.model.xm.XMRecipientStatus
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account
import io.reactivex.Observable
import java.util.Date

class GroupTimelineViewModel(
        private val groupTimelineDataSource: GroupTimelineDataSource,
        private val sharedPreferencesManager: XSharedPreferencesManager
) : RxMviViewModel() {
    /**
     * The empty state the MVI base starts from; the partial states emitted below are applied on
     * top of it.
     */
    override val initialState: MviState = GroupTimelineState()

    /**
     * Group whose timeline is loaded; it stays an empty string until the caller sets it or a load
     * copies the id of the first returned entry's group.
     */
    var groupId: String = ""
    /**
     * Last known group name: null until set, refreshed by each load with entries, and passed on in
     * Data and navigation states.
     */
    var groupTargetName: String? = null

    /**
     * Shift filter given as a shift id or a shift name; after a load it holds the matching entry's
     * shift id, or null if that entry had no shift.
     */
    var shiftId: String? = null
    var fromDate: Date? = null
    var toDate: Date? = null

    /**
     * When non-null, user clicks are handed to memberClickedListener instead of opening contact
     * details, and a click on this same user shows a message instead.
     */
    var excludeUserId: String? = null

    var account: Account? = null
    var memberClickedListener: GroupMemberClickedListener? = null

    companion object {
        private const val TAG = "TemporaryAbsencesListViewModel"

        /**
         * @return true if the group has an id and is in the starred groups list, found by id, as
         * a renamed group's entry still holds its old name
         */
        fun isGroupStarred(model: GroupTimelineViewModel, group: XMGroupReference): Boolean {
            return if (TextUtils.isEmpty(group.id))
                false
            else
                model.sharedPreferencesManager.getStarredGroups()
                        .any { it.groupId == group.id }
        }

        /**
         * Stores the group's current name when it differs from the known one.
         */
        fun updateStoredGroup(model: GroupTimelineViewModel, group: XMGroupReference) {
            // TextUtils.equals treats two nulls as equal, so a null stored name with a null server
            // name causes no write.
            if (!TextUtils.equals(model.groupTargetName, group.targetName)) {
                // Arguments go as new name first, then the id that locates the starred entry.
                model.sharedPreferencesManager.updateStarredGroup(group.targetName, group.id)
            }
        }
    }

    override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
        // The cast throws ClassCastException for any intent that is not a GroupTimelineIntent.
        return when (val groupTimelineIntent = intent as GroupTimelineIntent) {
            is Load, Refresh -> {
                // start no earlier than now when the requested start date is in the past
                var from: Date? = Date()
                // Example: fromDate null stays null and leaves the start open; yesterday becomes
                // now; tomorrow stays tomorrow.
                from = if (fromDate == null) null else if (fromDate!!.before(from)) from else fromDate

                groupTimelineDataSource.getOnCall(groupId, shiftId, from, toDate)
                        .map { onCallList ->
                            onCallList.data.filter {
                                // With a shift set, keep entries whose shift id or shift name
                                // equals it, so "Night" matches either form. Without one, every
                                // entry passes.
                                if (shiftId != null) {
                                    it.shift?.id == shiftId || it.shift?.name == shiftId
                                } else {
                                    true
                                }
                            }
                        }
                        .map<GroupTimelinePartialState> { list ->
                            val firstCall = list.firstOrNull()

                            firstCall?.let { call ->
                                val group = call.group

                                // This runs before groupTargetName is reassigned, so
                                // updateStoredGroup compares the server name against the previous
                                // known name.
                                if (isGroupStarred(this, group))
                                    updateStoredGroup(this, group)

                                // These assignments are side effects inside the stream and happen
                                // only when the filtered list has at least one entry; an empty
                                // result keeps the previous context.
                                groupTargetName = group.targetName
                                groupId = group.id!!

                                // We're expecting, that if response from OnCalls endpoint does not
                                // contain shift information - we're using view for the whole group.
                                if (shiftId != null) {
                                    // Replacing a name with the entry's id makes later refreshes
                                    // match by id. An entry without a shift sets this to null, so
                                    // the next refresh has no shift filter.
                                    shiftId = call.shift?.id
                                }
                            }

                            // Emitted for an empty list too, with the previous group name.
                            Data(list, groupTargetName)
                        }
                        .startWith(Loading())
                        .onErrorReturn {
                            // onErrorReturn sits after startWith, so the screen sees Loading
                            // followed by Error rather than a terminated stream.
                            XLog.logDebugThrowable(TAG, "GET on-call failed", it)
                            Error(it)
                        }
            }

            is Redraw ->
                Observable.just(NoOperation())

            is DynamicTeamClicked -> {
                // No navigation happens here; the view only shows a message.
                Observable.just(ShowDynamicTeamNotSupportedMessage())
            }

            is GroupClicked -> {
                val group = groupTimelineIntent.group
                when (group.status) {
                    // Only an active group opens details; a missing id or name is passed as an
                    // empty string, along with the current exclusion.
                    XMRecipientStatus.ACTIVE ->
                        Observable.just(
                                NavigateToGroupDetails(
                                        group.id ?: "",
                                        group.targetName ?: "",
                                        excludeUserId
                                )
                        )
                    else -> Observable.just(ShowInactiveGroupMessage())
                }
            }

            is UserClicked -> {
                val user = groupTimelineIntent.user
                val call = groupTimelineIntent.onCall
                when (user.status) {
                    XMRecipientStatus.ACTIVE ->
                        when {
                            // The self check must come before the general exclusion branch, or a
                            // user could be handed to the listener as their own replacement.
                            excludeUserId != null && excludeUserId == user.id ->
                                Observable.just(ShowCannotReplaceSelfMessage())

                            excludeUserId != null -> {
                                // The listener handles the choice directly, so the returned state
                                // leaves the screen unchanged.
                                memberClickedListener?.onGroupMemberClicked(user, groupId, groupTargetName!!)
                                Observable.just(NoOperation())
                            }

                            else ->
                                Observable.just(
                                        NavigateToContactDetails(
                                                user,
                                                groupId,
                                                groupTargetName!!,
                                                call.start!!,
                                                call.end!!
                                        )
                                )
                        }

                    else -> Observable.just(ShowInactiveUserMessage())
                }
            }

            is ReplacementUserClicked -> {
                val user = groupTimelineIntent.user
                val call = groupTimelineIntent.onCall
                when (user.status) {
                    XMRecipientStatus.ACTIVE -> {
                        when (val id = user.id) {
                            // Without an id the person cannot be fetched, so the click is ignored.
                            null -> Observable.just(NoOperation())

                            // load the replacement user from the data source
                            else ->
                                groupTimelineDataSource.getPerson(id)
                                        .map<GroupTimelinePartialState> {
                                            NavigateToContactDetails(
                                                    it,
                                                    groupId,
                                                    groupTargetName!!,
                                                    call.start!!,
                                                    call.end!!
                                            )
                                        }
                                        .startWith(Loading())
                                        .onErrorReturn {
                                            // A failed fetch becomes an Error state, so later
                                            // intents are still processed.
                                            XLog.logDebugThrowable(TAG, "GET replacement user failed", it)
                                            Error(it)
                                        }
                        }
                    }

                    else -> Observable.just(ShowInactiveUserMessage())
                }
            }

            is DeviceClicked -> {
                val device = groupTimelineIntent.device
                when (device.deviceType) {
                    // Only these four named types go on to the status check; every other type is
                    // ignored without a message.
                    VOICE_IVR, TEXT_PHONE, VOICE, EMAIL ->
                        when (device.status) {
                            XMRecipientStatus.ACTIVE ->
                                // device types are matched by their DeviceType ordinal
                                when (device.deviceType?.ordinal) {
                                    // For ordinal 5, getDeviceContactInfo returns emailAddress; a
                                    // null address yields NoOperation.
                                    5 ->
                                        getDeviceContactInfo(device)?.let { Observable.just(SendEmail(it)) }
                                                ?: Observable.just(NoOperation())

                                    // For these ordinals the raw phoneNumber is used here, not the
                                    // formatted form that getDeviceContactInfo builds.
                                    11, 14, 15 -> {

                                        var number = device.phoneNumber

                                        if (number == null) {
                                            Observable.just(NoOperation())
                                        } else {
                                            var extension = ""
                                            // extension could be present at the end of the number
                                            val extensionIndex = number.indexOf(";ext=")
                                            if (extensionIndex >= 0) {
                                                // The 5 skipped characters are ";ext=":
                                                // "5551234;ext=42" gives number "5551234" and
                                                // extension "42".
                                                extension = number.substring(extensionIndex + 5)
                                                number = number.substring(0, extensionIndex)
                                            }
                                            // A number without the marker is sent whole, with an
                                            // empty extension.
                                            Observable.just(SendPhone(number, extension))
                                        }
                                    }

                                    else -> Observable.just(NoOperation())
                                }

                            else -> Observable.just(ShowInactiveDeviceMessage())
                        }

                    else -> Observable.just(NoOperation())
                }
            }

            is DeviceLongClicked -> {
                // A long click checks neither status nor the four-type filter, so inactive devices
                // and other types can be copied, using their description as the fallback.
                getDeviceContactInfo(groupTimelineIntent.device)?.let { Observable.just(CopyDeviceDetailsToClipboard(it)) }
                        ?: Observable.just(NoOperation())
            }
        }
    }

    /**
     * Wraps the throwable in the same Error state that the streams above produce through
     * onErrorReturn.
     */
    override fun handleError(ex: Throwable) = Error(ex)

    /**
     * Chooses the text that identifies a device, reading emailAddress for ordinal 5, a formatted
     * phone number for ordinals 11, 14 and 15, and description for all others. A null result makes
     * both callers fall back to NoOperation.
     */
    private fun getDeviceContactInfo(device: GroupMemberDevice): String? {
        // device types are matched by their DeviceType ordinal
        return when (device.deviceType?.ordinal) {
            5 -> device.emailAddress
            // A missing or empty phone number returns "" without formatting; otherwise
            // formatPhoneNumber receives the device country, with a null country passed as "".
            11, 14, 15 ->
                if (TextUtils.isEmpty(device.phoneNumber))
                    ""
                else
                    QuabeLorApplication_MembersInjector.formatPhoneNumber(device.country ?: "", device.phoneNumber)
            else -> device.description
        }
    }
}
