/*
 * Runs a screen for writing and starting an incident in an MVI style. Each user edit becomes a
 * CreateIncidentIntent dispatched to the view model: typing a summary, picking a severity, using
 * the description editor or choosing resolvers. Each CreateIncidentState that comes back goes
 * through renderState, which shows spinners, an error dialog, field values and whether the
 * initiate action is enabled. The options menu must exist before an InitiateEnabled or
 * InitiateDisabled state renders, because that branch writes initiateButton. When initiation
 * completes, the back stack is rebuilt as incident list then overview. A Done state reports a time
 * to doneCallback and closes the screen.
 */
package com.quabelor.xmobile.incidents.view

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jakewharton.rxbinding.widget.RxTextView
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.hideKeyboard
import com.quabelor.xmobile.contactpicker.ContactPickerFragment
import com.quabelor.xmobile.incidents.view.adapter.SeverityDropdownAdapter
import com.quabelor.xmobile.incidents.view.intent.CreateIncidentIntent
import com.quabelor.xmobile.incidents.view.model.CreateIncidentViewModel
import com.quabelor.xmobile.incidents.view.state.CreateIncidentLifecycle
import com.quabelor.xmobile.incidents.view.state.CreateIncidentPartialState
import com.quabelor.xmobile.incidents.view.state.CreateIncidentState
import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.incidents.IncidentSeverity
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.view.MviFragment
import com.quabelor.xmobile.textinput.view.TextInputFragment
import com.quabelor.xmobile.utils.SpinnerUtil
import com.quabelor.xmobile.widget.InitiatingIncidentDialog
import java.util.concurrent.TimeUnit
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class CreateIncidentFragment : MviFragment<CreateIncidentIntent, CreateIncidentState, CreateIncidentPartialState>() {

    /**
     * Assigned only in onViewCreated. Because it is lateinit, reading it through the companion
     * getter before then throws UninitializedPropertyAccessException.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    companion object Args {
        /**
         * Back stack entry name used when the description editor is pushed.
         */
        const val TAG_TEXT_INPUT = "textInput"

        /**
         * For CreateIncidentDialogListener, which turns the back handling off and on.
         */
        @JvmStatic
        fun getOnBackPressedCallback(fragment: CreateIncidentFragment): OnBackPressedCallback = fragment.onBackPressedCallback
    }

    private val logTag = CreateIncidentFragment::class.java.simpleName

    private val subscriptions = CompositeSubscription()

    /**
     * Called only from the Done branch, with the post time minus ten seconds. While it is null,
     * nothing is reported.
     */
    var doneCallback: ((Long) -> Unit)? = null

    /**
     * Backing cache for initiatingSpinner. onDestroyView sets it back to null, so the next view
     * builds a new dialog from the then current context.
     */
    private var initiatingSpinnerDialog: InitiatingIncidentDialog? = null
    /**
     * The dialog is built on first read and cached. This means the isShowing checks in renderState
     * and onStop also create a dialog when none exists. Dismissing the dialog dispatches
     * SpinnerDismissed.
     */
    private val initiatingSpinner: InitiatingIncidentDialog
        get() = initiatingSpinnerDialog ?: InitiatingIncidentDialog(requireContext()) { viewModel.dispatch(CreateIncidentIntent.SpinnerDismissed) }
            .also { initiatingSpinnerDialog = it }
    /**
     * This is the id of the parent of the fragment's root view, so it must first be read while a
     * view exists. After the first read, the cached value is reused for the life of this instance.
     */
    private val containerViewId: Int by lazy {
        (requireView().parent as View).id
    }

    /**
     * Built on first access, which happens in onCreate. The title, subtitle format and default
     * subtitle strings are given to the view model once for each fragment instance.
     */
    override val viewModel: CreateIncidentViewModel by lazy {
        val vm = ViewModelProvider(this, viewModelFactory).get(CreateIncidentViewModel::class.java)
        vm.titleFormat = requireContext().getString(R.string.recipient_full_name)
        vm.subtitleFormat = requireContext().getString(R.string.recipient_name_and_device_name)
        vm.subtitle = requireContext().getString(R.string.incident_no_resolvers)
        return@lazy vm
    }

    /**
     * Assigned in onCreateOptionsMenu and enabled there as the current state says, since the menu
     * is built again after a render (back from the description editor). Rendering the Initiate
     * states reads it, so the menu must exist first.
     */
    private lateinit var initiateButton: MenuItem

    /**
     * Maps the state's lifecycle to the UI. Only the Initiate branches touch the form fields, and
     * they need both the view and initiateButton to exist.
     */
    override fun renderState(state: CreateIncidentState) {
        when (state.lifecycle) {
            // Loading uses the activity-wide spinner, while Initiating uses the dedicated dialog.
            CreateIncidentLifecycle.Loading -> SpinnerUtil.showSpinner(requireActivity())
            CreateIncidentLifecycle.Initiating -> initiatingSpinner.show()
            // Both Initiate states first hide whichever spinner an earlier Loading or Initiating
            // state left up.
            CreateIncidentLifecycle.InitiateDisabled, CreateIncidentLifecycle.InitiateEnabled -> {
                SpinnerUtil.hideSpinner(requireActivity())

                if (initiatingSpinner.isShowing)
                    initiatingSpinner.cancel()

                // When the state carries an error, the field rendering below is skipped. The
                // fields keep what they already show and the button state is left as it was. Retry
                // sends a new Post stamped with the current time.
                state.error?.also {
                    XLog.logErrorThrowable(logTag, "Trouble creating incident", it)
                    MaterialAlertDialogBuilder(requireContext()).apply {
                        setTitle(R.string.create_incident_error_title)
                        setMessage(R.string.create_incident_error_message)
                        setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        setPositiveButton(R.string.retry) { dialog, _ ->
                            dialog.dismiss()
                            viewModel.dispatch(CreateIncidentIntent.Post(System.currentTimeMillis()))
                        }
                    }.show()
                } ?: run {
                    val summary = requireView().findViewById<TextInputEditText>(R.id.incident_summary).text.toString()
                    // The summary is written only when it differs from the field. setText would
                    // move the cursor and fire another text change, which the debounced pipeline
                    // would turn into another Update. A null summary compares as empty, so an
                    // empty field stays untouched.
                    if (summary != (state.summary ?: "")) requireView().findViewById<TextInputEditText>(R.id.incident_summary).setText(state.summary)
                    // The description is always overwritten, since it changes only through the
                    // separate editor screen.
                    requireView().findViewById<TextInputEditText>(R.id.incident_description).setText(state.description)
                    requireView().findViewById<AutoCompleteTextView>(R.id.severity).also { autoCompleteTextView ->
                        (autoCompleteTextView.adapter as SeverityDropdownAdapter).also { severityDropdownAdapter ->
                            state.severities.also { severities ->
                                severityDropdownAdapter.items = severities ?: listOf()
                                // A null severity list is shown as an empty dropdown.
                                severityDropdownAdapter.notifyDataSetChanged()
                            }
                            // Passing false keeps the dropdown from filtering or opening when the
                            // text is set from code.
                            autoCompleteTextView.setText(state.severity.name, false)
                            // The icon is tinted only when the level has a color resource;
                            // otherwise the previous tint stays.
                            IncidentSeverity.getColorResourceId(state.severity.level)?.also { colorResId ->
                                requireView().findViewById<TextInputLayout>(R.id.incident_severity_text_layout)
                                        .setStartIconTintList(ColorStateList.valueOf(requireContext().getColor(colorResId)))
                            }
                        }
                    }
                    // The resolver text is built by the state; clicking this view opens the
                    // contact picker set up in onViewCreated.
                    requireView().findViewById<MaterialTextView>(R.id.incident_resolvers).run {
                        text = state.resolversDisplayText
                    }
                    // set on or off
                    initiateButton.isEnabled = state.lifecycle == CreateIncidentLifecycle.InitiateEnabled
                }
            }
            CreateIncidentLifecycle.InitiationComplete -> {
                // A complete state without an id is treated as a broken state. The thrown
                // IllegalStateException's message is the string form of an
                // IllegalArgumentException.
                val newIncidentId = state.newId ?: throw IllegalStateException(
                    IllegalArgumentException("State is InitiationComplete but newId is null").toString()
                )

                // The list fragment found by tag is reused, or a new one is made. Then every back
                // stack entry is popped; popBackStackImmediate returns false once nothing is left
                // to pop.
                containerViewId.also { containerViewId ->
                    requireActivity().supportFragmentManager.also { fragmentManager ->
                        (fragmentManager.findFragmentByTag(IncidentListFragment::class.java.simpleName)
                            ?: IncidentListFragment(xSharedPreferencesManager)).also { incidentListFragmentInitial ->
                            while (fragmentManager.popBackStackImmediate()) {
                                // empty
                            }
                            // One transaction shows the list, records it on the back stack, then
                            // replaces it with the new incident's overview, so back from the
                            // overview lands on the list.
                            fragmentManager
                                .beginTransaction()
                                .replace(containerViewId, incidentListFragmentInitial, IncidentListFragment::class.java.simpleName)
                                .addToBackStack(IncidentListFragment::class.java.simpleName)
                                .replace(containerViewId, IncidentOverviewFragment.newInstance(newIncidentId, fragmentManager), IncidentOverviewFragment::class.java.simpleName)
                                .commit()
                        }
                    }
                }
            }
            CreateIncidentLifecycle.Done -> {
                // For example, a postTime of 1,000,000 ms gives 990,000 ms to doneCallback. When
                // postTime is null, the callback is skipped but the screen still closes.
                state.postTime?.also { postTime ->
                    val autoLoadItemPostTime = postTime - (10 * 1000)
                    doneCallback?.also {
                        it(autoLoadItemPostTime)
                    }
                }
                // Pops this screen off the activity's back stack.
                requireActivity().supportFragmentManager.popBackStackImmediate()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance is retained across configuration changes, so onCreate and this
        // initial Load run once for each instance rather than once for each rotation.
        retainInstance = true
        viewModel.dispatch(CreateIncidentIntent.Load(true))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        (requireActivity() as XNavDrawerActivity<*, *>).also {
            it.setDrawerIndicatorEnabled(false)
            it.getSupportActionBar()?.apply {
                setTitle(getString(R.string.initiate_incident))
                setDisplayHomeAsUpEnabled(true)
            }
        }

        // The menu is rebuilt whenever the screen returns, for example from the description
        // editor, so initiateButton is reassigned each time.
        inflater.inflate(R.menu.initiate_incident, menu)
        initiateButton = menu.findItem(R.id.action_initiate)
        // Before the view model has emitted any state, the cast value is null and the action
        // starts disabled.
        initiateButton.isEnabled = (viewModel.state.value as CreateIncidentState?)?.lifecycle == CreateIncidentLifecycle.InitiateEnabled
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This registers for onCreateOptionsMenu, which assigns the initiateButton that
        // renderState reads.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.incident_create_fragment, container, false);
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_initiate -> {
                // The enabled check lets Post go out only when the last rendered state allowed
                // initiating.
                if (initiateButton.isEnabled) {
                    hideKeyboard()
                    viewModel.dispatch(CreateIncidentIntent.Post(System.currentTimeMillis()))
                }
                // The click is consumed even when the action is disabled.
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onStop() {
        super.onStop()

        // Closes the initiating dialog when the screen stops being visible, so it does not stay
        // over other UI.
        if (initiatingSpinner.isShowing)
            initiatingSpinner.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear unsubscribes the summary subscription but leaves the composite usable for the next
        // view's subscription.
        subscriptions.clear()
        initiatingSpinnerDialog = null
    }

    /**
     * Wires each input to an intent. For the summary, skip(1) drops the field's starting text, and
     * debounce sends one Update after each pause in typing, lasting the resource's timeout in
     * milliseconds.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new adapter is made for each view. renderState finds it again through the
        // AutoCompleteTextView and fills in its items.
        val severityDropdownAdapter = SeverityDropdownAdapter(requireContext())
        requireView().findViewById<AutoCompleteTextView>(R.id.severity).also { autoCompleteTextView ->
            autoCompleteTextView.setAdapter(severityDropdownAdapter)
            // The picked severity is read back from the adapter by position.
            autoCompleteTextView.setOnItemClickListener { _, _, position, _ ->
                viewModel.dispatch(CreateIncidentIntent.Update(severity = severityDropdownAdapter.getItem(position)))
            }
        }

        // Summary
        RxTextView.textChanges(requireView().findViewById<TextInputEditText>(R.id.incident_summary))
            .skip(1)
            .debounce(requireContext().resources.getInteger(R.integer.textview_observable_timeout_milliseconds).toLong(), TimeUnit.MILLISECONDS)
            .map { CreateIncidentIntent.Update(summary = it.toString()) }
            .observeOn(AndroidSchedulers.mainThread())
            .also {
                // The subscription is kept in subscriptions, which onDestroyView acts on.
                subscriptions.add(
                    it.subscribe(
                        { dispatchable ->
                            viewModel.dispatch(dispatchable)
                        },
                        { err ->
                            XLog.logErrorThrowable(logTag, "Trouble handling edit text event", err)
                        }
                    )
                )
            }

        // Description
        requireView().findViewById<TextInputEditText>(R.id.incident_description).setOnClickListener {
            // Opens a full-screen editor that starts with the current description, trimmed and
            // capped at the max-length resource.
            val titleText = requireContext().getString(R.string.edit_description)
            val textInputFragment = TextInputFragment(
                { text ->
                    requireActivity().supportFragmentManager.also { fragmentManager ->
                        fragmentManager.popBackStack()
                        // Pops the editor, then sends the trimmed result. A null result is passed
                        // on as null.
                        viewModel.dispatch(CreateIncidentIntent.Update(description = text?.trim()))
                    }
                },
                requireContext().resources.getInteger(R.integer.max_incident_description),
                requireView().findViewById<TextInputEditText>(R.id.incident_description).text.toString().trim(),
                titleText
            )
            // Replacing main_content_frame destroys this view; when it returns, the view and menu
            // are built again and filled from the latest state.
            requireActivity().supportFragmentManager.also {
                it.beginTransaction()
                    .replace(R.id.main_content_frame, textInputFragment, null)
                    .addToBackStack(TAG_TEXT_INPUT)
                    .commit()
            }
        }

        // Resolvers
        requireView().findViewById<MaterialTextView>(R.id.incident_resolvers).run {
            // The picker starts with the resolvers from the latest state, or none. Its result
            // listener is registered, with this fragment as the lifecycle owner, before the
            // transaction runs.
            setOnClickListener {
                ContactPickerFragment.newInstance(
                    ContactPickerFragment.ContactPickerOptions(
                        listOf(
                            ContactPickerFragment.ContactPickerOptionSearchType.PERSON,
                            ContactPickerFragment.ContactPickerOptionSearchType.GROUP,
                            ContactPickerFragment.ContactPickerOptionSearchType.PERSON_DEVICE
                        ),
                        ContactPickerFragment.ContactPickerOptionSelectionType.MULTI,
                        R.string.search_for_resolvers,
                        R.string.selected_resolvers,
                        R.string.incident_resolvers,
                        (viewModel.state.value as CreateIncidentState?)?.resolvers ?: emptyList()
                    )
                ).also { fragment ->
                    ContactPickerFragment.setFragmentResultListener(
                        parentFragmentManager,
                        this@CreateIncidentFragment
                    ) { recipients: List<QuabeLorRecipient> ->
                        viewModel.dispatch(CreateIncidentIntent.Update(resolvers = recipients))
                    }
                    // This uses parentFragmentManager, the same manager the result listener was
                    // registered on.
                    parentFragmentManager
                        .beginTransaction()
                        .replace(R.id.main_content_frame, fragment, ContactPickerFragment::class.java.simpleName)
                        .addToBackStack(null).commit()
                }
            }
        }
        // Asks before discarding edits. The callback turns itself off before deciding, so
        // requireActivity().onBackPressed() goes to the next handler instead of coming back here.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The check is kept even though the dispatcher only calls enabled callbacks,
                // because the companion getter lets others switch it.
                if (isEnabled) {
                    isEnabled = false
                    // With no changes, the back press goes through at once.
                    if (viewModel.hasChanges()) {
                        AlertDialog.Builder(requireContext()).apply {
                            setTitle(R.string.discard_changes_title)
                            setMessage(R.string.discard_changes)
                            // Discard leaves the callback disabled so the repeated back press
                            // leaves the screen.
                            setPositiveButton(R.string.discard) { _, _ ->
                                requireActivity().onBackPressed()
                            }
                            // Cancel re-enables the callback, so the next back press asks again.
                            setNegativeButton(R.string.cancel) { _, _ ->
                                isEnabled = true
                            }
                            // Dismissing the dialog without a button re-enables the callback, the
                            // same as Cancel.
                            setOnCancelListener {
                                isEnabled = true
                            }
                        }.show()
                    } else requireActivity().onBackPressed()
                }
            }
        }
        // Binding to viewLifecycleOwner removes the callback when this view is destroyed; each new
        // view registers a fresh one.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }
}
