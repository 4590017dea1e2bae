/*
 * Shows the tracking report for one event and keeps it current. The view model receives a Load
 * when the fragment starts, then a Refresh(false) every three seconds until the event is
 * terminated, and each resulting state goes through showContent to the adapter. The last event
 * status and statistics are stored, and the Manage popup, the refresh loop and drill-down
 * navigation read them. Manage dispatches status changes for suspending, resuming or terminating
 * the event. Row clicks open suppressed events, comments or drill-down screens in place of the
 * main content frame, each on the back stack. The view model is created lazily and reads eventId
 * and action once, so both must be set before it is first used.
 */
package com.quabelor.xmobile.events.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupMenu
import androidx.appcompat.app.ActionBar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quabelor.xmobile.R
import com.quabelor.xmobile.TrackingDrillDownFragment
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.events.view.adapter.TrackingReportAdapter
import com.quabelor.xmobile.events.view.intent.TrackingReportIntent
import com.quabelor.xmobile.events.view.model.TrackingReportViewModel
import com.quabelor.xmobile.events.view.state.TrackingReportPartialState
import com.quabelor.xmobile.events.view.state.TrackingReportState
import com.quabelor.xmobile.model.tracking.EventResponseStatistics
import com.quabelor.xmobile.model.tracking.Tracking
import com.quabelor.xmobile.model.trackingDetails.TrackingReportStatus
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.utils.SpinnerUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.HttpException

class TrackingReportFragment : MviListFragment<EventResponseStatistics, TrackingReportIntent, TrackingReportState, TrackingReportPartialState>() {
    companion object {
        /**
         * Bundle keys read in onCreate and onCreateView; the event id is also passed on under
         * EXTRA_EVENT_ID to the drill-down screen.
         */
        const val EXTRA_EVENT_ID = "com.quabelor.xmobile.events.view.TrackingReportFragment.eventId"
        const val EXTRA_FROM_NAME = "com.quabelor.xmobile.events.view.TrackingReportFragment.formName"
        const val EXTRA_ACTION = "com.quabelor.xmobile.events.view.TrackingReportFragment.action"
    }

    /**
     * Built on first access and scoped to this fragment; user event details mode is on only when
     * action equals that exact string, so a null action turns it off.
     */
    override val viewModel: TrackingReportViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[TrackingReportViewModel::class.java].apply {
            setEventId(this@TrackingReportFragment.eventId)
            setUserEventDetails(this@TrackingReportFragment.action == "com.quabelor.xmobile.GetUserEventTrackingDetails")
        }
    }

    override val emptyViewText by lazy {
        getString(R.string.no_tracking)
    }

    /**
     * Does nothing until the view model has an event UUID, so a click during the first load is
     * ignored.
     */
    private val suppressedListener = View.OnClickListener {
        val uuid = viewModel.eventUuid ?: return@OnClickListener

        val fragment = SuppressedEventsListFragment().apply {
            arguments = Bundle().apply {
                putString("eventUuid", uuid)
            }
        }

        fragmentManager?.beginTransaction()?.apply {
            replace(R.id.main_content_frame, fragment, SuppressedEventsListFragment::class.java.simpleName)
            addToBackStack(null)
            commit()
        }
    }

    /**
     * Same pattern as the suppressed listener, opening the comments list for the current event
     * UUID instead.
     */
    private val commentsListener = View.OnClickListener {
        val uuid = viewModel.eventUuid ?: return@OnClickListener

        val fragment = EventCommentsListFragment().apply {
            arguments = Bundle().apply {
                putString("eventUuid", uuid)
            }
        }

        fragmentManager?.beginTransaction()?.apply {
            replace(R.id.main_content_frame, fragment, EventCommentsListFragment::class.java.simpleName)
            addToBackStack(null)
            commit()
        }
    }

    /**
     * Maps the clicked view to a drill-down status and an analytics event name, starting from
     * response "All" and the Responded event.
     */
    private val drillDownListener = View.OnClickListener { v: View ->
        val status: TrackingReportStatus?
        var response: String = "All"
        var event: String = "XmViewTrackingReportDrillDownResponded"

        when (v.id) {
            R.id.tracking_report_status_responded -> status = TrackingReportStatus.RESPONDED

            R.id.tracking_report_status_failed -> {
                status = TrackingReportStatus.FAILED
                event = "XmViewTrackingReportDrillDownFailed"
            }

            R.id.tracking_report_status_delivered -> {
                status = TrackingReportStatus.DELIVERED
                event = "XmViewTrackingReportDrillDownDelivered"
            }

            R.id.tracking_report_status_pending -> {
                status = TrackingReportStatus.PENDING
                event = "XmViewTrackingReportDrillDownPending"
            }

            else -> {
                // Any other view with a response tag is a response row, and a row without the tag
                // is the total-users row. For example, a tag "Yes" gives RESPONDED with response
                // "Yes", while a tag equal to the no-response label in any case gives NO_RESPONSE.
                if (v.getTag(R.string.response) != null) {
                    response = v.getTag(R.string.response) as String
                    status = if (response.equals(getString(R.string.no_response), ignoreCase = true)) {
                        event = "XmViewTrackingReportDrillDownNoResponse"
                        TrackingReportStatus.NO_RESPONSE
                    } else {
                        TrackingReportStatus.RESPONDED
                    }
                } else {
                    status = TrackingReportStatus.ALL
                    event = "XmViewTrackingReportDrillDownTotalUsers"
                }
            }
        }

        val trackingDrillDownFragment = TrackingDrillDownFragment()
        val fragment = trackingDrillDownFragment.apply {
            arguments = Bundle().apply {
                putLong(EXTRA_EVENT_ID, this@TrackingReportFragment.eventId)
                putSerializable("TrackingDrillDownFragment.EXTRA_DRILL_DOWN_STATUS", status)
                // The terminated flag is taken at click time from the status last shown, so it can
                // lag a change made since the previous refresh.
                putBoolean("TrackingDrillDownFragment.EXTRA_EVENT_TERMINATED", this@TrackingReportFragment.isTerminated())
            }

            // Drops null names and removes the first entry equal to the no-response label from the
            // choices. If no statistics have arrived yet, the options are null, and "All" stays
            // selected when the Responded total was clicked.
            if (status == TrackingReportStatus.RESPONDED) {
                val responseOptions = this@TrackingReportFragment.tracking?.getAllResponseNames()?.filterNotNull()
                    ?.minus(this@TrackingReportFragment.getString(R.string.no_response))
                setResponseOptions(responseOptions, response)
            }
        }

        fragmentManager?.beginTransaction()?.apply {
            replace(R.id.main_content_frame, fragment, TrackingDrillDownFragment::class.java.simpleName)
            addToBackStack(null)
            commit()
        }

        (requireActivity().application as QuabeLorApplication).trackEvent(event)
    }

    // Drill-down is only offered when the server's "event/tracking" resource (stored per account
    // from /home under its name) has version 2 or later
    private val drillDownListenerOrNull: View.OnClickListener? get() {
        // A missing key counts as 0. The adapter is built lazily and reads this once, so a version
        // that changes later only takes effect when the fragment is created again.
        val count = xSharedPreferencesManager.getLong2(xSharedPreferencesManager.getCurrentAccount(), "event/tracking", 0L)

        if (count >= 2) {
            return drillDownListener
        }

        return null
    }

    override val adapter by lazy {
        TrackingReportAdapter(
            requireContext(),
            formName,
            suppressedListener,
            commentsListener,
            drillDownListenerOrNull
        )
    }

    /**
     * Stays 0 when neither the arguments nor the saved state carry an event id.
     */
    private var eventId: Long = 0
    private var formName: String? = null
    private var action: String? = null
    /**
     * Both stay null until the first showContent, so until then the event counts as not terminated
     * and Manage offers neither suspend nor resume.
     */
    private var eventStatus: String? = null
    private var tracking: Tracking? = null
    private lateinit var manageButton: Button
    // the report can render before the menu is built; the menu then takes Manage's visibility from here
    private var manageShown = true
    private var managePopupMenu: PopupMenu? = null
    /**
     * Assigned in onStart and cancelled in onStop or on a 403 response.
     */
    private lateinit var autoRefreshJob: Job

    /**
     * Arguments are read before super.onCreate, so they are already set if the view model is first
     * accessed there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (arguments != null) {
            eventId = arguments!!.getLong(EXTRA_EVENT_ID)
            formName = arguments!!.getString(EXTRA_FROM_NAME)
            action = arguments!!.getString(EXTRA_ACTION)
        }

        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)

        // Analytics - reports viewed
        application.trackEvent("XmViewReports")
    }

    /**
     * The menu is cleared so only Manage is shown, and manageButton is replaced each time the menu
     * is rebuilt.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()

        val manageMenuItem = menu.add(getString(R.string.manage))
        @SuppressLint("InflateParams") val manageButtonLayout = (requireActivity()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.event_report_tracking_action_bar, null, false)

        manageButton = manageButtonLayout.findViewById(R.id.manage_button)
        manageButton.isVisible = manageShown
        // A new popup is built on every click, so the suspend and resume items always match the
        // status last shown.
        manageButton.setOnClickListener {
            val popupMenu = PopupMenu(requireContext(), manageButtonLayout)
            // Kept so that showContent can close an open popup once Manage is no longer allowed.
            managePopupMenu = popupMenu
            popupMenu.menuInflater.inflate(R.menu.manage_menu, popupMenu.menu)

            val suspendItem = popupMenu.menu.findItem(R.id.suspend)
            suspendItem.isVisible = eventStatus == "ACTIVE"

            val resumeItem = popupMenu.menu.findItem(R.id.resume)
            resumeItem.isVisible = eventStatus == "SUSPENDED"

            // Each choice dispatches UpdateEventStatus with the id as a string. Terminate
            // dispatches only after the dialog's positive button, and returning true marks the
            // item click as handled.
            popupMenu.setOnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.suspend -> {
                        viewModel.dispatch(
                            TrackingReportIntent.UpdateEventStatus(eventId.toString(), "SUSPENDED")
                        )
                    }

                    R.id.resume -> {
                        viewModel.dispatch(
                            TrackingReportIntent.UpdateEventStatus(eventId.toString(), "ACTIVE")
                        )
                    }

                    R.id.terminate -> {
                        val dialog = MaterialAlertDialogBuilder(requireActivity())
                        dialog.setTitle(R.string.event_termination_warning_title)
                        dialog.setNegativeButton(R.string.cancel) { d, _ ->
                            d.dismiss()
                        }
                        dialog.setPositiveButton(R.string.event_status_terminate) { d, _ ->
                            d.dismiss()
                            viewModel.dispatch(
                                TrackingReportIntent.UpdateEventStatus(eventId.toString(), "TERMINATED")
                            )
                        }
                        dialog.setMessage(R.string.event_termination_warning_message)
                        dialog.create().show()
                    }
                }
                true
            }
            popupMenu.show()
        }

        manageMenuItem.setActionView(manageButtonLayout).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_IF_ROOM
        )

        (requireActivity() as XNavDrawerActivity<*, *>).run {
            hideNavDrawer()
            setBackIcon(menu)
            setBackArrowToolBar(false)
            supportActionBar?.run {
                setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_SHOW_HOME
                )
                setDisplayHomeAsUpEnabled(true)
                setTitle(R.string.tracking)
            }
            stopTimer(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Saved values win over the arguments, and each current value is the default when a key is
        // absent.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong(EXTRA_EVENT_ID, eventId)
            formName = savedInstanceState.getString(EXTRA_FROM_NAME, formName)
            action = savedInstanceState.getString(EXTRA_ACTION, action)
        }

        return inflater.inflate(R.layout.tracking_report_padded_list, container, false)
    }

    /**
     * Tied to the view lifecycle scope, so the loop also ends when the view is destroyed. The
     * terminated check runs before each wait: once a terminated status is shown, the loop sends at
     * most one more refresh and then exits.
     */
    override fun onStart() {
        super.onStart()
        viewModel.dispatch(TrackingReportIntent.Load)
        autoRefreshJob = viewLifecycleOwner.lifecycleScope.launch {
            while (isActive && !isTerminated()) {
                delay(3000L)
                viewModel.dispatch(TrackingReportIntent.Refresh(false))
            }
        }
    }

    /**
     * Three status strings count as terminated; any other value, including null, does not.
     */
    private fun isTerminated(): Boolean {
        return eventStatus == "TERMINATED" || eventStatus == "TERMINATED_EXTERNAL" || eventStatus == "TERMINATED_BY_USER"
    }

    override fun onStop() {
        super.onStop()
        autoRefreshJob.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the no-events image above the empty-view text.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(
            null,
            resources.getDrawable(R.drawable.no_events),
            null,
            null
        )
        // The adapter uses the view's lifecycle, not the fragment's, so it is released with the
        // view.
        adapter.lifecycleOwner = viewLifecycleOwner
    }

    override fun showContent(state: TrackingReportState) {
        state as TrackingReportState
        SpinnerUtil.a(requireActivity())
        adapter.setState(state)

        // These fields feed isTerminated, the Manage popup, the refresh loop and drill-down.
        eventStatus = state.eventStatus
        tracking = state.trackingStatistics

        val terminated = isTerminated()
        // Invite-only holds only when the token reports that event administration is not granted.
        // A missing account or token makes the comparison false, so Manage stays visible.
        val isInviteOnly = !terminated && xSharedPreferencesManager.getCurrentAccount()?.oAuth2Token
            ?.isEventAdministrationGranted() == false

        manageShown = (terminated || isInviteOnly).not()
        // Content can arrive before onCreateOptionsMenu has created the button.
        if (::manageButton.isInitialized) manageButton.isVisible = manageShown
        if (terminated || isInviteOnly) {
            managePopupMenu?.dismiss()
        }
    }

    override val itemDivider: RecyclerView.ItemDecoration?
        get() = null

    /**
     * A 403 shows a toast and stops auto refresh until the next onStart. A 408 shows a toast but
     * keeps refreshing. Other HTTP codes go to the base class, and non-HTTP errors show their
     * message, or no toast when the message is null.
     */
    override fun showError(error: Throwable) {
        if (error is HttpException) {
            when (error.code()) {
                403 -> {
                    SpinnerUtil.a(requireActivity())
                    val toast = getString(R.string.unauthorized_access_tracking)
                    showToast(toast)
                    autoRefreshJob.cancel()
                }

                408 -> {
                    SpinnerUtil.a(requireActivity())
                    val toast = getString(R.string.connection_error)
                    showToast(toast)
                }

                else -> {
                    super.showError(error)
                }
            }
        } else {
            SpinnerUtil.a(requireActivity())
            error.message?.let { showToast(it) }
        }
    }
}
