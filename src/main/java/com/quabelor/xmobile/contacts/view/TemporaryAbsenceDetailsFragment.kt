/*
 * Edits one temporary absence for the contact identified by personUuidToReplace, as an MVI view
 * over TemporaryAbsenceDetailsViewModel. Each picker, button and result callback copies the data
 * in the view model's current state with one field changed and dispatches it as an intent.
 * renderState then draws whatever state the view model publishes: the toolbar title, the delete
 * item, the loading spinner, any validation dialog, and closing the screen once persistence
 * completes. onStart picks the first intent from the fragment arguments. A back callback
 * registered in onAttach asks before modified data is discarded.
 */
package com.quabelor.xmobile.contacts.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.timepicker.MaterialTimePicker
import com.quabelor.xmobile.ContactPickerActivity
import com.quabelor.xmobile.R
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.contacts.view.converter.TemporaryAbsenceGroupConverter
import com.quabelor.xmobile.contacts.view.intent.TemporaryAbsenceDetailsIntent
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsenceDetailsViewModel
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsenceGroup
import com.quabelor.xmobile.contacts.view.state.AttemptedAction
import com.quabelor.xmobile.contacts.view.state.DateRangeConflictType
import com.quabelor.xmobile.contacts.view.state.InvalidDateTimeType
import com.quabelor.xmobile.contacts.view.state.TemporaryAbsenceDetailsPartialState
import com.quabelor.xmobile.contacts.view.state.TemporaryAbsenceDetailsState
import com.quabelor.xmobile.contacts.view.state.TemporaryAbsenceValidation
import com.quabelor.xmobile.databinding.FragmentTemporaryAbsenceDetailsBinding
import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence
import com.quabelor.xmobile.model.contact.GroupShiftOccurrenceDetails
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.mvi.view.MviFragment
import com.quabelor.xmobile.shared.validators.MaterialDateValidator
import com.quabelor.xmobile.ui.converter.DateConverter
import com.quabelor.xmobile.ui.converter.TimeFromDateConverter
import com.quabelor.xmobile.ui.converter.XMPersonConverter
import com.quabelor.xmobile.utils.SpinnerUtil

import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.stream.Collectors

import javax.inject.Inject

/**
 * Every state read casts viewModel.state.value to TemporaryAbsenceDetailsState?, so a missing
 * state reads as null and flows into the `?:` fallbacks.
 */
class TemporaryAbsenceDetailsFragment : MviFragment<TemporaryAbsenceDetailsIntent, TemporaryAbsenceDetailsState, TemporaryAbsenceDetailsPartialState>() {
    /**
     * The view model is scoped to this fragment and built by viewModelFactory, so its state
     * outlives a stop and start of the fragment; onStart relies on this.
     */
    override val viewModel: TemporaryAbsenceDetailsViewModel by viewModels { viewModelFactory }
    /**
     * Set only from the "personUuidToReplace" argument in onCreate. If that argument is missing,
     * the first read of this property throws UninitializedPropertyAccessException, and onStart,
     * the fallbacks and the pickers all read it.
     */
    private lateinit var personUuidToReplace: UUID
    private lateinit var binding: FragmentTemporaryAbsenceDetailsBinding
    /**
     * Single-use seed from the arguments; onStart dispatches it once and then nulls it so a later
     * restart does not reload it over the user's edits.
     */
    private var scheduledAbsence: ContactTemporaryAbsence? = null
    /**
     * Single-use seed, like scheduledAbsence; it is only used when scheduledAbsence is null.
     */
    private var groupShiftOccurrenceDetails: GroupShiftOccurrenceDetails? = null
    /**
     * Stays null until the options menu is created, which is why renderState reaches it only
     * through a safe call.
     */
    private var deleteMenuItem: MenuItem? = null
    /**
     * Assigned in onAttach; handleBack and its dialog toggle isEnabled to decide whether the next
     * back press reaches this fragment.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    @Inject
    lateinit var personConverter: XMPersonConverter

    @Inject
    lateinit var groupConverter: TemporaryAbsenceGroupConverter

    @Inject
    lateinit var dateConverter: DateConverter

    @Inject
    lateinit var timeFromDateConverter: TimeFromDateConverter

    /**
     * Shows the Material Datepicker starting at [selectedDate] if not null, otherwise at the current date and time.
     * Then [whenDateSet] will be called with the picked day, keeping the time of day of the starting date.
     */
    private fun showDatePicker(
        selectedDate: Date?,
        whenDateSet: (Calendar) -> Unit
    ) {
        // The starting moment supplies the time of day later merged into the picked day, so a null
        // selectedDate keeps the current wall-clock time.
        val calendar = Calendar.getInstance()
        if (selectedDate != null) calendar.time = selectedDate

        // setOpenAt opens the calendar on the month of the starting date; the validator is built
        // from the current moment at call time.
        val constraints = CalendarConstraints
            .Builder()
            .setOpenAt(calendar.timeInMillis)
            .setValidator(MaterialDateValidator(Calendar.getInstance()))
            .build()

        // Builds a selection to show where that's selected by default
        val builder = MaterialDatePicker.Builder.datePicker().apply {
            // The picker's selection is in UTC milliseconds, so handing it local milliseconds can
            // preselect the neighbouring day near midnight; the result is decoded in UTC below.
            setSelection(calendar.timeInMillis)
            setCalendarConstraints(constraints)
        }.build()

        // Runs only when the user confirms; dismissing the picker dispatches nothing.
        builder.addOnPositiveButtonClickListener {
            val timeInMillis = builder.selection // Selection is returned as a date at midnight in UTC
            if (timeInMillis != null) {
                // Date returned from datepicker has time in UTC
                val selectedDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                selectedDate.timeInMillis = timeInMillis

                // Combine the picked day with the time of day of the starting date
                val newDate = Calendar.getInstance().apply {
                    // clear() zeroes every field, including milliseconds, so nothing from
                    // getInstance() leaks into the result. For example, a picked day plus a
                    // starting time of 09:30:15 gives that local day at 09:30:15.000.
                    clear()
                    set(selectedDate[Calendar.YEAR],
                        selectedDate[Calendar.MONTH],
                        selectedDate[Calendar.DAY_OF_MONTH],
                        calendar[Calendar.HOUR_OF_DAY],
                        calendar[Calendar.MINUTE],
                        calendar[Calendar.SECOND])
                }
                whenDateSet(newDate)
            }
        }
        // The "date_picker" tag identifies the dialog in the fragment manager.
        builder.show(requireFragmentManager(), "date_picker")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        (requireActivity().application as QuabeLorApplication)
            .applicationComponent
            .injectTemporaryAbsenceDetailsFragment(this)

        // Intercept the app's back press and route it through handleBack
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Disable first so the next back press reaches the activity
                if (isEnabled) {
                    isEnabled = false
                    handleBack()
                }
            }
        }
        // Registering with this fragment as the lifecycle owner ties the callback to the
        // fragment's lifecycle, so it stops receiving back presses once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher
            .addCallback(this, onBackPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // A missing arguments bundle leaves both seeds null and personUuidToReplace unset.
        arguments?.let { bundle ->
            groupShiftOccurrenceDetails = bundle.getParcelable("groupShiftOccurrenceDetails")
            scheduledAbsence = bundle.getParcelable("scheduledAbsence")
            // A present but malformed string makes UUID.fromString throw IllegalArgumentException
            // here.
            bundle.getString("personUuidToReplace")?.let {
                personUuidToReplace = UUID.fromString(it)
            }
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.delete_menu, menu)
        // The item reference is kept so renderState can hide and disable delete while the absence
        // is new.
        deleteMenuItem = menu.findItem(R.id.delete_link)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Data binding receives the fragment and the view model, so the layout can bind to the
        // public click handlers below; each takes a View so it fits a click-listener signature,
        // and none of them reads that View.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_temporary_absence_details, container, false)
        binding.lifecycleOwner = this
        binding.setFragment(this)
        binding.setViewModel(viewModel)
        return binding.root
    }

    /**
     * Only reached from the back callback, which has already disabled itself. Cancel, or cancelling
     * the dialog, re-enables it so the next back press asks again. Discard and the unmodified path call the activity's back
     * handling, which now skips this callback.
     */
    fun handleBack() {
        val itemState = (viewModel.state.value as TemporaryAbsenceDetailsState?)
        if (itemState?.isModified == true) {
            // The dialog appears only when the state marks the data as modified; a null state
            // counts as unmodified and leaves at once.
            MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.discard_changes_title)
                .setMessage(R.string.discard_changes)
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    onBackPressedCallback.isEnabled = true
                    dialog.dismiss()
                }
                .setPositiveButton(R.string.discard) { _, _ -> requireActivity().onBackPressed() }
                .setOnCancelListener { onBackPressedCallback.isEnabled = true }
                .create()
                .show()
        } else {
            requireActivity().onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Deletion goes through a confirmation dialog; only the positive button dispatches Delete,
        // and cancel dispatches nothing.
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.delete_absence_title)
            .setMessage(R.string.delete_absence_message)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.delete) { dialog, _ ->
                viewModel.dispatch(
                    TemporaryAbsenceDetailsIntent.Delete(
                        (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data ?: ContactTemporaryAbsence(personUuidToReplace)
                    )
                )
                // The Delete intent carries the current data, or a blank absence for the person
                // when the state has no data yet.
                dialog.dismiss()
            }.create().show()

        // The dialog has already been shown by this point; the selection result itself comes from
        // the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun renderState(state: TemporaryAbsenceDetailsState) {
        (requireActivity() as? XNavDrawerActivity<*, *>)?.run {
            val titleId = when {
                state.isNewAbsence -> R.string.new_absence_title
                else -> R.string.scheduled_absence_title
            }
            setToolbarTitle(getString(titleId))
        }

        deleteMenuItem?.let {
            // Delete stays hidden and disabled for a new absence, which is the same flag that
            // chooses the "new" title.
            it.isVisible = !state.isNewAbsence
            it.isEnabled = !state.isNewAbsence
        }

        // While loading, the details section becomes INVISIBLE rather than GONE, so it keeps its
        // layout space and the view does not jump when it reappears.
        if (state.loading) {
            SpinnerUtil.showSpinner(requireActivity())
            requireView().findViewById<ConstraintLayout>(R.id.details_section).visibility = View.INVISIBLE
        } else {
            SpinnerUtil.hideSpinner(requireActivity())
            requireView().findViewById<ConstraintLayout>(R.id.details_section).visibility = View.VISIBLE
        }

        // Each validation kind maps to a (title, message) pair; Valid and a null result both give
        // null, so no dialog is shown for them.
        val pair = when (val validation = state.error.getContentIfNotHandled()) {
            is TemporaryAbsenceValidation.InvalidGenericError -> {
                // Generic errors take their title from the attempted action. The message falls
                // back to the exception's localizedMessage when the validation carries none.
                when (val action = validation.action) {
                    is AttemptedAction.Save -> requireContext().getString(R.string.temporary_absence_save_failed_title) to
                            (validation.message ?: validation.error.localizedMessage)
                    is AttemptedAction.Delete -> requireContext().getString(R.string.temporary_absence_delete_failed_title) to
                            (validation.message ?: validation.error.localizedMessage)
                    is AttemptedAction.Unknown -> requireContext().getString(R.string.unexpected_error) to
                            (validation.message ?: validation.error.localizedMessage)
                }
            }
            is TemporaryAbsenceValidation.Valid,
            null -> null
            is TemporaryAbsenceValidation.InvalidDateTime -> {
                when (validation.invalidType) {
                    is InvalidDateTimeType.EndDateBeforeStartDate ->
                        requireContext().getString(R.string.invalid_date_range) to
                                requireContext().getString(R.string.end_date_less_then_start_date)
                    is InvalidDateTimeType.EndTimePast ->
                        requireContext().getString(R.string.end_date_validation_title) to
                                requireContext().getString(R.string.end_date_validation)
                }
            }
            is TemporaryAbsenceValidation.InvalidDateRangeConflict -> {
                // A conflict with one group names that group in the message; a conflict spanning
                // several groups uses a fixed message.
                when (val conflict = validation.conflictType) {
                    is DateRangeConflictType.OverlapMoreThanOneGroup -> {
                        val message = requireContext().getString(R.string.replacement_overlap_more_group)
                        requireContext().getString(R.string.replacement_overlap_title) to message
                    }
                    is DateRangeConflictType.OverlapOneGroup -> {
                        requireContext().getString(R.string.replacement_overlap_title) to
                                getString(R.string.replacement_overlap_one_group, conflict.groupName)
                    }
                }
            }
            is TemporaryAbsenceValidation.InvalidGroup ->
                requireContext().getString(R.string.no_group_title) to
                        requireContext().getString(R.string.no_group_message)
            is TemporaryAbsenceValidation.InvalidReplacementNotAvailable ->
                requireContext().getString(R.string.replacement_not_available_title) to
                        requireContext().getString(R.string.replacement_not_available,
                            validation.firstName, validation.lastName)
            is TemporaryAbsenceValidation.InvalidReplacementRequired -> {
                requireContext().getString(R.string.no_replacement_title) to
                        requireContext().getString(R.string.no_replacement_description)
            }
        }
        // The pair is destructured into title and message, and the dialog has only an OK button,
        // so it just informs the user and changes no state.
        pair?.let { (title, message) ->
            MaterialAlertDialogBuilder(requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
        }

        // Finishing goes through the activity's back path, which still passes through the back
        // callback if it is enabled, so handleBack and its isModified check run first.
        if (state.persistenceComplete) {
            requireActivity().onBackPressed()
        }
    }

    fun showStartDatePicker(view: View) {
        // The picked day is copied into the current data as startDate. When the state has no data
        // yet, a blank absence for the person is dispatched instead, without the picked date.
        val whenDateSelected = { date: Calendar ->
            viewModel.dispatch(TemporaryAbsenceDetailsIntent.UserInteraction(
                (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.copy(startDate = date.time)
                    ?: ContactTemporaryAbsence(personUuidToReplace)
            ))
        }
        // The current startDate seeds both the opening day and the time of day kept by
        // showDatePicker.
        showDatePicker((viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.startDate, whenDateSelected)
    }

    fun showEndDatePicker(view: View) {
        // Mirrors the start date handler, but copies the picked day into endDate.
        val whenDateSelected = { date: Calendar ->
            viewModel.dispatch(TemporaryAbsenceDetailsIntent.UserInteraction(
                (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.copy(endDate = date.time)
                    ?: ContactTemporaryAbsence(personUuidToReplace)
            ))
        }
        showDatePicker((viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.endDate, whenDateSelected)
    }

    /**
     * Shows the time picker starting with the time of [selectedDate], or the current time if it is null
     */
    private fun showTimePicker(
        selectedDate: Date?,
        whenTimeSet: (Int, Int) -> Unit
    ) {
        // A null selectedDate falls back to now, so the picker opens at the current hour and
        // minute.
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate ?: Date()

        val builder = MaterialTimePicker.Builder().apply {
            setHour(calendar[Calendar.HOUR_OF_DAY])
            setMinute(calendar[Calendar.MINUTE])
        }
        val picker = builder.build()
        // Only hour and minute reach the callback; the caller keeps the date and the seconds.
        picker.addOnPositiveButtonClickListener {
            whenTimeSet(picker.hour, picker.minute)
        }
        // The "time_picker" tag identifies the dialog in the fragment manager.
        picker.show(requireFragmentManager(), "time_picker")
    }

    fun showStartTimePicker(view: View) {
        // Hour and minute replace those of the existing startDate, or of now if there is none; day
        // and seconds stay. For example, a start of 09:30:15 with 14:05 picked becomes 14:05:15 on
        // the same day.
        val whenTimeSelected = { hour: Int, minute: Int ->
            val calendar = Calendar.getInstance()
            (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.startDate?.let { calendar.time = it }
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            viewModel.dispatch(TemporaryAbsenceDetailsIntent.UserInteraction(
                (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.copy(startDate = calendar.time)
                    ?: ContactTemporaryAbsence(personUuidToReplace)
            ))
        }
        // The picker opens at the current start time, matching the value the callback edits.
        showTimePicker((viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.startDate, whenTimeSelected)
    }

    fun showEndTimePicker(view: View) {
        // Mirrors the start time handler but edits endDate, keeping that date's day and seconds.
        val whenTimeSelected = { hour: Int, minute: Int ->
            val calendar = Calendar.getInstance()
            (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.endDate?.let { calendar.time = it }
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            viewModel.dispatch(TemporaryAbsenceDetailsIntent.UserInteraction(
                (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.copy(endDate = calendar.time)
                    ?: ContactTemporaryAbsence(personUuidToReplace)
            ))
        }
        showTimePicker((viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.endDate, whenTimeSelected)
    }

    fun onPickReplacementClick(view: View) {
        val intent = Intent(requireActivity(), ContactPickerActivity::class.java)
        // The contact being replaced is passed to the picker under the ExcludeContactId key.
        intent.putExtra("com.quabelor.mobile.ExcludeContactId", personUuidToReplace.toString())
        // The request code 14 is the value matched in onActivityResult to pick up the chosen
        // person.
        startActivityForResult(intent, 14)
    }

    fun onRemoveReplacementClick(view: View) {
        (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.let {
            // A dispatch happens only when a replacement is present, so tapping remove on an empty
            // field sends no intent.
            if (it.replacementPerson != null) {
                viewModel.dispatch(TemporaryAbsenceDetailsIntent.UserInteraction(
                    (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.copy(replacementPerson = null)
                        ?: ContactTemporaryAbsence(personUuidToReplace)
                ))
            }
        }
    }

    /**
     * Opens the group selector pre-filled from the current groups; with no data, it starts from a
     * group set with allGroupsSelected true.
     */
    fun showAffectedGroup(view: View) {
        val uuid = personUuidToReplace.toString()

        // Get list of groups to show
        val tempAbsenceGroup = (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.groups ?: TemporaryAbsenceGroup(allGroupsSelected = true)

        val frag = AffectedGroupListFragment()
        val args = Bundle()
        args.putString("memberId", uuid)

        // Group ids travel as strings in an ArrayList because a Bundle only carries lists of this
        // kind.
        val groups = tempAbsenceGroup.groupMap.keys.stream().map(UUID::toString).collect(Collectors.toList())
        args.putStringArrayList("selectedGroups", ArrayList(groups))
        args.putBoolean("isAllGroups", tempAbsenceGroup.allGroupsSelected)
        frag.arguments = args

        // The listener pairs ids with names by index, so selectedGroupNames must be at least as
        // long as selectedIds.
        frag.selectionListener = { selectedIds: List<String>, isAllGroups: Boolean, selectedGroupNames: List<String> ->
            val tempGroupList = mutableMapOf<UUID, String>()
            selectedIds.forEachIndexed { index, id ->
                try {
                    // An id that fails to parse is logged and skipped together with its name, and
                    // a repeated id overwrites the earlier entry. For example, ids [valid, "x"]
                    // with names [A, B] produce a map holding only valid→A.
                    val uuid = UUID.fromString(id)
                    tempGroupList[uuid] = selectedGroupNames[index]
                } catch (e: IllegalArgumentException) {
                    Log.w(this@TemporaryAbsenceDetailsFragment::class.simpleName, "Error parsing UUID: $id")
                }
            }
            val temporaryAbsenceGroup = TemporaryAbsenceGroup(tempGroupList, isAllGroups)

            viewModel.dispatch(TemporaryAbsenceDetailsIntent.UserInteraction(
                (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.copy(groups = temporaryAbsenceGroup)
                    ?: ContactTemporaryAbsence(personUuidToReplace)
            ))
        }

        val frgManager = requireActivity().supportFragmentManager
        val transaction = frgManager.beginTransaction()
        // The selector replaces this fragment in main_content_frame, and the back-stack entry lets
        // back return here with the view model state intact.
        transaction.replace(R.id.main_content_frame, frag, AffectedGroupListFragment::class.java.simpleName)
        transaction.addToBackStack(AffectedGroupListFragment::class.java.simpleName)
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Non-OK results are also passed on to super here, and then still reach the when below;
        // there a cancelled pick usually carries no data, so no person is read.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
        }

        when (requestCode) {
            14 -> {
                // Only a non-null XMPerson under this extra key updates the replacement; any other
                // result leaves the data as it was.
                val selectedPerson = data?.getParcelableExtra<XMPerson?>("com.quabelor.xmobile.ContactPickerActivity.selectedPerson")
                selectedPerson?.let {
                    viewModel.dispatch(TemporaryAbsenceDetailsIntent.UserInteraction(
                        (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data?.copy(replacementPerson = it)
                            ?: ContactTemporaryAbsence(personUuidToReplace)
                    ))
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Save sends the current data as it stands; the view model reports problems back as
     * state.error, which renderState shows as a dialog.
     */
    fun onSaveClick(view: View) {
        viewModel.dispatch(TemporaryAbsenceDetailsIntent.Save(
            (viewModel.state.value as TemporaryAbsenceDetailsState?)?.data ?: ContactTemporaryAbsence(personUuidToReplace)
        ))
    }

    /**
     * This runs on every start, so the argument seeds are nulled after use; the branches are
     * exclusive, and scheduledAbsence wins when both are present.
     */
    override fun onStart() {
        super.onStart()

        when {
            scheduledAbsence != null -> {
                viewModel.dispatch(TemporaryAbsenceDetailsIntent.LoadExisting(scheduledAbsence!!))
                scheduledAbsence = null
            }
            groupShiftOccurrenceDetails != null -> {
                // A new absence built from the shift details also needs personUuidToReplace, which
                // must have been supplied with those arguments.
                viewModel.dispatch(TemporaryAbsenceDetailsIntent.NewFromGroupShiftDetails(personUuidToReplace, groupShiftOccurrenceDetails!!))
                groupShiftOccurrenceDetails = null
            }
            else -> {
                // A new absence is only created when the view model has no state of its own yet
                // (none, or still its initial one), so edits survive the fragment being stopped
                // and started again.
                if ((viewModel.state.value as TemporaryAbsenceDetailsState?) == null || viewModel.state.value === viewModel.initialState) {
                    // Checking identity against initialState treats a state that was never changed
                    // as empty; otherwise, any prior edit blocks re-creation.
                    viewModel.dispatch(TemporaryAbsenceDetailsIntent.New(personUuidToReplace))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
