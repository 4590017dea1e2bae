/*
 * Shows incidents in a list driven by an activity-scoped IncidentListViewModel. User actions and
 * lifecycle events become intents dispatched to the view model, and the states it emits come back
 * through renderState, showContent, showLoading and updateEmptyView. Once a state that is not
 * loading arrives, a coroutine dispatches a Reload every three seconds, asking only for incidents
 * newer than the first adapter item; onStop cancels it. Item taps, snackbar actions and the
 * floating button replace the main content frame with an incident tab or creation screen, putting
 * the list on the back stack.
 */
package com.quabelor.xmobile.incidents.view

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.activity.XActivityMvvm
import com.quabelor.xmobile.incidents.view.adapter.IncidentListAdapter
import com.quabelor.xmobile.incidents.view.intent.IncidentListIntent
import com.quabelor.xmobile.incidents.view.model.IncidentListViewModel
import com.quabelor.xmobile.incidents.view.state.IncidentListNavigationTarget
import com.quabelor.xmobile.incidents.view.state.IncidentListPartialState
import com.quabelor.xmobile.incidents.view.state.IncidentListState
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.mvi.view.MviFabListFragment
import com.quabelor.xmobile.mvi.view.MviFragment
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback
import java.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A list of incidents. The manager is not used; its default gives the constructor without
 * arguments that the fragment manager needs to create the list again after the phone is turned.
 */
class IncidentListFragment(sharedPreferencesManager: XSharedPreferencesManager? = null) : MviFabListFragment<XMIncident, IncidentListIntent, IncidentListState, IncidentListPartialState>() {

    /**
     * Built on first access because getString needs an attached fragment; the learn-more URL is
     * formatted into the no-incidents string and the result is parsed as compact HTML.
     */
    private val emptyViewTextLazy = lazy {
        val learnMoreUrl = getString(R.string.incident_learn_more_url)
        Html.fromHtml(getString(R.string.incident_list_no_incidents, learnMoreUrl), Html.FROM_HTML_MODE_COMPACT)
    }

    /**
     * Scoped to the activity, so the same instance outlives this fragment being replaced, and the
     * creation callback below can write to it.
     */
    private val viewModelLazy = lazy { ViewModelProvider(requireActivity(), viewModelFactory).get(IncidentListViewModel::class.java) }

    /**
     * Lazy because requireContext throws before attachment; actionCallback, declared below, is
     * read only when this first runs, by which time it has been initialised.
     */
    private val adapterLazy = lazy { IncidentListAdapter(requireContext(), actionCallback) }

    private val fabTextLazy = lazy { getString(R.string.initiate_incident_button) }

    private val actionCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, position: Int) {
            // The row view's tag must hold the incident ID as a String, or the cast throws.
            openIncidentTab(this@IncidentListFragment, view.tag as String)
        }
    }

    /** Coroutine task to auto-refresh incidents. */
    private var autoRefreshJob: Job? = null

    /** Incident IDs that we have already shown snackbar alerts for. */
    private val shownIncidentIds = HashSet<String>()

    /** Image to show when the list is empty. */
    private var emptyIcon: ImageView? = null

    /**
     * Sets the text that is shown in [R.id.filter_description] to inform the user that the
     * incident list is being filtered. If [description] is null then the view is hidden.
     */
    private fun setFilterDescription(description: String?) {
        // Does nothing when the view is gone or has no filter_description view.
        view?.findViewById<TextView>(R.id.filter_description)?.let {
            it.isVisible = description != null
            it.text = description
        }
    }

    /**
     * Replaces whatever is in [R.id.main_content_frame] with [fragment].
     */
    private fun replaceContentFragment(fragment: MviFragment<*, *, *>, fragmentTag: String?) {
        (fragmentManager?.beginTransaction() ?: error("Unable to create fragment transaction")).apply {
            // The back stack entry is named after this class, so popping it returns to the list.
            addToBackStack(IncidentListFragment::class.java.simpleName)
            replace(R.id.main_content_frame, fragment, fragmentTag)
            commit()
        }
    }

    override val adapter: IncidentListAdapter get() = adapterLazy.value

    override val viewModel: IncidentListViewModel get() = viewModelLazy.value

    override val emptyViewText: CharSequence get() = emptyViewTextLazy.value

    override val fabText: String get() = fabTextLazy.value

    override fun showLoading() {
        // Old rows and the filter header are cleared before the base class shows its loading
        // display.
        adapter.items = emptyList()
        setFilterDescription(null)

        super.showLoading()

        // Runs after super so the icon copies the visibility the base class has just given
        // emptyView.
        emptyIcon?.visibility = emptyView.visibility
    }

    override fun showContent(state: IncidentListState) {
        setFilterDescription(state.filterHeader)

        // For example isInitiateEnabled false gives xGreyLight; the button stays clickable and its
        // listener shows a permission snackbar instead.
        val initiateIncidentButtonColor = if (state.isInitiateEnabled) {
            R.color.xBlue
        } else {
            R.color.xGreyLight
        }

        requireView().findViewById<ExtendedFloatingActionButton>(R.id.floating_action_button).setBackgroundColor(ContextCompat.getColor(requireContext(), initiateIncidentButtonColor))

        // A Filter target opens the filter screen and skips super.showContent for this state; any
        // other result, including null, renders the list normally.
        when (val navigationTarget = state.navigation?.getContentIfNotHandled()) {
            is IncidentListNavigationTarget.Filter -> {
                val filterFragment = IncidentFilterFragment()

                requireFragmentManager().beginTransaction().apply {
                    replace(R.id.main_content_frame, filterFragment, null)
                    // Unlike replaceContentFragment, this back stack entry has no name.
                    addToBackStack(null)
                    commit()
                }
            }

            else -> {
                super.showContent(state)
            }
        }
    }

    override fun updateEmptyView(state: IncidentListState) {
        super.updateEmptyView(state)

        // Same syncing as in showLoading, again after the base class has set emptyView.
        emptyIcon?.visibility = emptyView.visibility

        // The button is shown each time the empty view is updated.
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.floating_action_button).show()
    }

    override val fabClickListener: View.OnClickListener? get() {
        return View.OnClickListener {
            // Compared with true so a null value counts as not allowed.
            if (viewModel.isInitiateIncidentEnabled == true) {
                openCreateIncident(this)
            } else {
                val snackbar = Snackbar.make(requireView(), R.string.initiate_incident_permission, Snackbar.LENGTH_INDEFINITE)

                // The empty action only gives the indefinite snackbar a close button, which
                // dismisses it.
                snackbar.setAction(R.string.close_button) { }

                snackbar.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only load data if this is the first time creating this view.
        if (savedInstanceState == null) {
            // onResume also dispatches Load, so on first creation Load is dispatched twice, once
            // from each method.
            viewModel.dispatch(IncidentListIntent.Load)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        //Get Actionbar from nav drawer
        val activity: XNavDrawerActivity<*, *> = requireActivity() as XNavDrawerActivity<*, *>
        // When there is no action bar, the title, elevation and drawer setup are skipped but the
        // menu is still inflated.
        var menuActionBar = activity.getSupportActionBar()

        //Set up changable menu title/elevation
        if (menuActionBar != null) {
            menuActionBar.elevation = 10f
            menuActionBar.setHomeButtonEnabled(true)
            val xActivity: XNavDrawerActivity<*, *> = requireActivity() as XNavDrawerActivity<*, *>
            xActivity.setDrawerIndicatorEnabled(true)
            menuActionBar.setTitle(R.string.incidents_nav_menu_item)
        }

        inflater.inflate(R.menu.incident_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true)

        // Use the padded list layout.
        return inflater.inflate(R.layout.incident_padded_list, viewGroup, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.filter -> {
                viewModel.dispatch(IncidentListIntent.Filter)
            }
        }
        // The filter item only dispatches Filter; the resulting navigation arrives later through
        // showContent. The superclass result is returned in every case.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Reload the incident list.
        viewModel.dispatch(IncidentListIntent.Load)
    }

    override fun onStop() {
        super.onStop()

        // Stop auto-refresh.
        autoRefreshJob?.cancel()
        // Clearing the reference lets renderState start a new loop after the fragment starts
        // again.
        autoRefreshJob = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stored so showLoading and updateEmptyView can sync it; their null-safe calls cover any
        // state rendered before this runs.
        emptyIcon = view.findViewById(R.id.empty_icon)
    }

    override fun renderState(viewState: IncidentListState) {
        super.renderState(viewState)

        // The set makes sure each incident ID gets at most one snackbar, even if the same ID
        // arrives in a later event; its action opens that incident.
        viewState.newIncidentIdForAlert?.getContentIfNotHandled()?.let { incidentId ->
            if (shownIncidentIds.add(incidentId)) {
                val activity = requireActivity() as XActivityMvvm<*, *>
                activity.showSnackbar(R.string.incident_created_snackbar_message, requireContext().resources.getInteger(R.integer.incident_created_snackbar_duration_milliseconds), R.string.incident_created_snackbar_action) {
                    openIncidentTab(this, incidentId)
                }
            }
        }

        // Only start auto-refresh if the initial load of incidents is complete.
        if (autoRefreshJob == null && !viewState.isLoading()) {
            // Bound to the view lifecycle scope, so the loop also ends when the view is destroyed;
            // the delay comes first, so the first reload runs 3000 ms after the loop starts.
            autoRefreshJob = viewLifecycleOwner.lifecycleScope.launch {
                while (isActive) {
                    delay(3000)

                    reloadIncidents(this@IncidentListFragment)
                }
            }
        }
    }

    companion object {
        private fun openIncidentTab(fragment: IncidentListFragment, incidentId: String) {
            val incidentTabFragment = IncidentTabLayoutFragment()

            // The ID is set on the new fragment before the transaction that shows it.
            IncidentTabLayoutFragment.setIncidentId(incidentTabFragment, incidentId)

            fragment.replaceContentFragment(incidentTabFragment, IncidentTabLayoutFragment::class.java.simpleName)
        }

        public fun openCreateIncident(fragment: IncidentListFragment) {
            val createIncidentFragment = CreateIncidentFragment().also {
                // The callback receives the new incident's ID and stores it on the shared view
                // model, the route by which the list learns of the creation.
                it.doneCallback = { incidentId ->
                    // Signal to the incident list view model that a new incident was created.
                    fragment.viewModel.newestIncidentId = incidentId
                }
            }

            fragment.replaceContentFragment(createIncidentFragment, CreateIncidentFragment::class.simpleName)
        }

        /**
         * Fetches any new incidents since the last time the incident list was refreshed.
         */
        private fun reloadIncidents(fragment: IncidentListFragment) {
            // Get all the incidents newer than the first incident in our list.
            val newerThanTimestamp = if (fragment.adapter.itemCount != 0) {
                // A first item with no created value falls back to sixty seconds before now, the
                // same as the empty case; Instant.toString gives ISO-8601 text in UTC.
                fragment.adapter.items.first().created?.toInstant()?.toString() ?: Instant.now().minusSeconds(60L).toString()
            } else {
                // If there are no incidents currently shown then start at one minute ago.
                Instant.now().minusSeconds(60L).toString()
            }

            // The timestamp travels as a string inside the intent; how newer items are merged is
            // left to the view model.
            fragment.viewModel.dispatch(IncidentListIntent.Reload(newerThanTimestamp))
        }
    }
}
