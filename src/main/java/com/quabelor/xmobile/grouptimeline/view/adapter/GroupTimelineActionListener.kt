/*
 * Declares the callbacks the group timeline list uses to report taps on people, dynamic teams,
 * groups, replacement users and devices, and long presses on devices.
 */
package com.quabelor.xmobile.grouptimeline.view.adapter

import com.quabelor.xmobile.model.groups.GroupMemberDevice
import com.quabelor.xmobile.model.groups.XMGroup
import com.quabelor.xmobile.model.xm.XMDynamicTeam
import com.quabelor.xmobile.model.xm.XMOnCall
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.XMPersonReference

interface GroupTimelineActionListener {
    /**
     * The person and replacement-user callbacks also receive the on-call entry the tap came from.
     */
    fun onPersonClicked(person: XMPerson, onCall: XMOnCall)
    fun onDynamicTeamClicked(team: XMDynamicTeam)
    fun onGroupClicked(group: XMGroup)
    fun onReplacementUserClicked(personReference: XMPersonReference, onCall: XMOnCall)
    fun onDeviceClicked(device: GroupMemberDevice)
    fun onDeviceLongClicked(device: GroupMemberDevice)
}
