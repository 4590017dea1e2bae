/*
 * Shows the schedule as an expandable list and ties scroll gestures to the view model's collapse,
 * expand and scroll-date updates. onViewCreated wires the view: it puts an on-call status fragment
 * in a generated header frame and a footer fragment in a footer frame, installs one listener for
 * both scroll and layout events, registers the view model's load callbacks with the activity's
 * schedule query, and sets the adapter. onDestroyView undoes the callback registration and removes
 * both child fragments. scrollToGroup and the idle-scroll handler share pendingGroup, so a smooth
 * scroll can finish by snapping exactly onto the requested group.
 */
package com.quabelor.xmobile.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XActivity
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.XViewModelFragment
import com.quabelor.xmobile.databinding.ScheduleListFragmentBinding
import com.quabelor.xmobile.login.LoggedOutDialog
import com.quabelor.xmobile.model.schedule.Shift
import com.quabelor.xmobile.utils.SpinnerUtil
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.util.Date
import kotlin.math.abs

class ScheduleListFragment : XViewModelFragment(),
        ScheduleListViewModel.View {

    private var listView: ExpandableListView? = null
    var viewModel: ScheduleListViewModel? = null
    private var onCallStatusFragment: OnCallStatusFragment? = null
    private var footerFragment: ScheduleListFooterFragment? = null
    private lateinit var scrollListener: MyScrollListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment and built by the base class's
        // viewModelFactory, so it is reused across view recreation.
        viewModel = ViewModelProvider(this, viewModelFactory).get(ScheduleListViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<ScheduleListFragmentBinding>(inflater, R.layout.schedule_list_fragment, container, false)
        binding.setListViewModel(viewModel)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model reports back through the View interface, so this is set before the list,
        // listeners and adapter are wired.
        viewModel?.view = this
        listView = view.findViewById(R.id.scheduleExpandableList)

        // The count check keeps a second header frame from being added when the list already has a
        // header.
        if (listView!!.headerViewsCount == 0) {
            val fragment = OnCallStatusFragment()
            onCallStatusFragment = fragment
            val frame = LinearLayout(context)
            // A generated id gives the transaction a container id that is unique in the hierarchy,
            // so the child fragment lands in this frame.
            frame.id = View.generateViewId()
            listView!!.addHeaderView(frame)
            // The header fragment's view model is handed over only once the commit runs, so
            // viewModel.onCallStatusViewModel stays unset until then.
            activity!!.supportFragmentManager.beginTransaction()
                    .add(frame.id, fragment, null)
                    .runOnCommit { viewModel?.onCallStatusViewModel = onCallStatusFragment?.viewModel }
                    .commit()
        }

        if (listView!!.footerViewsCount == 0) {
            val footerFragment = ScheduleListFooterFragment()
            this.footerFragment = footerFragment
            val frame = LinearLayout(context)
            frame.id = View.generateViewId()
            listView!!.addFooterView(frame)
            activity!!.supportFragmentManager.beginTransaction()
                    .add(frame.id, footerFragment, null)
                    .runOnCommit { viewModel?.footerViewModel = this.footerFragment?.viewModel }
                    .commit()
        }

        scrollListener = object : MyScrollListener() {
            // This is non-null only while a finger drag is in progress, and it gates both onScroll
            // and onLayoutChange.
            private var lastPosition: Int? = null

            private fun Date.toLocalDate(): LocalDate =
                    Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate()

            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (lastPosition != null) {
                    val absListView = v as? AbsListView
                    // Re-baselines the drag start after the layout changes, so rows shifting from
                    // a collapse or expand are not read as further scrolling.
                    lastPosition = absListView?.let { getFirstVisiblePositionOrOne(it) }
                }
            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (lastPosition != null) {
                    val position = getFirstVisiblePositionOrOne(view)
                    // Example: a drag starts at position 3. onScroll then sees 5, so it collapses
                    // and stores 5. If it next sees 4, it expands and stores 4.
                    if (position > lastPosition!!) {
                        lastPosition = position
                        viewModel!!.collapse()
                    } else if (position < lastPosition!!) {
                        lastPosition = position
                        viewModel!!.expand()
                    }
                }
            }

            // Values at or below 0 clamp to 1, so 0 becomes 1 and 4 stays 4.
            private fun getFirstVisiblePositionOrOne(view: AbsListView?) =
                    view!!.firstVisiblePosition.let { if (it <= 0) 1 else it }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // Only SCROLL_STATE_TOUCH_SCROLL starts tracking. Flings and idle clear it, so
                // only drags collapse or expand.
                lastPosition = if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // scroll is beginning
                    getFirstVisiblePositionOrOne(view)
                } else {
                    null
                }

                // Scrolling has stopped
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // if scrolling has been stopped to accommodate scrolling to a particular group
                    if (pendingGroup != null) {
                        // Set by scrollToGroup. Once the smooth scroll settles, setSelection puts
                        // the group row first, wherever the animation stopped, and the flag is
                        // then cleared.
                        val flatPosition = listView!!.getFlatListPosition(
                                ExpandableListView.getPackedPositionForGroup(pendingGroup!!))
                        view!!.setSelection(flatPosition)
                        pendingGroup = null
                    } else {
                        val position = getFirstVisiblePositionOrOne(view)
                        val item = listView!!.getItemAtPosition(position)
                        // The first visible row's date comes from a Date item or from a Shift's
                        // startDate in the system default zone. Any other item, or a null
                        // startDate, sends no notification.
                        val localDate = when (item) {
                            is Date -> item.toLocalDate()
                            is Shift -> item.startDate?.toLocalDate()
                            else -> null
                        }

                        if (localDate != null) {
                            viewModel!!.notifyScrollDate(localDate)
                        }
                    }
                }
            }
        }

        // One object serves both roles, so lastPosition is shared between scroll and layout
        // events.
        listView!!.setOnScrollListener(scrollListener)
        listView!!.addOnLayoutChangeListener(scrollListener)

        (activity as? ScheduleActivity)?.let { scheduleActivity ->

            scheduleActivity.scheduleQuery?.let { scheduleQuery ->
                scheduleQuery.completeCallbacks?.add(viewModel!!.loadStartCallback)
                // Each callback is added by reference, and onDestroyView removes that same
                // reference from the same list.
                scheduleQuery.successCallbacks?.add(viewModel!!.loadSuccessCallback)
                scheduleQuery.unauthorizedCallbacks?.add(viewModel!!.loadUnauthorizedCallback)
                scheduleQuery.failureCallbacks?.add(viewModel!!.loadFailedCallback)
                scheduleQuery.disposeCallbacks?.add(viewModel!!.loadCompleteCallback)
            }
        }


        // A new adapter is built for each view and stored on the view model, which hands it the
        // selection listener.
        viewModel!!.adapter = ScheduleListAdapter(requireActivity(), viewModel!!.selectionListener)
        listView!!.setAdapter(viewModel!!.adapter)
    }

    override fun onViewDestroyed() {

    }

    /**
     * Detaches the view model's callbacks so the schedule query stops reporting into it once this
     * view is gone.
     */
    override fun onDestroyView() {
        (activity as? ScheduleActivity)?.let { scheduleActivity ->
            scheduleActivity.scheduleQuery?.let { scheduleQuery ->
                scheduleQuery.completeCallbacks?.remove(viewModel!!.loadStartCallback)
                scheduleQuery.successCallbacks?.remove(viewModel!!.loadSuccessCallback)
                scheduleQuery.unauthorizedCallbacks?.remove(viewModel!!.loadUnauthorizedCallback)
                scheduleQuery.failureCallbacks?.remove(viewModel!!.loadFailedCallback)
                scheduleQuery.disposeCallbacks?.remove(viewModel!!.loadCompleteCallback)
            }
        }

        // commitAllowingStateLoss lets the removal go through even after the activity's state has
        // been saved.
        activity?.supportFragmentManager?.beginTransaction()?.let { transaction ->
            onCallStatusFragment?.let { transaction.remove(it) }
            footerFragment?.let { transaction.remove(it) }
            transaction.commitAllowingStateLoss()
        }
        // Clearing the references means the next onViewCreated creates and tracks fresh child
        // fragments.
        onCallStatusFragment = null
        footerFragment = null

        super.onDestroyView()
    }

    override fun scrollToGroup(groupPosition: Int) {
        val firstPosition = listView!!.firstVisiblePosition
        val flatPosition = listView!!.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition))

        // Example: with the first visible row at 10, a target at 25 (distance 15) scrolls smoothly
        // and sets pendingGroup, while a target at 40 (distance 30) jumps there directly.
        if (abs(firstPosition - flatPosition) < 20) {
            scrollListener.pendingGroup = groupPosition
            listView!!.expandGroup(groupPosition)
            listView!!.smoothScrollToPositionFromTop(flatPosition, 0)

        } else {
            // the group is far away, so jump to it without animation
            listView!!.expandGroup(groupPosition)
            listView!!.setSelection(flatPosition)
        }
    }

    /**
     * Expanding the changed group keeps its children visible after the update.
     */
    override fun notifyGroupChanged(groupPosition: Int) {
        listView!!.expandGroup(groupPosition)
    }

    override fun showUnauthorized() {
        val dialog = LoggedOutDialog()

        // The cast needs the application to be a QuabeLorApplication, and the `!!` on
        // currentAccount needs a signed-in account.
        val application = activity?.application as QuabeLorApplication
        dialog.show(application.sharedPreferencesManager.currentAccount!!, activity!!)
    }

    override fun showError() {
        (activity as XActivity<*, *>).showNoConnectionError()
    }

    fun scrollToTop() {
        listView?.setSelection(0)
    }

    override fun showLoading(loading: Boolean) {
        if (loading) {
            // show is given a non-null activity, while hide accepts a possibly null one.
            SpinnerUtil.show(activity!!)
        } else {
            SpinnerUtil.hide(activity)
        }
    }

    /**
     * Combines both listener interfaces with pendingGroup, which scrollToGroup writes and the idle
     * branch of onScrollStateChanged reads and clears.
     */
    private abstract class MyScrollListener : AbsListView.OnScrollListener, View.OnLayoutChangeListener {
        internal var pendingGroup: Int? = null
    }

}
