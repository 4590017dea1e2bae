/*
 * Defines every intent the group timeline can receive: three singleton signals with no data, plus
 * click events that carry the tapped group, person, device or dynamic team.
 */
package com.quabelor.xmobile.grouptimeline.view.intent

import com.quabelor.xmobile.model.groups.GroupMemberDevice
import com.quabelor.xmobile.model.groups.XMGroup
import com.quabelor.xmobile.model.xm.XMDynamicTeam
import com.quabelor.xmobile.model.xm.XMOnCall
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.XMPersonReference
import com.quabelor.xmobile.mvi.intent.MviIntent

/**
 * Because the class is sealed, a `when` over it can be exhaustive without `else`, so adding a
 * subtype forces each such `when` to handle it.
 */
sealed class GroupTimelineIntent : MviIntent {
    object Load : GroupTimelineIntent()
    object Refresh : GroupTimelineIntent()
    object Redraw : GroupTimelineIntent()
    data class GroupClicked(val group: XMGroup) : GroupTimelineIntent()
    data class UserClicked(val user: XMPerson, val onCall: XMOnCall) : GroupTimelineIntent()
    /**
     * Carries only an `XMPersonReference`, unlike `UserClicked`, but keeps the same `XMOnCall`
     * context.
     */
    data class ReplacementUserClicked(val user: XMPersonReference, val onCall: XMOnCall) : GroupTimelineIntent()
    data class DeviceClicked(val device: GroupMemberDevice) : GroupTimelineIntent()
    /**
     * Has the same payload as `DeviceClicked`, so only the type tells the two gestures apart.
     */
    data class DeviceLongClicked(val device: GroupMemberDevice) : GroupTimelineIntent()
    data class DynamicTeamClicked(val dynamicTeam: XMDynamicTeam) : GroupTimelineIntent()
}
