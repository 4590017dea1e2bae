/*
 * Shows one incident and lets the user edit its summary, description, severity, status and
 * resolvers, and join or share its collaboration channels. Views are bound in onViewCreated, while
 * onStart loads the data, wires the two dropdowns and starts a ten-second reload loop that onStop
 * cancels. Every state from the view model passes through renderState, which fills the views and
 * shows the one-time result of an edit as a snackbar, with retry on failure. Edits leave as
 * IncidentOverviewIntent dispatches. newInstance must set incidentId and
 * tabContainerParentFragmentManager before the view model or any back or exit navigation is used.
 */
package com.quabelor.xmobile.incidents.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.telephony.PhoneNumberUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.common.date.DateFormats
import com.quabelor.xmobile.contactpicker.ContactPickerFragment
import com.quabelor.xmobile.incidents.view.adapter.CollaborationListAdapter
import com.quabelor.xmobile.incidents.view.adapter.SeverityDropdownAdapter
import com.quabelor.xmobile.incidents.view.adapter.StatusDropdownAdapter
import com.quabelor.xmobile.incidents.view.intent.IncidentOverviewIntent
import com.quabelor.xmobile.incidents.view.model.IncidentOverviewViewModel
import com.quabelor.xmobile.incidents.view.state.IncidentOverviewPartialState
import com.quabelor.xmobile.incidents.view.state.IncidentOverviewState
import com.quabelor.xmobile.model.xm.incidents.IncidentSeverity
import com.quabelor.xmobile.model.xm.incidents.IncidentStatus
import com.quabelor.xmobile.model.xm.incidents.XMIncidentAsset
import com.quabelor.xmobile.model.xm.incidents.XMIncidentAssetSubType
import com.quabelor.xmobile.model.xm.incidents.XMIncidentSeverity
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.view.MviFragment
import com.quabelor.xmobile.textinput.view.TextInputFragment
import com.quabelor.xmobile.utils.MiscUtil
import com.quabelor.xmobile.utils.SpinnerUtil

import io.reactivex.rxjava3.disposables.CompositeDisposable

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IncidentOverviewFragment : MviFragment<IncidentOverviewIntent, IncidentOverviewState, IncidentOverviewPartialState>() {
    /**
     * Built on first access, not at construction. It copies incidentId at that moment, so
     * incidentId must already be set, and requireContext means the fragment must already be
     * attached. The two format strings come from resources and are handed to the view model as
     * they are.
     */
    override val viewModel: IncidentOverviewViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(IncidentOverviewViewModel::class.java)
            .apply {
                incidentId = this@IncidentOverviewFragment.incidentId
                titleFormat =
                    requireContext().getString(com.quabelor.xmobile.R.string.recipient_full_name)
                subtitleFormat =
                    requireContext().getString(com.quabelor.xmobile.R.string.recipient_name_and_device_name)
            }
    }
    /**
     * Read once, when the lazy view model is first created. Assigning it after that point does not
     * reach the view model.
     */
    lateinit var incidentId: String
    /**
     * Back stack popped by the back callback and by an exit state, and the manager that hosts the
     * resolver contact picker and receives its result.
     */
    lateinit var tabContainerParentFragmentManager: FragmentManager
    private lateinit var incidentOverviewView: View
    private lateinit var summaryTextView: TextView
    private lateinit var identifierTextView: TextView
    private lateinit var statusTextView: AutoCompleteTextView
    private lateinit var statusTextLayout: TextInputLayout
    private lateinit var severityTextView: AutoCompleteTextView
    private lateinit var severityTextLayout: TextInputLayout
    private lateinit var durationTextView: TextView
    private lateinit var createdTextView: TextView
    /**
     * Pattern: hour on a 12-hour clock padded to two digits, minutes, AM/PM marker, full month
     * name, unpadded day, four-digit year. The device's default locale decides the month name and
     * marker text.
     */
    private val createdDateFormat = SimpleDateFormat("hh:mm a MMMM d, yyyy", Locale.getDefault())
    private lateinit var descriptionTextView: TextView
    private lateinit var descriptionScrollView: ScrollView
    private lateinit var collaborationCardView: View
    private lateinit var collaborationListAdapter: CollaborationListAdapter
    /**
     * Filled when a bridge join had to wait for the CALL_PHONE permission.
     * onRequestPermissionsResult replays it after a grant.
     */
    private var pendingCallAsset: XMIncidentAsset? = null
    /**
     * Bridge assets need CALL_PHONE before anything is dialled. Other subtypes are opened as a
     * link.
     */
    private val collaborationJoinCallback: (XMIncidentAsset) -> Unit = {
        when (it.subType) {
            XMIncidentAssetSubType.XM_BRIDGE -> {
                if (ensureCallPermission()) {
                    // The order of the checks matters. With both numbers the user picks one in a
                    // dialog, with one number it is dialled at once, and with neither number
                    // nothing happens.
                    if (XMIncidentAsset.hasTollNumber(it) && XMIncidentAsset.hasTollFreeNumber(it)) {
                        setupCallDialog(it)
                    } else if (XMIncidentAsset.hasTollNumber(it)) {
                        MiscUtil.dialPhoneNumber(
                            requireContext(),
                            it.details["conferenceTollNumber"]!! as String,
                            it.details["bridgeId"] as String?, java.lang.Boolean.TRUE
                        )
                    } else if (XMIncidentAsset.hasTollFreeNumber(it)) {
                        MiscUtil.dialPhoneNumber(
                            requireContext(),
                            it.details["conferenceTollFreeNumber"]!! as String,
                            it.details["bridgeId"] as String?, java.lang.Boolean.TRUE
                        )
                    }
                } else {
                    // Remember the asset so the call dialog can be shown once the permission is granted
                    pendingCallAsset = it
                }
            }
            else -> {
                // Opens the asset link in any app that can view it.
                Intent().apply {
                    this.action = Intent.ACTION_VIEW
                    this.data = Uri.parse(it.link)

                    // Checking for a handler first avoids the ActivityNotFoundException that
                    // startActivity throws when no activity matches. A snackbar is shown instead.
                    val handlingActivities = requireContext().packageManager.queryIntentActivities(
                        this,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )

                    if (handlingActivities.isNotEmpty()) {
                        requireContext().startActivity(this)
                    } else {
                        Snackbar.make(
                            requireView(),
                            com.quabelor.xmobile.R.string.collaboration_missing,
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }
    /**
     * Bridge assets are shared as the multi-line number and ID text from
     * buildCollaborationDescription. Any other asset is shared as its bare link. Either way it
     * goes out as plain text through the system chooser, with no chooser title.
     */
    private val collaborationShareCallback: (XMIncidentAsset) -> Unit = {
        val text = if (it.subType == XMIncidentAssetSubType.XM_BRIDGE) {
            buildCollaborationDescription(requireContext(), it)
        } else {
            it.link
        }
        Intent().apply {
            this.action = Intent.ACTION_SEND
            this.putExtra(Intent.EXTRA_TEXT, text)
            this.type = "text/plain"
        }.let { intent ->
            requireContext().startActivity(Intent.createChooser(intent, null))
        }
    }
    /**
     * Disposed in onStop.
     */
    private val disposables = CompositeDisposable()

    /**
     * Enabled from creation. Back pops the tab container's manager instead of using the activity's
     * default back handling.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            tabContainerParentFragmentManager.popBackStack()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registering with this fragment as the lifecycle owner means the dispatcher only uses the
        // callback while the fragment is started, and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * Hides the drawer toggle and shows an up arrow instead. The cast throws if the host activity
     * is not an XNavDrawerActivity.
     */
    @SuppressLint("WrongConstant")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val xNavDrawerActivity = requireActivity() as XNavDrawerActivity<*, *>
        xNavDrawerActivity.setDrawerIndicatorEnabled(false)

        // setDisplayOptions replaces every display flag, so only home and title stay on before the
        // up arrow is enabled.
        xNavDrawerActivity.supportActionBar?.let { actionBar ->
            actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME
                        or ActionBar.DISPLAY_SHOW_TITLE
            )
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Without this call, onCreateOptionsMenu is never invoked and the action bar is not
        // switched to up navigation.
        setHasOptionsMenu(true)
        return inflater.inflate(
            com.quabelor.xmobile.R.layout.incident_overview_fragment,
            container,
            false
        )
    }

    /**
     * Polling coroutine. Started in onStart, cancelled and cleared in onStop.
     */
    private var refreshJob: Job? = null
    /**
     * Written by renderState on every state that carries an incident. The polling loop reads it
     * before each wait.
     */
    private var statusClosed = false

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the request
     * with code 15 and returns false at once. The answer arrives later in
     * onRequestPermissionsResult, which matches on the same code.
     */
    private fun ensureCallPermission(): Boolean {
        return if (requireContext().checkSelfPermission(Manifest.permission.CALL_PHONE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 15)
            false
        } else {
            true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The results array is empty when the permission request is interrupted, so only a real
        // answer is handled.
        if (requestCode == 15 && grantResults.isNotEmpty()) {
            if (grantResults.first() == PackageManager.PERMISSION_DENIED) {
                // After a denial, the dialog offers the app's system details screen through a
                // package: URI, where the user can grant the permission by hand.
                MaterialAlertDialogBuilder(this.requireActivity())
                    .setTitle(com.quabelor.xmobile.R.string.permission_denied_phone)
                    .setPositiveButton(com.quabelor.xmobile.R.string.settings, { _, _ ->
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also { intent ->
                            val uri = Uri.fromParts("package", requireActivity().packageName, null)
                            intent.data = uri
                            startActivity(intent)
                        }
                    })
                    .setNegativeButton(com.quabelor.xmobile.R.string.ok, null)
                    .setMessage(com.quabelor.xmobile.R.string.permission_denied_message_call)
                    .show()
            } else if (grantResults.first() == PackageManager.PERMISSION_GRANTED) {
                // After a grant, the join rules run again for the remembered asset,
                // according to which numbers it has.
                pendingCallAsset?.let { collaborationJoinCallback(it) }
            }
        }
    }

    /**
     * Rebuilds the start icons from the text the two fields currently hold. Status is matched by
     * statusName and severity by its localized name resource. When nothing matches, the icon is
     * left as it is.
     */
    override fun onResume() {
        super.onResume()

        IncidentStatus.values().toList().firstOrNull {
            it.statusName == statusTextView.text.toString()
        }?.let {
            statusTextLayout.setStartIconDrawable(it.getIcon(requireContext()))
        }

        IncidentSeverity.values().toList()
            .firstOrNull {
                // Looks the view up by the same id that severityTextView was bound to.
                requireContext().getString(it.nameId) == requireView().findViewById<AutoCompleteTextView>(
                    com.quabelor.xmobile.R.id.severity
                ).text.toString()
            }?.let {
                // Converts the matched enum to the XMIncidentSeverity that showSeverity expects.
                showSeverity(it.getSeverity(requireContext()))
            }
    }

    override fun onStart() {
        super.onStart()

        // Dispatched on every start, so coming back to the screen reloads the incident.
        viewModel.dispatch(IncidentOverviewIntent.Load())

        // Both adapters are rebuilt on every start. A pick updates the field at once, then
        // dispatches the update. If the update fails, renderState's retry reopens the same
        // dropdown.
        requireContext()
            .let { ctx ->
                StatusDropdownAdapter(ctx).apply {
                    this.onItemClickListener = {
                        showStatus(it.name)
                        viewModel.dispatch(
                            IncidentOverviewIntent.Update(status = it)
                        )
                    }
                }
            }.also {
                statusTextView.setAdapter(it)
            }

        requireContext()
            .let { ctx ->
                SeverityDropdownAdapter(ctx).apply {
                    this.onItemClickListener = {
                        showSeverity(it)
                        viewModel.dispatch(
                            IncidentOverviewIntent.Update(severity = it)
                        )
                    }
                }
            }.also {
                severityTextView.setAdapter(it)
            }

        // Keeps the parent from taking over the drag while the description scrolls. Returning
        // false lets the scroll view still handle the touch itself.
        descriptionScrollView.setOnTouchListener { view, _ ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            false
        }

        // Refresh incident data every 10 seconds
        refreshJob = viewLifecycleOwner.lifecycleScope.launch {
            // The first reload comes ten seconds after start, because the immediate load is the
            // Load dispatched above. delay can be cancelled, so onStop or loss of the view
            // lifecycle ends the loop even mid-wait. For example, once statusClosed turns true the
            // loop exits at its next check, after at most one more wait.
            while (isActive && !statusClosed) {
                delay(10000)
                // The value may be null before the view model has emitted its first state.
                val state = viewModel.state.value as IncidentOverviewState?
                // A failed edit (the changed field with its error) stays on screen until it is
                // retried, so it is not overwritten by a reload.
                if (state == null || state.whatChanged == null || state.error == null) {
                    viewModel.dispatch(IncidentOverviewIntent.Load(false))
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops polling while the fragment is not visible. onStart starts a new job.
        refreshJob?.cancel()
        refreshJob = null

        disposables.dispose()
    }

    /**
     * Binds every lateinit view. The fragment lifecycle runs this before onStart, which relies on
     * these views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        incidentOverviewView = view.findViewById(com.quabelor.xmobile.R.id.incident_overview_view)
        identifierTextView = view.findViewById(com.quabelor.xmobile.R.id.incident_identifier)
        summaryTextView = view.findViewById(com.quabelor.xmobile.R.id.incident_summary)

        view.findViewById<ImageButton>(com.quabelor.xmobile.R.id.incident_summary_edit).let {
            it.setOnClickListener {
                summaryClicked()
            }
        }

        severityTextView =
            view.findViewById(com.quabelor.xmobile.R.id.severity)
        severityTextLayout =
            view.findViewById(com.quabelor.xmobile.R.id.incident_severity_text_layout)
        statusTextView =
            view.findViewById(com.quabelor.xmobile.R.id.incident_status_text)!!
        statusTextLayout =
            view.findViewById(com.quabelor.xmobile.R.id.incident_status_text_layout)
        durationTextView =
            view.findViewById(com.quabelor.xmobile.R.id.incident_duration_text)
        createdTextView =
            view.findViewById(com.quabelor.xmobile.R.id.incident_created_text)
        descriptionScrollView =
            view.findViewById(com.quabelor.xmobile.R.id.incident_description_scrollview)
        descriptionTextView =
            view.findViewById(com.quabelor.xmobile.R.id.incident_description)
        descriptionTextView.setOnClickListener {
            descriptionClicked()
        }
        collaborationCardView =
            view.findViewById(com.quabelor.xmobile.R.id.incident_collaboration_card)
        // The adapter receives the join and share callbacks declared above. Their clicks run
        // inside this fragment.
        collaborationListAdapter = CollaborationListAdapter(
            requireContext(),
            xSharedPreferencesManager,
            null, collaborationJoinCallback, collaborationShareCallback
        )
        // One vertical list of channels. Its items are replaced on each renderState.
        view.findViewById<RecyclerView>(com.quabelor.xmobile.R.id.incident_collaboration_list).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = collaborationListAdapter
        }
        view.findViewById<View>(com.quabelor.xmobile.R.id.incident_resolvers_card)
            .setOnClickListener {
                resolversClicked()
            }
        // Both fields are declared further down the class. Until onViewCreated they are unset, so
        // renderState must not run before it.
        ownerTextView = view.findViewById(com.quabelor.xmobile.R.id.incident_owner)
        reporterTextView = view.findViewById(com.quabelor.xmobile.R.id.incident_reporter)
    }

    /**
     * Opens a multi-select picker for persons, person devices and groups in main_content_frame of
     * the tab container's manager. It is added to the back stack, so back returns here.
     */
    private fun resolversClicked() {
        ContactPickerFragment.newInstance(
            options = ContactPickerFragment.ContactPickerOptions(
                searchTypes = listOf(
                    ContactPickerFragment.ContactPickerOptionSearchType.PERSON,
                    ContactPickerFragment.ContactPickerOptionSearchType.PERSON_DEVICE,
                    ContactPickerFragment.ContactPickerOptionSearchType.GROUP
                ),
                selectionType = ContactPickerFragment.ContactPickerOptionSelectionType.MULTI,
                searchHintTextResourceId = com.quabelor.xmobile.R.string.search_for_resolvers,
                selectedTextResourceId = com.quabelor.xmobile.R.string.selected_resolvers,
                titleTextResourceId = com.quabelor.xmobile.R.string.incident_resolvers
            )
        ).also {
            // The result listener is registered before the transaction commits, so a selection is
            // not missed. It goes out as one AddResolvers intent.
            ContactPickerFragment.setFragmentResultListener(tabContainerParentFragmentManager, this@IncidentOverviewFragment) { resolvers ->
                viewModel.dispatch(IncidentOverviewIntent.AddResolvers(resolvers))
            }
        }.let {
            tabContainerParentFragmentManager.beginTransaction().apply {
                this.replace(
                    com.quabelor.xmobile.R.id.main_content_frame,
                    it,
                    ContactPickerFragment::class.java.simpleName
                )
                this.addToBackStack(null)
                this.commit()
            }
        }
    }

    private lateinit var ownerTextView: TextView
    private lateinit var reporterTextView: TextView

    /**
     * The order of steps matters. An exit pops this screen and stops at once. The loading flag
     * swaps the spinner and the content. Incident fields are filled only when an incident is
     * present, while resolvers and channels are written on every state. Last, the one-time message
     * event is consumed, so a repeated state does not show its snackbar twice.
     */
    override fun renderState(state: IncidentOverviewState) {
        (state as IncidentOverviewState).let { incidentOverviewState ->
            if (incidentOverviewState.exit) {
                tabContainerParentFragmentManager.popBackStack()
                return
            }

            if (incidentOverviewState.loading) {
                SpinnerUtil.showSpinner(requireActivity())
                incidentOverviewView.visibility = View.GONE
            } else {
                SpinnerUtil.hideSpinner(requireActivity())
                incidentOverviewView.visibility = View.VISIBLE
            }

            incidentOverviewState.incident?.let { incident ->
                // Show summary in the app bar and the summary view
                incident.summary.let {
                    (requireActivity() as? XNavDrawerActivity<*, *>)?.supportActionBar?.setTitle(it)
                    summaryTextView.text = it
                }

                identifierTextView.text = incident.incidentIdentifier

                // Text is rewritten only when it differs, so a poll that returns the same status
                // leaves the field and its icon alone.
                if (statusTextView.text.toString() != incident.status?.name?.statusName) {
                    showStatus(incident.status?.name)
                }

                // This flag also stops the polling loop. Resolved and Rejected count as closed.
                statusClosed = when (incident.status?.name) {
                    IncidentStatus.RESOLVED, IncidentStatus.REJECTED -> true
                    else -> false
                }

                // Compared by severity name. The same rule as status applies: an unchanged poll
                // does not touch the field.
                if (severityTextView.text.toString() != incident.severity.name) {
                    showSeverity(incident.severity)
                }

                // Start prefers impactStart over created. End prefers impactEnd over resolved.
                // With no end date the duration runs to now. For example, created 45 minutes ago
                // with no impact or resolved dates gives a 45-minute span, and it grows with each
                // ten-second poll. With no start date the old duration text stays.
                val startDate = incident.impactStart ?: incident.created
                val endDate = incident.impactEnd ?: incident.resolved

                if (startDate != null) {
                    durationTextView.text = endDate?.let {
                        DateFormats.formatDuration(
                            requireContext(),
                            startDate,
                            it
                        )
                    }
                        ?: run { DateFormats.formatDuration(requireContext(), startDate, Date()) }
                }

                // Combines the formatted creation time with the reporter's string form in one
                // resource string.
                createdTextView.text =
                    getString(
                        com.quabelor.xmobile.R.string.incident_created_details,
                        createdDateFormat.format(incident.created),
                        incident.reporter.toString()
                    )

                descriptionTextView.text = incident.description

                // When owner or reporter is null, the view keeps whatever text it had.
                incident.owner?.let {
                    ownerTextView.text = it.toString()
                }

                incident.reporter?.let {
                    reporterTextView.text = it.toString()
                }
            }

            // Written on every state, including states without an incident.
            requireView().findViewById<MaterialTextView>(com.quabelor.xmobile.R.id.incident_resolvers).let {
                it.text = incidentOverviewState.resolversDisplay
            }

            // The card is hidden when there are no channels. The adapter's items are replaced with
            // the state's list each time.
            collaborationCardView.let {
                val assets = incidentOverviewState.channels
                it.visibility = if (assets.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                collaborationListAdapter.items = assets
            }

            // The event pairs the changed field with an optional error. Error plus field gives a
            // retry snackbar. Error with no field is logged and shown as a connection toast. Field
            // with no error gives a success snackbar. Neither gives nothing.
            incidentOverviewState.messageEventState?.getContentIfNotHandled()
                ?.let { updateFieldResult ->
                    updateFieldResult.second?.let { throwable ->
                        when (val whatChanged = updateFieldResult.first) {
                            is IncidentOverviewViewModel.IncidentDetailField.Summary -> {
                                // Retry code 0 reopens the summary editor in onRetry. Codes 1 to 3
                                // below map to the description editor, the severity dropdown and
                                // the status dropdown.
                                showRetrySnackbar(
                                    requireContext().getString(com.quabelor.xmobile.R.string.incident_update_summary_failure)
                                ) {
                                    onRetry(0)
                                }
                            }
                            is IncidentOverviewViewModel.IncidentDetailField.Description -> {
                                showRetrySnackbar(
                                    requireContext().getString(com.quabelor.xmobile.R.string.incident_update_description_failure)
                                ) {
                                    onRetry(1)
                                }
                            }
                            is IncidentOverviewViewModel.IncidentDetailField.Severity -> {
                                showRetrySnackbar(
                                    requireContext().getString(com.quabelor.xmobile.R.string.incident_update_severity_failure)
                                ) {
                                    onRetry(2)
                                }
                            }
                            is IncidentOverviewViewModel.IncidentDetailField.Status -> {
                                showRetrySnackbar(
                                    requireContext().getString(com.quabelor.xmobile.R.string.incident_update_status_failure)
                                ) {
                                    onRetry(3)
                                }
                            }
                            is IncidentOverviewViewModel.IncidentDetailField.Resolvers -> {
                                // The plural form follows the number of resolvers that failed to
                                // add. For example, one addition picks the singular text and three
                                // pick the plural.
                                showRetrySnackbar(
                                    requireContext().resources.getQuantityString(
                                        com.quabelor.xmobile.R.plurals.incident_update_resolvers_failure,
                                        whatChanged.newAdditions.size
                                    )
                                ) {
                                    // Retry sends the same additions again instead of reopening
                                    // the picker.
                                    viewModel.dispatch(
                                        IncidentOverviewIntent.AddResolvers(
                                            whatChanged.newAdditions
                                        )
                                    )
                                }
                            }
                            // A failure not tied to a field gets only a log entry and a generic
                            // connection toast.
                            null -> {
                                XLog.d(javaClass, "render error", throwable)
                                showToast(getString(com.quabelor.xmobile.R.string.connection_error))
                            }
                        }
                    } ?: run {
                        updateFieldResult.first?.let { whatChanged ->
                            val message = when (whatChanged) {
                                is IncidentOverviewViewModel.IncidentDetailField.Summary -> getString(
                                    com.quabelor.xmobile.R.string.incident_update_summary_success
                                )
                                is IncidentOverviewViewModel.IncidentDetailField.Description -> getString(
                                    com.quabelor.xmobile.R.string.incident_update_description_success
                                )
                                is IncidentOverviewViewModel.IncidentDetailField.Severity -> getString(
                                    com.quabelor.xmobile.R.string.incident_update_severity_success
                                )
                                is IncidentOverviewViewModel.IncidentDetailField.Status -> getString(
                                    com.quabelor.xmobile.R.string.incident_update_status_success
                                )
                                is IncidentOverviewViewModel.IncidentDetailField.Resolvers -> requireContext().resources.getQuantityString(
                                    com.quabelor.xmobile.R.plurals.incident_update_resolvers_success,
                                    whatChanged.newAdditions.size
                                )
                            }

                            // Posted to the view's message queue, so the snackbar appears after
                            // the current rendering pass finishes.
                            requireView().post {
                                Snackbar.make(
                                    requireView(),
                                    message,
                                    Snackbar.LENGTH_LONG
                                ).show()
                            }
                        }

                    }
                }
        }
    }

    /**
     * Codes come from the retry snackbars in renderState. Any other value does nothing.
     */
    private fun onRetry(fieldPosition: Int) {
        when (fieldPosition) {
            0 -> summaryClicked()
            1 -> descriptionClicked()
            2 -> severityTextView.showDropDown()
            3 -> statusTextView.showDropDown()
        }
    }

    /**
     * Opens the text editor with the current summary, trimmed. Its length limit comes from the
     * max_incident_description integer resource. The trimmed result goes in as Update's first
     * positional argument, while description uses the named parameter.
     */
    private fun summaryClicked() {
        showTextEditFragment(requireContext().getString(com.quabelor.xmobile.R.string.edit_summary),
            summaryTextView.text.toString().trim(),
            requireContext().resources.getInteger(com.quabelor.xmobile.R.integer.max_incident_description)) {
            viewModel.dispatch(IncidentOverviewIntent.Update(it?.trim()?.toString()))
        }
    }

    /**
     * Same flow as the summary, but the trimmed result is sent as the description field of Update.
     */
    private fun descriptionClicked() {
        showTextEditFragment(requireContext().getString(com.quabelor.xmobile.R.string.edit_description),
            descriptionTextView.text.toString().trim(),
            requireContext().resources.getInteger(com.quabelor.xmobile.R.integer.max_incident_description)) {
            viewModel.dispatch(IncidentOverviewIntent.Update(description = it?.trim()?.toString()))
        }
    }

    /**
     * The snackbar stays until its action is tapped or it is dismissed. The message text may take
     * up to five lines.
     */
    private fun showRetrySnackbar(message: String, snaction: View.OnClickListener) {
        Snackbar.make(requireView(), message, Snackbar.LENGTH_INDEFINITE)
            .apply {
                this.setAction(
                    com.quabelor.xmobile.R.string.retry,
                    snaction
                )
                (this.view.findViewById<View>(com.quabelor.xmobile.R.id.snackbar_text) as TextView).maxLines =
                    5
            }.show()
    }

    /**
     * Builds the choice between toll and toll-free numbers in code, with the toll option checked
     * first. Join dials the chosen number together with the bridge ID.
     */
    private fun setupCallDialog(incidentAsset: XMIncidentAsset) {
        val tempValue = TypedValue()
        // resolveRefs true follows a reference to the final dimension value. Its unit stays packed
        // in data.
        this.resources.getValue(
            com.quabelor.xmobile.R.dimen.incident_channel_call_dialog_radio_text_size,
            tempValue,
            true
        )

        val layoutParams: RadioGroup.LayoutParams =
            RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
        // Only the toll-free button gets these params. Its top margin therefore makes the gap
        // between the two options.
        layoutParams.setMargins(
            layoutParams.marginStart,
            this.resources.getDimensionPixelSize(
                com.quabelor.xmobile.R.dimen.incident_channel_call_dialog_radio_vertical_padding
            ),
            layoutParams.marginEnd,
            layoutParams.bottomMargin
        )

        // complexToFloat returns the number in the dimension's own unit, and textSize treats it as
        // sp. For example, a 16sp dimen gives 16f, then 16sp text.
        val radioTextSize = TypedValue.complexToFloat(tempValue.data)
        val tollRadioButton = RadioButton(requireContext()).apply {
            this.setPadding(
                this.context.resources.getDimensionPixelSize(
                    com.quabelor.xmobile.R.dimen.incident_channel_call_dialog_radio_horizontal_padding
                ),
                this.paddingTop,
                this.paddingRight,
                this.paddingBottom
            )
            this.setText(com.quabelor.xmobile.R.string.incident_collaboration_call_toll)
            this.textSize = radioTextSize
        }
        val tollFreeRadioButton = RadioButton(requireContext()).apply {
            this.layoutParams = layoutParams
            this.setPadding(
                this.context.resources.getDimensionPixelSize(
                    com.quabelor.xmobile.R.dimen.incident_channel_call_dialog_radio_horizontal_padding
                ),
                this.paddingTop,
                this.paddingRight,
                this.paddingBottom
            )
            this.setText(com.quabelor.xmobile.R.string.incident_collaboration_call_tollfree)
            this.textSize = radioTextSize
        }
        RadioGroup(requireContext()).apply {
            this.setPadding(
                this.context.resources.getDimensionPixelSize(
                    com.quabelor.xmobile.R.dimen.incident_channel_call_dialog_horizontal_padding
                ),
                this.context.resources.getDimensionPixelSize(
                    com.quabelor.xmobile.R.dimen.incident_channel_call_dialog_vertical_padding
                ),
                this.paddingEnd,
                this.context.resources.getDimensionPixelSize(
                    com.quabelor.xmobile.R.dimen.incident_channel_call_dialog_vertical_padding
                )
            )
            addView(tollRadioButton)
            addView(tollFreeRadioButton)
            // RadioGroup gives a generated id to any child added without one. The button therefore
            // has an id only after addView, which is why check comes after the two addView calls.
            this.check(tollRadioButton.id)
        }.let { radioGroup ->
            MaterialAlertDialogBuilder(requireContext())
                .setView(radioGroup)
                .setTitle(
                    resources.getString(
                        com.quabelor.xmobile.R.string.incident_collaboration_call_dialog_title,
                        incidentAsset.name
                    )
                )
                .setPositiveButton(
                    com.quabelor.xmobile.R.string.join,
                    { _, _ ->
                        val phoneNumber = if (tollRadioButton.isChecked) {
                            // The checked button picks which details key is read. A missing number
                            // means Join dials nothing.
                            incidentAsset.details["conferenceTollNumber"] as String?
                        } else {
                            incidentAsset.details["conferenceTollFreeNumber"] as String?
                        }

                        phoneNumber?.let {
                            MiscUtil.dialPhoneNumber(requireContext(), it, incidentAsset.details["bridgeId"] as String?,
                                java.lang.Boolean.FALSE)
                        }
                    })
                .setNegativeButton(com.quabelor.xmobile.R.string.cancel, { dialog, _ -> dialog.cancel() })
                .show()
        }
    }

    /**
     * The start icon is tinted with the color resource for the severity level. When the level has
     * no color, the icon is left as it was, but the text is still updated.
     */
    private fun showSeverity(severity: XMIncidentSeverity) {
        IncidentSeverity.getColorResourceId(severity.level)
            ?.let {
                severityTextLayout.let { textLayout ->
                    textLayout.setStartIconDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            com.quabelor.xmobile.R.drawable.incident_severity_indicator
                        )
                    )
                    textLayout.setStartIconTintList(
                        ColorStateList.valueOf(
                            requireContext().getColor(
                                it
                            )
                        )
                    )
                }
            }
        severityTextView.setText(severity.name)
    }

    /**
     * A null status changes neither the text nor the icon.
     */
    private fun showStatus(status: IncidentStatus?) {
        status?.let {
            statusTextView.setText(it.statusName)
            statusTextLayout.setStartIconDrawable(it.getIcon(requireContext()))
        }
    }

    /**
     * Hosted in the activity's own fragment manager under the back-stack name "textInput", not in
     * the tab container. On dismiss the editor is popped at once, then onDismiss runs, so the
     * overview is showing again before the update is dispatched.
     */
    private fun showTextEditFragment(
        title: String,
        initialText: String,
        maxTextLength: Int,
        onDismiss: (String?) -> Unit,
    ) {
        val fragment = TextInputFragment({
            requireActivity().supportFragmentManager.popBackStackImmediate()
            onDismiss(it)
        }, maxTextLength, initialText, title)
        requireActivity().supportFragmentManager.beginTransaction().apply {
            this.replace(com.quabelor.xmobile.R.id.main_content_frame, fragment, null)
            this.addToBackStack("textInput")
            this.commit()
        }
    }

    companion object {
        /**
         * Formats for the default locale's country. If formatting throws, the raw number is
         * returned unchanged.
         */
        private fun formatPhoneNumber(number: String): String {
            return try {
                PhoneNumberUtils.formatNumber(number, Locale.getDefault().country)
            } catch (e: Exception) {
                number
            }
        }

        /**
         * Builds up to three lines: toll number, toll-free number and bridge ID. A value appears
         * only when it is present and isProvisioned accepts it. listOfNotNull drops the rest
         * before they are joined with newlines. For example, a provisioned toll number and bridge
         * ID with no toll-free entry give two lines. No usable values give an empty string.
         */
        fun buildCollaborationDescription(context: Context, incidentAsset: XMIncidentAsset): String {
            return listOfNotNull(
                incidentAsset.details["conferenceTollNumber"]?.let {
                    if (XMIncidentAsset.isProvisioned(it as String)) {
                        context.getString(
                            com.quabelor.xmobile.R.string.incident_collaboration_xmbridge_description_toll_number,
                            formatPhoneNumber(it)
                        )
                    } else {
                        null
                    }
                },
                incidentAsset.details["conferenceTollFreeNumber"]?.let {
                    if (XMIncidentAsset.isProvisioned(it as String)) {
                        context.getString(
                            com.quabelor.xmobile.R.string.incident_collaboration_xmbridge_description_toll_free_number,
                            formatPhoneNumber(it)
                        )
                    } else {
                        null
                    }
                },
                incidentAsset.details["bridgeId"]?.let {
                    if (XMIncidentAsset.isProvisioned(it as String)) {
                        context.getString(
                            com.quabelor.xmobile.R.string.incident_collaboration_xmbridge_description_bridge_id,
                            it
                        )
                    } else {
                        null
                    }
                }
            ).joinToString(separator = "\n")
        }

        /**
         * Sets both lateinit fields that the view model, back handling and navigation depend on.
         * They are passed as direct assignments, not through an arguments bundle.
         */
        fun newInstance(
            createdIncidentId: String,
            parentFragmentManager: FragmentManager,
        ): IncidentOverviewFragment {
            return IncidentOverviewFragment()
                .apply {
                    this.incidentId = createdIncidentId
                    this.tabContainerParentFragmentManager = parentFragmentManager
                }
        }
    }
}
