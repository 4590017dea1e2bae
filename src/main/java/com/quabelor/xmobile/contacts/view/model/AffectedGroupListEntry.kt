/*
 * Holds a group name and a selection flag as one immutable value.
 */
package com.quabelor.xmobile.contacts.view.model

data class AffectedGroupListEntry(val groupName: String, val isSelected: Boolean)
