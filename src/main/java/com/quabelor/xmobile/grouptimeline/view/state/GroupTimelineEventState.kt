package com.quabelor.xmobile.grouptimeline.view.state

import com.quabelor.xmobile.model.xm.XMPerson
import java.util.Date

/**
 * Group timeline one-shot events state.
 */
sealed class GroupTimelineEventState {

    /**
     * Group details navigation target.
     */
    data class GroupDetailsNavigationTarget(

        /**
         * Group id.
         */
        val groupId: String,

        /**
         * Group name.
         */
        val groupName: String,

        /**
         * Exclude user id.
         */
        val excludeUserId: String?
    ) : GroupTimelineEventState()

    /**
     * Contact details navigation target.
     */
    data class ContactDetailsNavigationTarget(

        /**
         * Person to represent.
         */
        val user: XMPerson,

        /**
         * Group id.
         */
        val groupId: String,

        /**
         * Group name.
         */
        val groupName: String,

        /**
         * Start time.
         */
        val start: Date,

        /**
         * End time.
         */
        val end: Date
    ) : GroupTimelineEventState()

    /**
     * Copy device details to clipboard.
     */
    data class CopyDeviceDetailsToClipboard(

        /**
         * Device details.
         */
        val details: String
    ) : GroupTimelineEventState()

    /**
     * Send email state.
     */
    data class SendEmail(

        /**
         * Email address.
         */
        val emailAddress: String
    ) : GroupTimelineEventState()

    /**
     * Call phone state.
     */
    data class CallPhone(

        /**
         * Phone number.
         */
        val phoneNumber: String,

        /**
         * Phone extension.
         */
        val extension: String?
    ) : GroupTimelineEventState()

    /**
     * Show inactive device message.
     */
    object ShowInactiveDeviceMessage : GroupTimelineEventState()

    /**
     * Show dynamic team not supported message.
     */
    object ShowDynamicTeamNotSupportedMessage : GroupTimelineEventState()

    /**
     * Show inactive group message.
     */
    object ShowInactiveGroupMessage : GroupTimelineEventState()

    /**
     * Show inactive user message.
     */
    object ShowInactiveUserMessage : GroupTimelineEventState()

    /**
     * Show cannot replace self message.
     */
    object ShowCannotReplaceSelfMessage : GroupTimelineEventState()
}
