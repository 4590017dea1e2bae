/*
 * Shows chip-based incident filters for status, severity and owner, keeps the chips in step with
 * the view model's state, and turns user toggles into intents. Starting the fragment dispatches
 * Load. Each state then goes through renderState, which detaches the chip listeners, sets every
 * chip from the state and reattaches the listeners. A later toggle reads every checked chip in its
 * group and dispatches the whole selection. The Reset menu item dispatches Reset.
 */
package com.quabelor.xmobile.incidents.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.incidents.view.intent.IncidentFilterIntent
import com.quabelor.xmobile.incidents.view.model.IncidentFilterViewModel
import com.quabelor.xmobile.incidents.view.state.IncidentFilterPartialState
import com.quabelor.xmobile.incidents.view.state.IncidentFilterState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.view.MviFragment

class IncidentFilterFragment : MviFragment<IncidentFilterIntent, IncidentFilterState, IncidentFilterPartialState>() {
    /**
     * Chip ids mapped to labels. renderState checks each label against state.statusFilters, and
     * the dispatch path sends the labels, so a label missing from the state leaves its chip
     * unchecked.
     */
    private val statusLabels: Map<Int, String> = mapOf(
        R.id.status_open to "OPEN",
        R.id.status_inprogress to "IN PROGRESS",
        R.id.status_mitigated to "MITIGATED",
        R.id.status_resolved to "RESOLVED",
        R.id.status_rejected to "REJECTED"
    )

    private val severityLabels: Map<Int, String> = mapOf(
        R.id.severity_critical to "CRITICAL",
        R.id.severity_high to "HIGH",
        R.id.severity_medium to "MEDIUM",
        R.id.severity_low to "LOW",
        R.id.severity_minimal to "MINIMAL"
    )

    /**
     * The view model is resolved only on first access of viewModel, through viewModelFactory, and
     * is scoped to this fragment.
     */
    private val viewModelLazy = lazy { ViewModelProvider(this, viewModelFactory).get(IncidentFilterViewModel::class.java) }

    /**
     * The owner filter value that means "mine". Any other owner value, null included, is shown as
     * the "all" chip.
     */
    private val currentUser = "ME"

    override val viewModel: IncidentFilterViewModel
        get() = this.viewModelLazy.value

    override fun renderState(state: IncidentFilterState) {
        // Detach listeners so that updating the chips below does not dispatch intents
        statusLabels.keys.forEach { chipId ->
            view?.findViewById<Chip?>(chipId)?.setOnCheckedChangeListener(null)
        }

        severityLabels.keys.forEach { chipId ->
            view?.findViewById<Chip?>(chipId)?.setOnCheckedChangeListener(null)
        }

        // The group listener is detached too, because setting owner_me or owner_all below would
        // otherwise fire dispatchOwnerFilter.
        view?.findViewById<ChipGroup?>(R.id.owner_chips)?.setOnCheckedChangeListener(null)

        view?.findViewById<Chip?>(R.id.owner_me)?.text = getString(R.string.incident_filter_owner_me, state.ownerName)

        statusLabels.forEach { (chipId, label) ->
            view?.findViewById<Chip?>(chipId)?.isChecked = state.statusFilters.contains(label)
        }

        severityLabels.forEach { (chipId, label) ->
            view?.findViewById<Chip?>(chipId)?.isChecked = state.severityFilters.contains(label)
        }

        // For example, ownerFilter "ME" checks owner_me and unchecks owner_all, while null or
        // "BOB" does the reverse.
        val isMeSelected = state.ownerFilter == currentUser
        view?.findViewById<Chip?>(R.id.owner_me)?.isChecked = isMeSelected
        view?.findViewById<Chip?>(R.id.owner_all)?.isChecked = !isMeSelected

        // Listeners go back only after every chip matches the state, so later toggles come from
        // the user alone.
        statusLabels.keys.forEach { chipId ->
            view?.findViewById<Chip?>(chipId)?.setOnCheckedChangeListener { _, _ -> dispatchStatusFilters() }
        }

        severityLabels.keys.forEach { chipId ->
            view?.findViewById<Chip?>(chipId)?.setOnCheckedChangeListener { _, _ -> dispatchSeverityFilters() }
        }

        view?.findViewById<ChipGroup?>(R.id.owner_chips)?.setOnCheckedChangeListener { _, _ -> dispatchOwnerFilter() }
    }

    /**
     * Returns the labels of the checked chips in map insertion order; for example, checked open
     * and resolved chips give ["OPEN", "RESOLVED"]. With no view, the result is an empty list.
     */
    private fun collectCheckedLabels(labels: Map<Int, String>): List<String> {
        return labels.mapNotNull { (chipId, label) ->
            if (view?.findViewById<Chip?>(chipId)?.isChecked == true) label else null
        }
    }

    /**
     * Sends the full current selection, not the toggled chip alone, so the view model can replace
     * its list.
     */
    private fun dispatchStatusFilters() {
        val selected = collectCheckedLabels(statusLabels)
        viewModel.dispatch(IncidentFilterIntent.StatusFiltersSelected(selected))
    }

    private fun dispatchSeverityFilters() {
        val selected = collectCheckedLabels(severityLabels)
        viewModel.dispatch(IncidentFilterIntent.SeverityFiltersSelected(selected))
    }

    /**
     * With no view, or owner_me unchecked, null is sent, meaning no owner restriction.
     */
    private fun dispatchOwnerFilter() {
        val isMeSelected = view?.findViewById<Chip?>(R.id.owner_me)?.isChecked == true
        val ownerFilter = if (isMeSelected) currentUser else null
        viewModel.dispatch(IncidentFilterIntent.OwnerFilterSelected(ownerFilter))
    }

    override fun onViewDestroyed() {}

    override fun onStart() {
        super.onStart()
        // Load runs on every start, so returning to the screen reloads the filters.
        viewModel.dispatch(IncidentFilterIntent.Load)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.incident_filter_fragment, container, false)
    }

    /**
     * Inside XNavDrawerActivity, swaps the drawer toggle for an up arrow and sets the title. Other
     * hosts skip this because of the safe cast.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        (activity as? XNavDrawerActivity<*, *>)?.run {
            setDrawerIndicatorEnabled(false)
            supportActionBar?.run {
                setTitle(getString(R.string.filters))
                setDisplayHomeAsUpEnabled(true)
            }
        }

        inflater.inflate(R.menu.incident_filter_menu, menu)
        return
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Consumes the reset item; the view model's new state is drawn by renderState.
            R.id.reset -> {
                this.viewModel.dispatch(IncidentFilterIntent.Reset)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Static wrappers let outside code, Java included, call the private dispatchers with a
     * fragment instance.
     */
    companion object {
        /**
         * For IncidentFilterCheckedListener.
         */
        @JvmStatic
        fun dispatchStatusFilters(fragment: IncidentFilterFragment) = fragment.dispatchStatusFilters()

        @JvmStatic
        fun dispatchSeverityFilters(fragment: IncidentFilterFragment) = fragment.dispatchSeverityFilters()
    }
}
