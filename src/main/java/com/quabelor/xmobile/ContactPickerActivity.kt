/*
 * Uses the contact screen as a picker: tapping a contact, or a person inside a group, finishes the
 * activity with RESULT_OK and that person stored in the result intent. The drawer indicator is
 * turned off and the up arrow acts as back.
 */
package com.quabelor.xmobile

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.XMRecipient
import com.quabelor.xmobile.model.xm.XMRecipientType

class ContactPickerActivity : ContactActivity() {
  override fun onContactClicked(person: XMPerson) {
    finishWithPerson(this, person)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onStart() {
    super.onStart()

    setDrawerIndicatorEnabled(false)

    // Enable the up/home arrow in the actionbar
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  companion object {
    /**
     * The caller reads the chosen person from the result intent under this extra key, so both
     * sides must use the same string.
     */
    internal fun finishWithPerson(activity: ContactPickerActivity, person: XMPerson) {
      val intent = Intent()
      intent.putExtra("com.quabelor.xmobile.ContactPickerActivity.selectedPerson", person)
      activity.setResult(Activity.RESULT_OK, intent)
      activity.finish()
    }
  }

  init {
    // Set in init, so the listener exists as soon as the activity is constructed.
    groupMemberClickedListener = object : GroupMemberClickedListener {
      override var selectedId: String? = null
      override fun onGroupMemberClicked(groupMember: XMRecipient, groupId: String, groupName: String) {
        when (groupMember.recipientType) {
          // Only person members can be picked; any other recipient type throws
          // IllegalArgumentException.
          XMRecipientType.PERSON -> finishWithPerson(this@ContactPickerActivity, groupMember as XMPerson)
          else -> throw IllegalArgumentException("Not a valid Group member type")
        }
      }
      // Does nothing, since a pick finishes the activity at once.
      override fun clearSelection() = Unit
    }
  }
}
