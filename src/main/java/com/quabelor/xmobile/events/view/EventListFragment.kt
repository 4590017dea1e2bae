/*
 * Shows a list of XM events through the MVI list base class, which turns intents into states that
 * come back through renderState and showError. On start it dispatches Load, then dispatches
 * Refresh every minute until onStop or the view's destruction. Two buttons switch between the
 * user's events and all events, and renderState marks the active one. Tapping a row hands the
 * event to the host activity, which must implement EventClickedListener. HTTP errors 401, 403 and
 * 408 get their own handling.
 */
package com.quabelor.xmobile.events.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope

import com.quabelor.xmobile.HasData
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.events.view.adapter.EventListAdapter
import com.quabelor.xmobile.events.view.intent.EventListIntent
import com.quabelor.xmobile.events.view.model.EventListViewModel
import com.quabelor.xmobile.events.view.state.EventListPartialState
import com.quabelor.xmobile.events.view.state.EventListState
import com.quabelor.xmobile.login.LoggedOutDialog
import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.mvi.model.MviViewModel
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback
import com.quabelor.xmobile.utils.SpinnerUtil

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import retrofit2.HttpException

class EventListFragment : MviListFragment<XMEvent, EventListIntent, EventListState, EventListPartialState>(), HasData {
    override val emptyViewText by lazy { getString(R.string.no_events) }
    override val viewModel: MviViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(EventListViewModel::class.java)
    }
    /**
     * Built on first use, so the fragment must already be attached for requireContext to succeed.
     * By then actionCallback, which is declared later, has been initialised.
     */
    override val adapter: BaseRecyclerViewAdapter<XMEvent> by lazy {
        val context = requireContext()
        EventListAdapter(context, actionCallback)
    }
    private val actionCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, position: Int) {
            // Depends on onAttach having set the listener before any click arrives.
            eventClickedListener.onEventClicked(adapter.items[position] as XMEvent)
        }
    }

    private lateinit var eventClickedListener: EventClickedListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val contextActivity = requireActivity()
        // Fails fast at attach time if the host cannot receive event clicks, instead of failing on
        // the first tap.
        if (contextActivity is EventClickedListener) {
            eventClickedListener = contextActivity
        } else {
            throw ClassCastException("$contextActivity must implement EventClickListener")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the menu before the drawer activity fills it, so entries do not pile up. With any
        // other host the menu stays empty.
        menu.clear()
        val activity = requireActivity()
        if(activity is XNavDrawerActivity<*, *>) {
            activity.resetToolbar()
            activity.populateMenu(menu)
            activity.setDrawerEnabled(true)
            activity.supportActionBar?.let {
                it.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_SHOW_TITLE)
                it.setDisplayHomeAsUpEnabled(true)
                it.setTitle(R.string.events)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call, onCreateOptionsMenu would never run for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.event_padded_list, container, false)
    }

    private lateinit var autoRefreshJob: Job

    /**
     * Each start loads immediately and launches a new refresh loop. onStop cancels the loop, so at
     * most one runs while the fragment is visible.
     */
    override fun onStart() {
        super.onStart()
        viewModel.dispatch(EventListIntent.Load)
        // Refresh the event list once a minute while the view is alive
        autoRefreshJob = viewLifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                delay(60000L)
                viewModel.dispatch(EventListIntent.Refresh)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        autoRefreshJob.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(requireContext(), R.drawable.no_events), null, null)
        view.findViewById<Button>(R.id.myEventsButton).setOnClickListener {
            viewModel.dispatch(EventListIntent.SwitchToMyEvents)
        }
        view.findViewById<Button>(R.id.allEventsButton).setOnClickListener {
            viewModel.dispatch(EventListIntent.SwitchToAllEvents)
        }
    }

    override fun showError(error: Throwable) {
        if (error is HttpException) {
            when (error.code()) {
                // The spinner is always hidden, but the logged-out dialog only appears when a
                // current account is stored.
                401 -> {
                    SpinnerUtil.hide(requireActivity())
                    xSharedPreferencesManager.currentAccount?.let {
                        val loggedOutDialog = LoggedOutDialog()
                        loggedOutDialog.show(it, requireActivity())
                    }
                }
                403 -> {
                    SpinnerUtil.hide(requireActivity())
                    showToast(getString(R.string.unauthorized_access_events))
                    // Stops periodic refreshes after access is denied. The next onStart launches a
                    // new loop.
                    autoRefreshJob.cancel()
                }
                408 -> {
                    SpinnerUtil.hide(requireActivity())
                    showToast(getString(R.string.timeout_error))
                }
                else -> {
                    // Any other HTTP code, and any non-HTTP error, falls back to the base class
                    // handling.
                    super.showError(error)
                }
            }
        } else {
            super.showError(error)
        }
    }

    override fun renderState(viewState: EventListState) {
        // Exactly one of the two buttons is activated: My Events when isMyEvents is true, All
        // Events otherwise.
        requireView().findViewById<Button>(R.id.myEventsButton).isActivated = viewState.isMyEvents
        requireView().findViewById<Button>(R.id.allEventsButton).isActivated = !viewState.isMyEvents
        super.renderState(viewState)
    }

    interface EventClickedListener {
        fun onEventClicked(eventObject : XMEvent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * True when the adapter holds at least one event.
     */
    override fun hasData() = !adapter.isEmpty2()

    override fun showLoading() {
        // Clears the existing rows first, so stale events are not shown while loading.
        adapter.items = emptyList()
        super.showLoading()
    }
}
