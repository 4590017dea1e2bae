/*
 * Shows one contact's temporary absences through the MVI list base class, with taps opening a
 * details screen for viewing or adding an absence. onCreate reads the contact ID and optional
 * shift details from the fragment arguments. The lazily built view model then receives that ID as
 * memberId. onStart dispatches a Load intent and sets the toolbar title. showError turns HTTP 401
 * and 403 failures into a logged-out dialog or a toast. Both row clicks and the add button go
 * through showTemporaryAbsenceDetail, which swaps in TemporaryAbsenceDetailsFragment on the back
 * stack.
 */
package com.quabelor.xmobile.contacts.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.contacts.view.adapter.TemporaryAbsencesListAdapter
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsencesListViewModel
import com.quabelor.xmobile.login.LoggedOutDialog
import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence
import com.quabelor.xmobile.model.contact.GroupShiftOccurrenceDetails
import com.quabelor.xmobile.mvi.model.MviViewModel
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListIntent
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback
import retrofit2.HttpException

/**
 * Shows a list of scheduled absences for the contact member ID given.
 */
class TemporaryAbsencesListFragment :
    MviListFragment<ContactTemporaryAbsence, SimpleMviListIntent,
            SimpleMviListState<ContactTemporaryAbsence>,
            SimpleMviListPartialState<ContactTemporaryAbsence>>() {

    private val TAG = "ContactTemporaryAbsencesFragment"

    /**
     * Set only from the "memberId" argument in onCreate. The view model, onStart and the detail
     * navigation all read it, so reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contactId: String
    /**
     * Optional: stays uninitialized when the "groupShiftOccurrenceDetails" argument is absent,
     * which is why showTemporaryAbsenceDetail checks isInitialized before reading it.
     */
    private lateinit var groupShiftOccurrenceDetails: GroupShiftOccurrenceDetails

    override val emptyViewText: CharSequence by lazy {
        getString(R.string.absence_list_empty_text)
    }

    /**
     * Maps the clicked row position back to the absence held by the adapter, so a tap on row 2
     * opens adapter.items[2].
     */
    private val actionCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, position: Int) {
            showTemporaryAbsenceDetail(adapter.items[position])
        }
    }

    /**
     * Lazy so that contactId is copied into memberId on first access, which must come after
     * onCreate has assigned it.
     */
    override val viewModel: TemporaryAbsencesListViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(TemporaryAbsencesListViewModel::class.java)
                .apply {
            memberId = contactId
        }
    }

    override val adapter: BaseRecyclerViewAdapter<ContactTemporaryAbsence> by lazy {
        TemporaryAbsencesListAdapter(requireContext(), actionCallback)
    }

    /**
     * HTTP failures are handled here instead of by the base class. Any other HTTP code is only
     * logged, and only when the response message is non-empty, so the user sees nothing for it.
     */
    override fun showError(error: Throwable) {

        if (error is HttpException) {
            when (error.code()) {
                401 -> {
                    // With no current account, a 401 produces no dialog at all.
                    val currentAccount = xSharedPreferencesManager.getCurrentAccount()

                    currentAccount?.let {
                        val dialog = LoggedOutDialog()
                        dialog.show(it, requireActivity())
                    }
                }
                403 -> {
                    val errorMessage = getString(R.string.unauthorized_access_temporary_absences)
                    XLog.logError(TAG, errorMessage)
                    showToast(errorMessage)
                }
                else -> {
                    error.response()?.message()?.let {
                        if (it.isNotEmpty()) XLog.logError(TAG, it)
                    }
                }
            }
        } else super.showError(error)

    }

    /**
     * Arguments are read before super.onCreate, so contactId is already set while the base class's
     * onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // get the arguments passed to this fragment...

        arguments?.run {
            (getString("memberId"))?.let { param ->
                contactId = param

            } ?: return

            (getParcelable<GroupShiftOccurrenceDetails>("groupShiftOccurrenceDetails"))?.let { param ->
                groupShiftOccurrenceDetails = param
            }
        }

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.temporary_absence_list, container,false)
    }

    override fun onStart() {
        super.onStart()
        // Dispatched on every start, so the list is reloaded each time this fragment becomes
        // visible again, including after the details screen is popped.
        viewModel.dispatch(SimpleMviListIntent.Load)
        with(requireActivity()) {
            // Hosts that are not XNavDrawerActivity keep their current toolbar title.
            if (this is XNavDrawerActivity<*, *>) {
                val currentAccount = xSharedPreferencesManager.getCurrentAccount()

                // Example: if userUUID equals contactId the title reads as the user's own
                // absences. A null account gives null here, which never matches the non-null
                // contactId, so the other title is used.
                val absenceUuid = currentAccount?.userUUID

                // if the absenceUuid is the member person uuid then this are my scheduled absences.
                // otherwise these are this persons scheduled absences.
                if (absenceUuid == contactId) {
                    this.setToolbarTitle(this@TemporaryAbsencesListFragment.getString(R.string.contact_my_absences_title))
                } else
                    this.setToolbarTitle(this@TemporaryAbsencesListFragment.getString(R.string.contact_absences_title))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // set empty icon
        val emptyDrawable: Drawable = resources.getDrawable(R.drawable.ic_no_temporary_absence)
        // Places the icon above the empty-list text.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyDrawable, null, null)

        view.findViewById<FloatingActionButton>(R.id.add_temporary_absence).run {
            setOnClickListener {
                // Passes no absence, so the details screen receives a null "scheduledAbsence", the
                // add case.
                showTemporaryAbsenceDetail()
            }
        }
    }


    /**
     * absence is null when adding and the tapped item when viewing. contactId is always passed as
     * "personUuidToReplace".
     */
    private fun showTemporaryAbsenceDetail(absence: ContactTemporaryAbsence? = null) {

        val occurrenceDetails =
            if (this::groupShiftOccurrenceDetails.isInitialized) groupShiftOccurrenceDetails else null

        val fragment = TemporaryAbsenceDetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable("scheduledAbsence", absence)
                putString("personUuidToReplace", contactId)
                putParcelable("groupShiftOccurrenceDetails", occurrenceDetails)
            }
        }

        val activity = requireActivity()

        // Replaces the main content frame and adds the transaction to the back stack under the
        // details class name, so Back returns to this list.
        activity.supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.main_content_frame, fragment, TemporaryAbsenceDetailsFragment::class.java.simpleName
            )
            .addToBackStack(TemporaryAbsenceDetailsFragment::class.java.simpleName)
            .commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {

    }

    companion object {

    }

}
