package com.quabelor.xmobile.schedule

import com.quabelor.xmobile.model.schedule.Shift
import com.quabelor.xmobile.mvvm.ViewModel
import java.util.Date
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Holds the date of the most recently selected shift, taken in the device's default time zone, so
 * the same shift can map to different dates on devices set to different zones.
 */
class ScheduleViewModel : ViewModel(), ScheduleSelectionListener {

    private var mSelectedDate: LocalDate? = null

    /**
     * If the object returned by getView() does not implement this, selecting a shift still updates the
     * selected date but shows nothing.
     */
    interface View {
        fun showShiftDetails(
                teamLabel: String,
                teamName: String,
                shiftLabel: String,
                startTimestamp: Date,
                endTimestamp: Date)

    }

    /**
     * The team name fills both the team label and the team name. Any null name or date throws
     * NullPointerException.
     */
    override fun onShiftSelected(shift: Shift) {

        // Shift start as a local date-time, reduced to its date in the system time zone
        val dateTime = LocalDateTime.ofInstant(DateTimeUtils.toInstant(shift.startDate), ZoneId.systemDefault())
        mSelectedDate = dateTime.atZone(ZoneId.systemDefault()).toLocalDate()

        (getView() as? View)?.showShiftDetails(
                shift.teamName!!,
                shift.teamName!!,
                shift.shiftName!!,
                shift.startDate!!,
                shift.endDate!!
        )
    }

    fun clearSelectedDate(date: LocalDate?) {
        mSelectedDate = null
    }

    fun getSelectedDate() = mSelectedDate
}
