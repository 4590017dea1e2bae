/*
 * Lists the suppressions for one event, whose id arrives in the fragment arguments and is handed
 * to a simple MVI list view model on first access. Each onStart dispatches Load, and the toolbar's
 * refresh item dispatches Refresh. showLoading empties the adapter before the base loading view
 * appears, so stale rows are not shown. Tapping a row finds the suppression whose match id equals
 * the row view's tag, then replaces the content frame with a details fragment on the back stack.
 * While this fragment is shown, it rebuilds the activity's menu, disables the drawer and sets the
 * Up arrow and title.
 */
package com.quabelor.xmobile.events.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.events.view.adapter.SuppressedEventsListAdapter
import com.quabelor.xmobile.events.view.model.SuppressedEventsListViewModel
import com.quabelor.xmobile.model.xm.eventsuppression.XMEventSuppression
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListIntent
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

class SuppressedEventsListFragment : MviListFragment<XMEventSuppression, SimpleMviListIntent, SimpleMviListState<XMEventSuppression>,
        SimpleMviListPartialState<XMEventSuppression>>() {

    override val emptyViewText: String by lazy {
        getString(R.string.suppressed_events_empty_list)
    }

    /**
     * Read from the arguments in onCreate. The lazy viewModel reads it on first access, so that
     * access has to come after onCreate.
     */
    private lateinit var eventUuid: String

    override val viewModel: SuppressedEventsListViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(SuppressedEventsListViewModel::class.java).apply {
            setTargetId(eventUuid)
        }
    }

    private val actionCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, position: Int) {
            // Matches on the clicked view's tag rather than the position. When no item matches,
            // the click is ignored.
            val selectedEventSuppression = adapter.items.find { it.match.id == view.tag }
            if (selectedEventSuppression != null) {
                val detailsFragment = SuppressedEventDetailsFragment()
                // Set before the transaction so the details fragment's view model picks it up on
                // first access.
                detailsFragment.eventSuppression = selectedEventSuppression

                // When no fragment manager is attached, the navigation is skipped.
                fragmentManager?.apply {
                    beginTransaction()
                            .replace(R.id.main_content_frame, detailsFragment, SuppressedEventDetailsFragment::class.java.simpleName)
                            .addToBackStack(null)
                            .commit()
                }
            }
        }
    }

    override val adapter: BaseRecyclerViewAdapter<XMEventSuppression> by lazy {
        SuppressedEventsListAdapter(actionCallback)
    }

    override fun showLoading() {
        adapter.items = listOf()
        super.showLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The id is taken from the arguments before super.onCreate runs, and before anything
        // touches the lazy viewModel.
        arguments?.let {
            eventUuid = it.getString(EVENT_UUID) ?: return
        }

        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Clearing the menu first and letting the activity repopulate it keeps items from the
        // previous screen from piling up. The drawer is disabled because this screen is reached by
        // drilling in.
        menu.clear()
        val activity = requireActivity() as XNavDrawerActivity<*, *>
        activity.resetToolbar()
        activity.populateMenu(menu)
        activity.setDrawerEnabled(false)

        activity.supportActionBar?.let {
            it.setDisplayOptions(10)
            it.setDisplayHomeAsUpEnabled(true)
            it.setTitle(R.string.suppressed_events_list_header)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.suppressed_events_list, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.refresh_link_item) {
            viewModel?.dispatch(SimpleMviListIntent.Refresh)
            // Returning false leaves the item unconsumed, so other handlers of the same refresh
            // item still receive it.
            return false
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Dispatched on every start, so the list reloads whenever the fragment becomes visible
        // again.
        viewModel?.dispatch(SimpleMviListIntent.Load)
    }

    override fun onViewDestroyed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The argument key that onCreate reads the event id from.
         */
        private const val EVENT_UUID = "eventUuid"
    }
}
