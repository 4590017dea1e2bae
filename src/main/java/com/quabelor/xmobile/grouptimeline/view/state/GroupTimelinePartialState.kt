/*
 * Turns each outcome of the group timeline's work into a reducer: every subclass implements
 * reduce, which builds a new GroupTimelineState from the previous one instead of changing it.
 * Fields that a subclass does not pass to the constructor take GroupTimelineState's defaults, so
 * what survives a step depends on which arguments each reduce copies across. The event subclasses
 * keep data, groupId and groupName, and add an EventState that wraps the matching
 * GroupTimelineEventState, which hands the view a single action such as navigation, a clipboard
 * copy, a call or a message. Loading, Data and Error reset more of the state, as noted on each.
 */
package com.quabelor.xmobile.grouptimeline.view.state

import com.quabelor.xmobile.model.xm.XMOnCall
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviPartialState
import java.util.Date

/**
 * All possible data state combinations.
 */
sealed class GroupTimelinePartialState : MviPartialState<GroupTimelineState> {

    /**
     * Default state.
     */
    class NoOperation : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // Copies only data, groupId and groupName; loading, error and eventState are not
            // passed, so a pending event from the previous state is not carried into the new one.
            return GroupTimelineState(
                    data = previousState.data,
                    groupId = previousState.groupId,
                    groupName = previousState.groupName
            )
        }
    }

    /**
     * Loading state.
     */
    class Loading : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // Keeps the current data and groupName on screen while loading is true; groupId is not
            // passed, so it takes the constructor default rather than the previous value.
            return GroupTimelineState(
                    loading = true,
                    data = previousState.data,
                    groupName = previousState.groupName
            )
        }
    }

    /**
     * Data state.
     */
    data class Data(

        /**
         * On-call items.
         */
        private val items: List<XMOnCall>,

        /**
         * Group name.
         */
        private val groupName: String?
    ) : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // Replaces the list and the name with the loaded values, and a null groupName here
            // overwrites the previous name. loading is not passed, so it falls back to its
            // default, and groupId and eventState are not taken from previousState.
            return GroupTimelineState(
                    data = items,
                    groupName = groupName
            )
        }
    }

    /**
     * Error state class.
     */
    data class Error(

        /**
         * Throwable instance.
         */
        private val error: Throwable
    ) : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // Keeps only the throwable: data, groupId and groupName are not copied, so after an
            // error the state holds no items or name until a later Data state supplies them.
            return GroupTimelineState(
                    error = error
            )
        }
    }

    /**
     * Send email state.
     */
    class SendEmail(
            private val emailAddress: String
    ) : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // Wraps the address in an EventState so the view receives it as an event, while the
            // list, id and name carry over so the screen keeps its content during that time.
            return GroupTimelineState(
                    data = previousState.data,
                    groupId = previousState.groupId,
                    groupName = previousState.groupName,
                    eventState = EventState(GroupTimelineEventState.SendEmail(emailAddress))
            )
        }
    }

    /**
     * Call phone state.
     */
    class SendPhone(
            private val phoneNumber: String,
            private val extension: String
    ) : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // The non-null extension is passed to CallPhone, whose extension parameter accepts
            // null, so this subclass never produces a CallPhone with a null extension.
            return GroupTimelineState(
                    data = previousState.data,
                    groupId = previousState.groupId,
                    groupName = previousState.groupName,
                    eventState = EventState(GroupTimelineEventState.CallPhone(phoneNumber, extension))
            )
        }
    }

    /**
     * Show inactive device.
     */
    class ShowInactiveDeviceMessage : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // ShowInactiveDeviceMessage is an object, so every such event wraps the same instance;
            // only the EventState wrapper is new on each reduce.
            return GroupTimelineState(
                    data = previousState.data,
                    groupId = previousState.groupId,
                    groupName = previousState.groupName,
                    eventState = EventState(GroupTimelineEventState.ShowInactiveDeviceMessage)
            )
        }
    }

    /**
     * Show dynamic team not supported.
     */
    class ShowDynamicTeamNotSupportedMessage : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // Follows the same pattern as the other message events: the previous content is kept
            // and the event is the singleton ShowDynamicTeamNotSupportedMessage.
            return GroupTimelineState(
                    data = previousState.data,
                    groupId = previousState.groupId,
                    groupName = previousState.groupName,
                    eventState = EventState(GroupTimelineEventState.ShowDynamicTeamNotSupportedMessage)
            )
        }
    }

    /**
     * Show inactive group.
     */
    class ShowInactiveGroupMessage : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // The previous list, id and name are kept, and the event carries no data because
            // ShowInactiveGroupMessage is a singleton object.
            return GroupTimelineState(
                    data = previousState.data,
                    groupId = previousState.groupId,
                    groupName = previousState.groupName,
                    eventState = EventState(GroupTimelineEventState.ShowInactiveGroupMessage)
            )
        }
    }

    /**
     * Show inactive user message.
     */
    class ShowInactiveUserMessage : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // As in the other message reducers, a new EventState is created each time, even though
            // the wrapped ShowInactiveUserMessage is always the same object.
            return GroupTimelineState(
                    data = previousState.data,
                    groupId = previousState.groupId,
                    groupName = previousState.groupName,
                    eventState = EventState(GroupTimelineEventState.ShowInactiveUserMessage)
            )
        }
    }

    /**
     * Show cannot replace self message.
     */
    class ShowCannotReplaceSelfMessage : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // Only the event differs from NoOperation's result, and the view tells from the
            // ShowCannotReplaceSelfMessage type which message to show.
            return GroupTimelineState(
                    data = previousState.data,
                    groupId = previousState.groupId,
                    groupName = previousState.groupName,
                    eventState = EventState(GroupTimelineEventState.ShowCannotReplaceSelfMessage)
            )
        }
    }

    /**
     * Navigate to group details.
     */
    class NavigateToGroupDetails(
            private val groupId: String,
            private val groupName: String,
            private val excludeUserId: String?
    ) : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // The groupId and groupName given to this subclass go only into the navigation target,
            // while the state's own groupId and groupName still come from previousState, so the
            // two pairs may differ.
            return GroupTimelineState(
                    data = previousState.data,
                    groupId = previousState.groupId,
                    groupName = previousState.groupName,
                    eventState = EventState(GroupTimelineEventState.GroupDetailsNavigationTarget(groupId, groupName, excludeUserId))
            )
        }
    }

    /**
     * Navigate to contact details.
     */
    class NavigateToContactDetails(
            private val user: XMPerson,
            private val groupId: String,
            private val groupName: String,
            private val start: Date,
            private val end: Date
    ) : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // The user, the group and the start and end dates are passed unchanged to
            // ContactDetailsNavigationTarget, and the state's own fields come from previousState
            // as in the other event reducers.
            return GroupTimelineState(
                    data = previousState.data,
                    groupId = previousState.groupId,
                    groupName = previousState.groupName,
                    eventState = EventState(GroupTimelineEventState.ContactDetailsNavigationTarget(user, groupId, groupName, start, end))
            )
        }
    }

    /**
     *  Copy the Group Timeline's Available Devices details to the device's Clipboard.
     */
    class CopyDeviceDetailsToClipboard(
            private val deviceDetails: String
    ) : GroupTimelinePartialState() {

        /**
         * @inheritdoc
         */
        override fun reduce(previousState: GroupTimelineState): GroupTimelineState {
            // The details string becomes CopyDeviceDetailsToClipboard.details in the event; no
            // check on its content is made here, so an empty string is passed through as given.
            return GroupTimelineState(
                    data = previousState.data,
                    groupId = previousState.groupId,
                    groupName = previousState.groupName,
                    eventState = EventState(GroupTimelineEventState.CopyDeviceDetailsToClipboard(deviceDetails))
            )
        }
    }
}
