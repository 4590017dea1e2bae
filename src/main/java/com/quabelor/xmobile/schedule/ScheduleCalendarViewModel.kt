/*
 * Keeps the state behind a schedule calendar as data-binding observables: the month title, the
 * filter title, whether the calendar is expanded, its row count, and whether back and forward
 * navigation is enabled. Navigation and selection calls first pass the date through clampToRange,
 * which holds it between the query's today and endDate. They then go through updateDate, which
 * recomputes the observables, tells the View and, when asked, the day-selected listener. setQuery
 * and the view field must be set before any navigation call, since both are used without null
 * checks.
 */
package com.quabelor.xmobile.schedule

import android.content.Context
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.AndroidViewModel
import com.quabelor.xmobile.R
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.ui.getAttributeColor
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter

/**
 * Weeks start on this day, and updateDate works out each week's last day from it, so with SUNDAY a
 * week ends on SATURDAY.
 */
val firstDayOfWeek = DayOfWeek.SUNDAY

class ScheduleCalendarViewModel constructor(app: QuabeLorApplication) :
    AndroidViewModel(app) {
    interface CalendarDaySelectedListener {
        fun onDaySelected(date: LocalDate)
    }

    interface View {
        fun setVisibleRange(start: YearMonth, end: YearMonth, firstDayOfWeek: DayOfWeek)
        fun onCurrentDateChanged(date: LocalDate)
    }

    lateinit var view: View

    val loading = ObservableBoolean(false)
    val monthTitle = ObservableField("month")
    val filterTitle = ObservableField("shift")
    val expanded = ObservableBoolean(true)
    // Number of visible calendar rows: 6 in month view, 1 in week view
    val viewMode = ObservableInt(6)
    val canGoBack = ObservableBoolean(true)
    val canGoForward = ObservableBoolean(true)

    private var query: ScheduleQuery? = null
    private var currentDate: LocalDate = LocalDate.now()
    /**
     * Set by switchToWeekView and resetToMonthView and cleared by showDate and switchToMonthView;
     * while it is set, onMonthChanged only re-applies currentDate and does not notify the
     * listener.
     */
    private var suppressNotify = false

    fun goToQueryStart() {
        updateDate(query!!.today, true)
    }

    /**
     * Limits the date to the query's today..endDate window, inclusive. Callers compare the result
     * with their input to tell whether the date was outside the window.
     */
    private fun clampToRange(date: LocalDate): LocalDate {
        val startDate = query!!.today
        val endDate = query!!.endDate

        if (date.isBefore(startDate)) {
            return startDate
        }
        if (date.isAfter(endDate)) {
            return endDate
        }
        return date
    }

    private var calendarDaySelectedListener: CalendarDaySelectedListener? = null

    fun setCalendarDaySelectedListener(listener: CalendarDaySelectedListener?) {
        calendarDaySelectedListener = listener
    }

    fun setQuery(q: ScheduleQuery?) {

        query = q
    }

    private fun isMonthMode(): Boolean {
        return viewMode.get() == 6
    }

    fun switchToWeekView() {
        suppressNotify = true
        expanded.set(false)
        viewMode.set(1)
    }

    data class DayViewProperties(
        var text: String = "",
        var textAlpha: Float = 1f,
        var textColor: Int = 0,
        var selectionVisibility: Int = 0,
        var shiftDotColor: Int = 0,
        var shiftDotVisibility: Int = 0
    )

    fun getDayViewProperties(date: LocalDate, context: Context): DayViewProperties {

        val properties = DayViewProperties()

        properties.text = "${date.dayOfMonth}"
        properties.textColor = context.theme.getAttributeColor(R.attr.colorOnBackground)

        val today = LocalDate.now()

        val isInDisplayedMonth = YearMonth.from(currentDate) == YearMonth.from(date)
        /**
         * This window is counted from the device's current date, not from the query: with today on
         * March 1 it runs through May 29. Days outside it, or outside the displayed month, get 0.6
         * alpha.
         */
        val isInQueryRange = !date.isBefore(today) && !date.isAfter(today.plusDays(89))
        val isValid = isInDisplayedMonth && isInQueryRange

        if (!isValid) {
            properties.textAlpha = 0.6f
        }

        // Selection
        if (currentDate == date) {
            properties.selectionVisibility = android.view.View.VISIBLE
            properties.textColor = context.theme.getAttributeColor(R.attr.colorOnSecondary)
        } else {
            properties.selectionVisibility = android.view.View.INVISIBLE
        }

        val hasShift = query?.calculator?.hasShifts(date) ?: false

        if (hasShift) {
            properties.shiftDotVisibility = android.view.View.VISIBLE
            if (isValid) {
                properties.shiftDotColor = getApplication<QuabeLorApplication>().getColor(R.color.xGreen)
            } else {
                properties.shiftDotColor = getApplication<QuabeLorApplication>().getColor(R.color.xGreyLight)
            }
            // The selected day's dot is white, which replaces the green or grey chosen above.
            if (currentDate == date) {
                properties.shiftDotColor = getApplication<QuabeLorApplication>().getColor(R.color.white)
            }
        } else {
            properties.shiftDotVisibility = android.view.View.INVISIBLE
        }

        return properties
    }

    fun selectDate(date: LocalDate) {
        val clampedDate = clampToRange(date)
        // A date outside the range is ignored rather than moved to the nearest allowed day.
        if (date.isEqual(clampedDate)) {
            updateDate(date, true)
        }
    }

    fun showDate(date: LocalDate) {
        suppressNotify = false
        val clampedDate = clampToRange(date)
        if (date.isEqual(clampedDate)) {
            updateDate(date, false)
        }
    }

    fun goToNext() {

        val newDate = if (isMonthMode()) {
            // Month paging goes to the first of the next month, capped at endDate: from Jan 20
            // with endDate Jan 25 it gives Jan 25.
            clampToRange(currentDate.plusMonths(1).withDayOfMonth(1))
        } else {
            clampToRange(currentDate.plusWeeks(1))
        }

        updateDate(newDate, true)
    }

    fun goToPrevious() {

        val newDate = if (isMonthMode()) {
            clampToRange(currentDate.minusMonths(1).withDayOfMonth(1))
        } else {
            clampToRange(currentDate.minusWeeks(1))
        }

        updateDate(newDate, true)
    }

    fun switchToMonthView() {
        suppressNotify = false
        expanded.set(true)
        viewMode.set(6)
        view.setVisibleRange(YearMonth.from(query!!.today), YearMonth.from(query!!.endDate), firstDayOfWeek)
    }

    fun onMonthChanged(yearMonth: YearMonth, daySelectedInNewMonth: LocalDate?) {
        if (suppressNotify) {
            updateDate(currentDate, false)
            return
        }
        if (isMonthMode()) {
            // In month mode the selection moves to the first of the new month. In week mode the
            // widget's chosen day is used, and a null day changes nothing.
            updateDate(clampToRange(yearMonth.atDay(1)), true)
        } else if (daySelectedInNewMonth != null) {
            updateDate(clampToRange(daySelectedInNewMonth), true)
        }
    }

    fun updateDate(date: LocalDate, shouldNotify: Boolean = false) {
        currentDate = date
        monthTitle.set(date.format(DateTimeFormatter.ofPattern("MMMM yyyy")))
        if (isMonthMode()) {
            // Forward stays enabled while endDate is on or after the first day of the next month.
            canGoForward.set(!query!!.endDate.isBefore(YearMonth.from(currentDate).plusMonths(1).atDay(1)))
        } else {
            // Advance to the last day of the current week
            val targetDow = firstDayOfWeek.minus(1)
            var schedDow = currentDate
            while (schedDow.dayOfWeek != targetDow) {
                schedDow = schedDow.plusDays(1)
            }
            // The loop above takes at most six steps. Forward stays enabled only if the week's
            // last day is before endDate, so a Wednesday whose Saturday equals endDate disables
            // it.
            canGoForward.set(schedDow.isBefore(query!!.endDate))
        }
        if (isMonthMode()) {
            canGoBack.set(
                YearMonth.from(currentDate) != YearMonth.from(query!!.today)
            )
        } else {
            // Step back to the first day of the current week
            var schedDow = currentDate
            while (schedDow.dayOfWeek != firstDayOfWeek) {
                schedDow = schedDow.minusDays(1)
            }
            // Back is enabled only when the week's first day is after the query's today, so the
            // week that contains today cannot go back.
            canGoBack.set(
                schedDow.isAfter(query!!.today)
            )
        }
        // Needs query.filter to be non-null; the title is read from that filter's string resource.
        filterTitle.set(getApplication<QuabeLorApplication>().getString(query!!.filter!!.filterTitle))
        view.onCurrentDateChanged(currentDate)
        if (shouldNotify) {
            calendarDaySelectedListener?.onDaySelected(currentDate)
        }
    }

    fun resetToMonthView() {
        suppressNotify = true
        expanded.set(true)
        viewMode.set(6)
    }
}
