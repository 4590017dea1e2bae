package com.quabelor.xmobile.schedule

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XFragment
import com.quabelor.xmobile.databinding.ScheduleFragmentBinding
import com.quabelor.xmobile.grouptimeline.view.GroupTimelineFragment
import com.quabelor.xmobile.model.schedule.Schedule
import com.quabelor.xmobile.model.schedule.Shift
import org.threeten.bp.LocalDate
import java.util.Date

/**
 * The "My schedule" screen: the calendar on top and the shift list below it (the list hosts the
 * on-call status header and the footer). The calendar and the list follow each other: picking a
 * day scrolls the list, scrolling the list moves the calendar and folds it to one week while the
 * list is scrolled down. Tapping a shift opens its group timeline.
 */
class ScheduleFragment : XFragment<ScheduleFragmentBinding, ScheduleViewModel>(),
    ScheduleViewModel.View,
    ScheduleSelectionListener,
    ScheduleCalendarViewModel.CalendarDaySelectedListener,
    ScheduleListViewModel.ScheduleListScrollListener {

    private var calendarViewModel: ScheduleCalendarViewModel? = null
    private var listViewModel: ScheduleListViewModel? = null

    /**
     * Hooks the child view models up as soon as each child fragment has been created, before its
     * view exists (the list builds its adapter from selectionListener in onViewCreated).
     */
    private val childCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            when (f) {
                is ScheduleCalendarFragment -> {
                    calendarViewModel = f.viewModel
                    f.viewModel.setCalendarDaySelectedListener(this@ScheduleFragment)
                }
                is ScheduleListFragment -> {
                    listViewModel = f.viewModel
                    f.viewModel?.selectionListener = this@ScheduleFragment
                    f.viewModel?.scrollListener = this@ScheduleFragment
                }
            }
        }
    }

    private val loadStartCallback: () -> Unit = { calendarViewModel?.loading?.set(false) }
    private val loadSuccessCallback: (Schedule) -> Unit = { calendarViewModel?.goToQueryStart() }
    private val loadEndCallback: () -> Unit = { calendarViewModel?.loading?.set(true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate, which restores the child fragments after a re-creation.
        childFragmentManager.registerFragmentLifecycleCallbacks(childCallbacks, false)
        setupViewModel(R.layout.schedule_fragment, ScheduleViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val container = getBinding().container
        val calendarFrame = FrameLayout(requireContext()).apply { id = R.id.schedule_calendar_container }
        val listFrame = FrameLayout(requireContext()).apply { id = R.id.schedule_list_container }
        container.addView(calendarFrame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        container.addView(listFrame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        // After a re-creation the child fragments come back by themselves into the new frames.
        if (childFragmentManager.findFragmentById(R.id.schedule_list_container) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.schedule_calendar_container, ScheduleCalendarFragment())
                .add(R.id.schedule_list_container, ScheduleListFragment())
                .commit()
        }

        scheduleQuery()?.let { query ->
            query.completeCallbacks.add(loadStartCallback)
            query.successCallbacks.add(loadSuccessCallback)
            query.disposeCallbacks.add(loadEndCallback)
        }
    }

    override fun onResume() {
        super.onResume()
        scheduleQuery()?.loadSchedule()
    }

    override fun onDestroyView() {
        scheduleQuery()?.let { query ->
            query.completeCallbacks.remove(loadStartCallback)
            query.successCallbacks.remove(loadSuccessCallback)
            query.disposeCallbacks.remove(loadEndCallback)
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        childFragmentManager.unregisterFragmentLifecycleCallbacks(childCallbacks)
        super.onDestroy()
    }

    private fun scheduleQuery(): ScheduleQuery? = (activity as? ScheduleActivity)?.scheduleQuery

    override fun onShiftSelected(shift: Shift) {
        getViewModel()?.onShiftSelected(shift)
    }

    override fun showShiftDetails(teamLabel: String, teamName: String, shiftLabel: String, startTimestamp: Date, endTimestamp: Date) {
        val fragment = GroupTimelineFragment.newInstanceWithShift(teamLabel, teamName, shiftLabel, startTimestamp, endTimestamp)
        parentFragmentManager.beginTransaction()
            .replace(R.id.main_content_frame, fragment, GroupTimelineFragment::class.java.simpleName)
            .addToBackStack(null)
            .commit()
    }

    override fun onDaySelected(date: LocalDate) {
        listViewModel?.scrollToDate(date)
    }

    override fun onCollapse() {
        calendarViewModel?.switchToWeekView()
    }

    override fun onExpand() {
        calendarViewModel?.resetToMonthView()
    }

    override fun onDateSelected(date: LocalDate) {
        calendarViewModel?.showDate(date)
    }
}
