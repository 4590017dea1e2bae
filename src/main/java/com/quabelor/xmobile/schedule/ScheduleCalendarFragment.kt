/*
 * Shows the schedule as a month calendar and passes its events to a ScheduleCalendarViewModel,
 * which answers through the View interface this fragment implements. onCreate gets the view model
 * and gives it the host's query. onCreateView builds the calendar: a day binder paints each cell
 * from properties the view model computes for that date, and a scroll listener reports the month
 * now shown. onViewCreated then registers the fragment as the view model's view, after
 * scheduleCalendarView has been assigned, and asks for the month view.
 */
package com.quabelor.xmobile.schedule

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.kizitonwose.calendarview.CalendarView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XViewModelFragment
import com.quabelor.xmobile.databinding.ScheduleCalendarFragmentBinding
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter

class ScheduleCalendarFragment : XViewModelFragment(), ScheduleCalendarViewModel.View {
    lateinit var viewModel: ScheduleCalendarViewModel
    lateinit var scheduleCalendarView: CalendarView

    /**
     * Scrolls the date into view, then rebinds the day cells so their selection and dots are
     * redrawn for the new date.
     */
    override fun onCurrentDateChanged(date: LocalDate) {
        scheduleCalendarView.scrollToDate(date)
        scheduleCalendarView.notifyCalendarChanged()
    }

    /**
     * Rebuilds the calendar's months from firstMonth through lastMonth, with each week row
     * starting on firstDayOfWeek.
     */
    override fun setVisibleRange(firstMonth: YearMonth, lastMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        scheduleCalendarView.setup(firstMonth, lastMonth, firstDayOfWeek)
    }

    /**
     * The calendar reuses one holder for different days, so bind reassigns day and viewModel each
     * time. The click listener set once in init therefore selects whichever date the cell shows
     * now. A click can only be handled after bind has set both fields.
     */
    class DayViewContainer(view: View) : ViewContainer(view) {
        val dayText = view.findViewById<TextView>(R.id.scheduleCalendarDayText)
        val selectedDay = view.findViewById<ImageView>(R.id.scheduleCalendarSelectedDay)
        val dayDot = view.findViewById<ImageView>(R.id.scheduleCalendarDot)
        lateinit var day: CalendarDay // Will be set when this container is bound
        lateinit var viewModel: ScheduleCalendarViewModel

        init {
            view.setOnClickListener({ viewModel.selectDate(day.date) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ScheduleCalendarViewModel::class.java)
        // If the host is not a ScheduleActivity, query is null and setQuery receives null.
        val query = (hostActivity() as? ScheduleActivity)?.scheduleQuery
        viewModel.setQuery(query)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: ScheduleCalendarFragmentBinding = DataBindingUtil.inflate(
            inflater, R.layout.schedule_calendar_fragment, container, false)

        scheduleCalendarView = binding.root.findViewById(R.id.scheduleCalendarView)
        scheduleCalendarView.setDayBinder(object : DayBinder<DayViewContainer> {
            override fun create(view: View): DayViewContainer {
                return DayViewContainer(view)
            }

            override fun bind(container: DayViewContainer, day: CalendarDay) {
                val containerHolder = container
                // Tags the cell with its date as yyyy-MM-dd text.
                containerHolder.view.tag = day.date.format(DateTimeFormatter.ISO_LOCAL_DATE)
                containerHolder.day = day
                containerHolder.viewModel = viewModel
                // Text, alpha, colours and visibilities all come from the view model, so the
                // binder itself holds no calendar logic.
                val p = viewModel.getDayViewProperties(day.date, requireContext())

                containerHolder.dayText.text = p.text
                containerHolder.dayText.alpha = p.textAlpha
                containerHolder.dayText.setTextColor(p.textColor)
                containerHolder.selectedDay.visibility = p.selectionVisibility
                containerHolder.dayDot.visibility = p.shiftDotVisibility
                containerHolder.dayDot.imageTintList = ColorStateList.valueOf(p.shiftDotColor)
            }
        })

        scheduleCalendarView.setMonthScrollListener { calendarMonth ->
            val month = calendarMonth.yearMonth
            // This can be null, and then onMonthChanged receives a null date.
            val firstVisibleDay = scheduleCalendarView.findFirstVisibleDay()
            viewModel.onMonthChanged(month, firstVisibleDay?.date)
        }

        // Size the day cells from the screen width
        val displaymetrics = DisplayMetrics()
        val windowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        // Seven cells fill the screen width. For example, 1080 px gives 154 px per cell, because
        // integer division drops the remainder of 2. The height is then 154 × 0.75 = 115.5,
        // truncated to 115.
        scheduleCalendarView.setDayWidth(displaymetrics.widthPixels / 7)
        scheduleCalendarView.setDayHeight((scheduleCalendarView.getDayWidth() * 0.75).toInt())

        binding.setCalendarViewModel(viewModel)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered only now, once scheduleCalendarView exists for the View callbacks to use.
        viewModel.view = this
        viewModel.switchToMonthView()
    }

    override fun onViewDestroyed() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
