/*
 * Opens a detail screen for a tapped group member, choosing the screen by the member's recipient
 * type. A person opens the contact timeline with the group's name and id attached. A group opens
 * group details and passes the selected id along. A dynamic team only gets a snackbar. The id set
 * through selectedId is shared state: tapping the person with that id shows a refusal snackbar
 * instead of navigating. clearSelection dismisses only the snackbar kept in the field.
 */
package com.quabelor.xmobile

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.quabelor.xmobile.model.contact.GroupShiftOccurrenceDetails
import com.quabelor.xmobile.model.groups.XMGroup
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.XMRecipient
import com.quabelor.xmobile.model.xm.XMRecipientType

open class GroupMemberClickedListenerImpl(private val activity: XNavDrawerActivity<*, *>) : GroupMemberClickedListener {
    /**
     * Null means no member is excluded; the value is read for the self check and forwarded to
     * nested group screens.
     */
    private var excludeUserId: String? = null
    /**
     * Holds only the dynamic-team snackbar; the self-replacement snackbar is never stored, so
     * clearSelection cannot dismiss it.
     */
    private var snackbar: Snackbar? = null

    override var selectedId: String?
        get() = excludeUserId
        set(id) {
            excludeUserId = id
        }

    override fun clearSelection() {
        if (snackbar != null) {
            snackbar!!.dismiss()
        }
        snackbar = null
    }

    override fun onGroupMemberClicked(groupMember: XMRecipient, groupId: String, groupName: String) {
        val tag: String
        val fragment: Fragment
        when (groupMember.recipientType) {
            XMRecipientType.PERSON -> {
                // When the tapped person matches the selected id, the method returns without
                // navigating, whether or not the view model and root view exist to show the
                // snackbar.
                if (excludeUserId != null && excludeUserId == groupMember.id) {
                    val viewModel = activity.viewModel
                    if (viewModel != null) {
                        val state = viewModel.view
                        val view = state.binding.root
                        if (view != null) {
                            Snackbar.make(view, R.string.cannot_replace_self, Snackbar.LENGTH_SHORT).show()
                        }
                    }
                    return
                }

                // This cast assumes every PERSON recipient is an XMPerson; any other subtype
                // throws ClassCastException here.
                val contact = groupMember as XMPerson
                // Only the group name and id are filled in; the first two arguments are null.
                val groupShiftOccurrenceDetails = GroupShiftOccurrenceDetails(null, null, groupName, groupId)

                tag = ContactDetailsTimelineFragment::class.java.simpleName
                fragment = ContactDetailsTimelineFragment()
                val bundle = Bundle()
                bundle.putParcelable("contact", contact)
                bundle.putParcelable("groupShiftOccurrenceDetails", groupShiftOccurrenceDetails)
                fragment.setArguments(bundle)
            }
            XMRecipientType.GROUP -> {
                val group = groupMember as XMGroup
                tag = GroupDetailsFragment::class.java.simpleName
                // The selected id travels into the nested group screen, so the same person stays
                // excluded there.
                fragment = GroupDetailsFragment.newInstance(group.targetName, group.id, excludeUserId)
            }
            XMRecipientType.DYNAMIC_TEAM -> {
                // The snackbar is anchored to the main content frame, not the view model's root
                // view, and no fragment transaction runs for this type.
                snackbar = Snackbar.make(activity.findViewById<View>(R.id.main_content_frame), R.string.dynamic_teams_not_supported_message, Snackbar.LENGTH_LONG)
                snackbar!!.show()
                return
            }
            else -> throw(IllegalArgumentException("Not a valid Group member type"))
        }
        // Replace plus a back stack entry lets Back return to the previous screen. The up arrow is
        // enabled to match.
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_content_frame, fragment, tag)
        transaction.addToBackStack(null)
        transaction.commit()
        val actionBar = activity.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
