/*
 * Turns recipients into display strings using caller-supplied format templates, and joins them
 * into a sorted bulleted list for the resolvers display.
 */
package com.quabelor.xmobile.incidents.view.state

import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.model.groups.GroupMemberDevice
import com.quabelor.xmobile.model.groups.XMGroup
import com.quabelor.xmobile.model.xm.XMDynamicTeam
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import java.util.Locale

class IncidentStateUtil {
    companion object {
        /**
         * Persons fill the person template with first and last name. Devices and group member
         * devices fill the device template with owner first name, owner last name and device name,
         * so a null owner prints as null. Groups and dynamic teams return targetName and throw if
         * it is null. Any other type throws IllegalStateException.
         */
        @JvmStatic
        fun formatRecipient(personRecipientTemplate: String, deviceRecipientTemplate: String, recipient: QuabeLorRecipient): String = when (recipient) {
            is XMPerson -> String.format(personRecipientTemplate, recipient.firstName, recipient.lastName)
            is XMDevice -> String.format(deviceRecipientTemplate, recipient.owner?.firstName, recipient.owner?.lastName, recipient.name)
            is XMGroup -> recipient.targetName!!
            is GroupMemberDevice -> String.format(deviceRecipientTemplate, recipient.owner?.firstName, recipient.owner?.lastName, recipient.name)
            is XMDynamicTeam -> recipient.targetName!!
            else -> throw IllegalStateException("Unknown recipient type")
        }


        @JvmStatic
        fun formatBulletedResolversList(personRecipientTemplate: String, deviceRecipientTemplate: String, emptyListContent: String, resolvers: List<QuabeLorRecipient>): String {
            // Sorting on the default-locale uppercase of each line ignores case, so Alice and bob
            // give " • Alice\n • bob".
            val resolversString = resolvers.map { " \u2022 ${formatRecipient(personRecipientTemplate, deviceRecipientTemplate, it)}" }.sortedBy { it.uppercase(Locale.getDefault()) }.joinToString("\n")
            // Only an empty list yields an empty string.
            return if (resolversString.isEmpty()) emptyListContent else resolversString
        }
    }
}
