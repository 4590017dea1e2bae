/*
 * Callback for taps on a group member, giving the group ID and name, plus a selected ID and
 * selection reset.
 */
package com.quabelor.xmobile

import com.quabelor.xmobile.model.xm.XMRecipient

interface GroupMemberClickedListener {
  var selectedId: String?

  fun onGroupMemberClicked(groupMember: XMRecipient, groupId: String, groupName: String)
  fun clearSelection()
}
