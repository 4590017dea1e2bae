/*
 * Shows a member's temporary absences by replacing the main content frame with
 * TemporaryAbsencesListFragment. The member id and the optional group shift details are passed as
 * arguments. The person-based call delegates with back stack tracking on, while the id-based call
 * lets the caller choose. The up arrow is enabled after the commit.
 */
package com.quabelor.xmobile

import android.os.Bundle

import com.quabelor.xmobile.contacts.view.TemporaryAbsencesListFragment
import com.quabelor.xmobile.model.contact.GroupShiftOccurrenceDetails
import com.quabelor.xmobile.model.xm.XMPerson

open class TemporaryAbsenceClickedListenerImpl(private val activity: XNavDrawerActivity<*, *>) : TemporaryAbsenceClickedListener {

    override fun showAbsenceForPerson(person: XMPerson, groupShiftOccurrenceDetails: GroupShiftOccurrenceDetails?) {
        val userId = person.id
        // The non-null assertion throws if the person has no id.
        showAbsencesForMember(userId!!, groupShiftOccurrenceDetails, true)
    }

    override fun showAbsencesForMember(personId: String, groupShiftOccurrenceDetails: GroupShiftOccurrenceDetails?, shouldAddTransactionToBackStack: Boolean) {
        val fragment = TemporaryAbsencesListFragment()
        val bundle = Bundle()
        bundle.putString("memberId", personId)
        bundle.putParcelable("groupShiftOccurrenceDetails", groupShiftOccurrenceDetails)
        fragment.arguments = bundle

        val transaction = activity.supportFragmentManager.beginTransaction()
        // Replace removes whatever fragment occupies the frame. The class-name tag lets the list
        // be found later with findFragmentByTag.
        transaction.replace(R.id.main_content_frame, fragment, TemporaryAbsencesListFragment::class.java.simpleName)
        // When the flag is false, addToBackStack(null) is skipped; every other step of the transaction still
        // runs.
        if (shouldAddTransactionToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()

        val actionBar = activity.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }


}
