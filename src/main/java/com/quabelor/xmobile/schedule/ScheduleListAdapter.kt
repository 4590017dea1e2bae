/*
 * Shows a schedule as an expandable list in which each group is a date and each child is a shift
 * on that date. The adapter reads everything from a ScheduleViewCalculator that setSchedule builds
 * from the Schedule: `dates` gives the group order and `shiftsByDate` maps each date to its
 * shifts. getChildView labels a shift row by whether it is a day off, fits in one day, or spans
 * several days. It marks on-call and temporary-replacement shifts with a coloured bar and passes
 * taps to the listener only while the shift can still expand. getGroupView draws the date header,
 * highlighting today and on-call dates.
 */
package com.quabelor.xmobile.schedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.quabelor.xmobile.R
import com.quabelor.xmobile.model.schedule.Schedule
import com.quabelor.xmobile.model.schedule.Shift
import com.quabelor.xmobile.ui.getAttributeColor
import com.quabelor.xmobile.utils.MiscUtil

import java.util.Calendar
import java.util.Date

class ScheduleListAdapter(
        private val context: Context,
        private val selectionListener: ScheduleSelectionListener?
) : BaseExpandableListAdapter() {
    /**
     * Replaced as a whole by setSchedule and starts over a null schedule, so every position index
     * is resolved against whichever calculator is current at the time of the call.
     */
    private var calculator: ScheduleViewCalculator = ScheduleViewCalculator(null);
    private val defaultTextColor: Int

    /**
     * Resolved once from the theme so recycled rows that were coloured orange earlier can be reset
     * to the normal text colour.
     */
    init {
        defaultTextColor = context.theme.getAttributeColor(R.attr.colorOnSurface)
    }

    /**
     * Maps the group position to its date, then takes the shift list for that date. The !! throws
     * NullPointerException if a date in `dates` has no entry in `shiftsByDate`.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Shift {
        val date = calculator.dates.get(groupPosition)
        val shifts = calculator.shiftsByDate.get(date)!!
        return shifts.get(childPosition)
    }

    /**
     * The id is only the position inside its group, so ids repeat across groups; hasStableIds
     * reports false to match.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View? {
        var rowView = convertView

        // Inflates only when nothing is recycled. A recycled row keeps its old texts, colours and
        // visibilities, which is why the steps below reset every one of them before the branch for
        // this shift.
        if (rowView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = inflater.inflate(R.layout.schedule_list_item, parent, false)
        }

        val shift = getChild(groupPosition, childPosition)

        val groupName = (rowView!!.findViewById(R.id.groupName) as TextView)
        val shiftStartTimeTextView = rowView.findViewById(R.id.shiftStartTime) as TextView
        val shiftEndTimeTextView = rowView.findViewById(R.id.shiftEndTime) as TextView
        val shiftName = (rowView.findViewById(R.id.shiftName) as TextView)
        val onCallText = (rowView.findViewById(R.id.onCallText) as TextView)
        val tempReplacementText = (rowView.findViewById(R.id.scheduleTempReplacementText) as TextView)
        val shiftStatusColorBar = rowView.findViewById<View>(R.id.shiftStatusColorBar)
        val scheduleDetailsChevron = rowView.findViewById<View>(R.id.scheduleDetailsChevron)
        groupName.text = shift.teamName
        shiftName.text = shift.shiftName

        // Uses a 24-hour pattern without a leading zero when MiscUtil reports "HH:mm", otherwise
        // 12-hour with a marker, so 09:05 shows as "9:05" or "9:05 AM".
        val timePattern = if (MiscUtil.getTimeFormat(context) == "HH:mm") "H:mm" else "h:mm a"

        onCallText.visibility = View.GONE

        shiftStatusColorBar.setBackgroundColor(context.resources.getColor(R.color.xGreen))
        // INVISIBLE rather than GONE keeps the bar's space, so rows stay aligned whether or not
        // the bar is shown.
        shiftStatusColorBar.visibility = View.INVISIBLE

        tempReplacementText.visibility = View.GONE
        var canExpand = true

        // A day off returns early, so it never gets on-call or replacement markers, and its click
        // listener is cleared so a tap does nothing.
        if (shift.isEmpty) {
            groupName.text = context.getString(R.string.shift_day_off)
            shiftStartTimeTextView.text = ""
            shiftStartTimeTextView.setTextColor(defaultTextColor)
            shiftEndTimeTextView.text = ""
            shiftEndTimeTextView.setTextColor(defaultTextColor)
            scheduleDetailsChevron.visibility = View.INVISIBLE
            rowView.setOnClickListener(null)

            return rowView
        } else if (shift.isSameDayShift()) {
            if (shift.isAllDayShift()) {
                shiftStartTimeTextView.text = context.getString(R.string.shift_all_day)
                shiftStartTimeTextView.setTextColor(defaultTextColor)
                shiftEndTimeTextView.text = ""
                shiftEndTimeTextView.setTextColor(defaultTextColor)
            } else {
                shiftStartTimeTextView.text = MiscUtil.formatDate(timePattern, shift.startDate)
                shiftStartTimeTextView.setTextColor(defaultTextColor)
                shiftEndTimeTextView.text = MiscUtil.formatDate(timePattern, shift.endDate)
                shiftEndTimeTextView.setTextColor(defaultTextColor)
                // A shift whose end is already before now cannot be opened: canExpand hides the
                // chevron and makes the click listener ignore taps.
                if (shift.endDate?.before(Date()) == true) {
                    canExpand = false
                }
            }
        } else { //Shift spans several days
            // Compares the day-of-year of this group's date with the shift's start and end; only
            // DAY_OF_YEAR is compared, not the year. For a shift from Monday 22:00 to Wednesday
            // 06:00, Monday shows the start time and "continues", Tuesday shows "continued" and
            // "all day", and Wednesday shows "continued" and the end time.
            val currentDateGroup = Calendar.getInstance()
            currentDateGroup.time = calculator.dates.get(groupPosition)

            val shiftStartDate = Calendar.getInstance()
            shiftStartDate.time = shift.startDate

            val shiftEndDate = Calendar.getInstance()
            shiftEndDate.time = shift.endDate

            // Neither the start nor the end falls on this group's day, so this is a middle day of
            // the shift.
            if (shiftStartDate.get(Calendar.DAY_OF_YEAR) != currentDateGroup.get(Calendar.DAY_OF_YEAR)
                    && shiftEndDate.get(Calendar.DAY_OF_YEAR) != currentDateGroup.get(Calendar.DAY_OF_YEAR)) {
                shiftStartTimeTextView.text = context.getString(R.string.shift_continued)
                shiftStartTimeTextView.setTextColor(context.resources.getColor(R.color.xOrange))
                shiftEndTimeTextView.text = context.getString(R.string.shift_all_day)
                shiftEndTimeTextView.setTextColor(defaultTextColor)
            } else if (shiftStartDate.get(Calendar.DAY_OF_YEAR) == currentDateGroup.get(Calendar.DAY_OF_YEAR)) {
                shiftStartTimeTextView.text = MiscUtil.formatDate(timePattern, shift.startDate)
                shiftStartTimeTextView.setTextColor(defaultTextColor)
                shiftEndTimeTextView.text = context.getString(R.string.shift_continues)
                shiftEndTimeTextView.setTextColor(context.resources.getColor(R.color.xOrange))
            } else {
                shiftStartTimeTextView.text = context.getString(R.string.shift_continued)
                shiftStartTimeTextView.setTextColor(context.resources.getColor(R.color.xOrange))
                shiftEndTimeTextView.text = MiscUtil.formatDate(timePattern, shift.endDate)
                shiftEndTimeTextView.setTextColor(defaultTextColor)
                if (shift.endDate?.before(Date()) == true) {
                    canExpand = false
                }
            }
        }

        // An on-call shift shows its label and the bar in its default green.
        if (shift.onCall) {
            onCallText.visibility = View.VISIBLE
            shiftStatusColorBar.visibility = View.VISIBLE
        }

        if (shift.temporaryReplacement) {
            tempReplacementText.visibility = View.VISIBLE
            tempReplacementText.text = context.getString(R.string.schedule_temp_replacement, shift.temporaryReplacementString)

            if (!shift.onCall) {
                //When not on call, the bar marks the temporary replacement in orange; otherwise it stays green
                shiftStatusColorBar.setBackgroundColor(context.resources.getColor(R.color.xOrange))
                shiftStatusColorBar.visibility = View.VISIBLE
            }
        }

        // Set after all branches because canExpand may have been cleared by either time branch.
        scheduleDetailsChevron.visibility = if (canExpand) View.VISIBLE else View.INVISIBLE

        // The lambda captures this row's shift and canExpand, and the listener is set on every
        // bind, so a recycled row never reports the shift it showed before.
        rowView.setOnClickListener {
            if (canExpand) {
                selectionListener?.onShiftSelected(shift)
            }
        }

        return rowView
    }

    /**
     * Returns 0 before indexing when there are no dates; otherwise it uses the same !! lookup as
     * getChild.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (calculator.dates.size == 0) {
            return 0
        }
        val date = calculator.dates.get(groupPosition)
        val shifts = calculator.shiftsByDate.get(date)!!
        return shifts.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return calculator.dates.get(groupPosition)
    }

    override fun getGroupCount(): Int {
        return calculator.dates.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View? {
        val date = calculator.dates.get(groupPosition)

        var rowView = convertView
        if (rowView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = inflater.inflate(R.layout.schedule_list_group_header, parent, false)
        }

        // Today with its time cleared; the check below compares exact Date instants, so it matches
        // only a group date whose time equals this cleared value.
        val today = Calendar.getInstance()
        MiscUtil.clearTime(today)

        val scheduleDateHeaderLayout = rowView!!.findViewById<View>(R.id.scheduleDateHeaderLayout)
        val dateHeaderTextView = rowView.findViewById(R.id.dateHeader) as TextView

        if (date == today.time) {
            // Produces the uppercased "today" string, then " - ", then the date as weekday, day
            // number and month name, for example "Monday 3 March".
            dateHeaderTextView.text = StringBuffer(context.getString(R.string.shift_today).uppercase()).append(' ').append('-').append(' ').append(MiscUtil.formatDate("EEEE d MMMM", date))
        } else {
            dateHeaderTextView.text = MiscUtil.formatDate("EEEE d MMMM", date)
        }

        // The header turns green with white text when the calculator reports any on-call shift for
        // the date; otherwise it is light grey with the theme text colour.
        if (calculator.isOnCall(date)) {
            scheduleDateHeaderLayout.setBackgroundColor(context.resources.getColor(R.color.xGreen))
            dateHeaderTextView.setTextColor(context.resources.getColor(R.color.xWhite))
        } else {
            scheduleDateHeaderLayout.setBackgroundColor(context.resources.getColor(R.color.xLightGrey))
            dateHeaderTextView.setTextColor(defaultTextColor)
        }

        return rowView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    /**
     * Returns the date for a group position; like getGroup, it throws for an index outside
     * `dates`.
     */
    fun getDate(position: Int): Date {
        return calculator.dates.get(position)
    }

    fun getSchedule(): Schedule? {
        return calculator.schedule
    }

    fun setSchedule(schedule: Schedule?) {
        // A new calculator replaces all derived lists at once, and notifyDataSetChanged makes the
        // list query the counts and views again.
        this.calculator = ScheduleViewCalculator(schedule)
        notifyDataSetChanged()
    }
}
