/*
 * Keeps the schedule list's UI state and forwards schedule-load results to the view, the adapter
 * and the on-call status model. The adapter, view and listener fields are set from outside; the
 * load callbacks only act once those are in place, and the ones that use `view!!` throw if no view
 * is attached. Error and completion results reach the view only while it reports itself resumed.
 * Expand and collapse state is tracked so the scroll listener hears only about real transitions.
 * `scrollToDate` maps a calendar day to an adapter group index.
 */
package com.quabelor.xmobile.schedule

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.AndroidViewModel
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.model.schedule.Schedule
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import retrofit2.HttpException

class ScheduleListViewModel(app: QuabeLorApplication) : AndroidViewModel(app) {
    var adapter: ScheduleListAdapter? = null
    var onCallStatusViewModel: OnCallStatusViewModel? = null
    var footerViewModel: ScheduleListFooterViewModel? = null
    var view: View? = null
    var scrollListener: ScheduleListScrollListener? = null
    var selectionListener: ScheduleSelectionListener? = null

    private var expandedState: Boolean? = null

    val loading = ObservableBoolean()

    val defaultExpanded = true

    /**
     * Reads and writes go through the on-call model's `statusVisible`; with no model attached this
     * reads false and ignores writes.
     */
    var isOnCall: Boolean
        get() = onCallStatusViewModel?.statusVisible?.get() ?: false
        set(onCall) {
            onCallStatusViewModel?.statusVisible?.set(onCall)
        }

    val loadStartCallback: () -> Unit = {
        loading.set(false)
        view?.showLoading(true)
    }

    /**
     * The adapter gets the schedule before `refreshAfterLoad`, which reads its group count and
     * schedule back.
     */
    val loadSuccessCallback: (Schedule) -> Unit = { schedule ->
        adapter?.setSchedule(schedule)
        refreshAfterLoad(this)
    }

    /**
     * `view!!` throws if no view is attached when the callback fires.
     */
    val loadUnauthorizedCallback: (HttpException) -> Unit = { _ ->
        if (view!!.isResumed()) {
            view?.showLoading(false)
            view?.showUnauthorized()
        }
    }

    val loadFailedCallback: (Throwable) -> Unit = { _ ->
        if (view!!.isResumed()) {
            view?.showLoading(false)
            view?.showError()
        }
    }

    val loadCompleteCallback: () -> Unit = {
        if (view!!.isResumed()) {
            view!!.showLoading(false)
            loading.set(true)
        }
    }

    /**
     * Fires `onCollapse` only on the first call or when leaving the expanded state, so a second
     * collapse in a row does nothing.
     */
    fun collapse() {
        if (expandedState == null || expandedState == defaultExpanded) {
            expandedState = false
            scrollListener?.onCollapse()
        }
    }

    /**
     * Mirrors `collapse`: notifies only when the state was unset or collapsed.
     */
    fun expand() {
        if (expandedState == null || expandedState == false) {
            expandedState = defaultExpanded
            scrollListener?.onExpand()
        }
    }

    fun notifyScrollDate(date: LocalDate) {
        scrollListener?.onDateSelected(date)
    }

    /**
     * Copies the fields into locals so the null checks hold for the whole scan.
     */
    fun scrollToDate(date: LocalDate) {
        val adapter = adapter
        val view = view

        if (adapter == null || view == null) {
            return
        }

        // Picks the first group whose day, taken in the system zone, is on or after `date`. For
        // groups on days 3 and 5, asking for day 4 scrolls to index 1. A date after every group
        // scrolls nowhere.
        for (i in 0 until adapter.groupCount) {
            val groupDate = Instant.ofEpochMilli(adapter.getDate(i).time).atZone(ZoneId.systemDefault()).toLocalDate()
            if (date.isEqual(groupDate) || date.isBefore(groupDate)) {
                view.scrollToGroup(i)
                return
            }
        }
    }

    interface View {
        fun showLoading(loading: Boolean)

        fun scrollToGroup(groupIndex: Int)

        fun showError()

        fun showUnauthorized()

        fun isResumed(): Boolean

        fun notifyGroupChanged(groupIndex: Int)
    }

    interface ScheduleListScrollListener {
        fun onCollapse()

        fun onExpand()

        fun onDateSelected(date: LocalDate)
    }

    companion object {
        /**
         * `adapter!!` throws if no adapter is set. Every group is redrawn, then the footer is
         * shown and the schedule is handed to the on-call model.
         */
        private fun refreshAfterLoad(model: ScheduleListViewModel) {
            val adapter = model.adapter!!

            (0 until adapter.groupCount).forEach { i -> model.view?.notifyGroupChanged(i) }
            model.footerViewModel?.visible?.set(true)
            model.onCallStatusViewModel?.setSchedule(model.adapter?.getSchedule())
        }
    }
}
