/*
 * Stand-in for com.kizitonwose.calendarview.CalendarView (kizitonwose CalendarView 0.x/1.x, ThreeTen flavour;
 * not served by any registry; the served com.kizitonwose.calendar 2.x has other packages and API). Written from
 * the app's callers (schedule/ScheduleCalendarFragment.kt, databinding/ScheduleCalendarFragmentBindingImpl.java):
 * only the members they use, under the library's public names.
 *
 * A horizontally paged RecyclerView with one page per month (or per group of maxRowCount weeks). Each page is a
 * grid of day cells, seven to a row; every cell is inflated from the layout named by the XML attribute
 * app:cv_dayViewResource and is set up through the DayBinder.
 */
package com.kizitonwose.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.model.DayOwner;
import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.ViewContainer;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CalendarView extends RecyclerView {
    private static final String ATTR_DAY_VIEW_RESOURCE = "cv_dayViewResource";
    private static final int DAYS_PER_WEEK = 7;

    private int dayViewResource;
    private DayBinder<?> dayBinder;
    private Function1<? super CalendarMonth, Unit> monthScrollListener;
    private int dayWidth;
    private int dayHeight;
    private int maxRowCount = 6;
    private boolean hasBoundaries = true;

    private YearMonth startMonth;
    private YearMonth endMonth;
    private DayOfWeek firstDayOfWeek = DayOfWeek.SUNDAY;

    private final List<CalendarMonth> months = new ArrayList<>();
    private final MonthAdapter monthAdapter = new MonthAdapter();
    private LinearLayoutManager monthLayoutManager;
    private CalendarMonth lastNotifiedMonth;

    private final Runnable notifyMonthScrollRunnable = this::notifyMonthScrollListenerIfNeeded;

    public CalendarView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Only cv_dayViewResource is read, by name, straight from the XML attribute set. A value given
     * through a style or theme is not seen, and the library's other attributes are ignored, unlike
     * the library, which reads its attributes as styled attributes.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (ATTR_DAY_VIEW_RESOURCE.equals(attrs.getAttributeName(i))) {
                    dayViewResource = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        // The stub is always horizontal and snaps one page at a time. In the library, orientation
        // and scroll mode come from attributes, with vertical and continuous scrolling as the
        // defaults.
        monthLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(monthLayoutManager);
        setAdapter(monthAdapter);
        new PagerSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    notifyMonthScrollListenerIfNeeded();
                }
            }
        });
    }

    public void setDayBinder(DayBinder<?> dayBinder) {
        this.dayBinder = dayBinder;
        notifyCalendarChanged();
    }

    /**
     * Called with the page that shows first once scrolling settles, or after a layout, when it differs from the page
     * last reported.
     */
    public void setMonthScrollListener(Function1<? super CalendarMonth, Unit> monthScrollListener) {
        this.monthScrollListener = monthScrollListener;
    }

    public int getDayWidth() {
        return dayWidth;
    }

    public void setDayWidth(int dayWidth) {
        this.dayWidth = dayWidth;
        notifyCalendarChanged();
    }

    public void setDayHeight(int dayHeight) {
        this.dayHeight = dayHeight;
        notifyCalendarChanged();
    }

    /**
     * Rows per page, 1 to 6. With fewer rows than a month has weeks, the month is split over several pages.
     */
    public void setMaxRowCount(int maxRowCount) {
        if (maxRowCount < 1 || maxRowCount > 6) {
            throw new IllegalArgumentException("maxRowCount must be between 1 and 6, was " + maxRowCount);
        }
        if (this.maxRowCount != maxRowCount) {
            this.maxRowCount = maxRowCount;
            rebuildKeepingPosition();
        }
    }

    /**
     * True: each page holds days of one month only. False: the weeks of the whole range run on without a break at
     * month ends.
     */
    public void setHasBoundaries(boolean hasBoundaries) {
        if (this.hasBoundaries != hasBoundaries) {
            this.hasBoundaries = hasBoundaries;
            rebuildKeepingPosition();
        }
    }

    public void setup(YearMonth startMonth, YearMonth endMonth, DayOfWeek firstDayOfWeek) {
        if (endMonth.isBefore(startMonth)) {
            throw new IllegalArgumentException("endMonth " + endMonth + " is before startMonth " + startMonth);
        }
        this.startMonth = startMonth;
        this.endMonth = endMonth;
        this.firstDayOfWeek = firstDayOfWeek;
        lastNotifiedMonth = null;
        rebuild();
        scrollToPosition(0);
    }

    /**
     * Shows the page that holds the date as a day of its own month (or, failing that, as any cell).
     */
    public void scrollToDate(LocalDate date) {
        int index = pageIndexOf(date);
        if (index != NO_POSITION) {
            scrollToPosition(index);
        }
    }

    /**
     * Binds every visible day again.
     */
    public void notifyCalendarChanged() {
        if (isComputingLayout()) {
            post(monthAdapter::notifyDataSetChanged);
        } else {
            monthAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first day of its own month on the first visible page, or null when nothing is shown.
     */
    @Nullable
    public CalendarDay findFirstVisibleDay() {
        int position = monthLayoutManager.findFirstVisibleItemPosition();
        if (position == NO_POSITION || position >= months.size()) {
            return null;
        }
        for (List<CalendarDay> week : months.get(position).getWeekDays()) {
            for (CalendarDay day : week) {
                if (day.getOwner() == DayOwner.THIS_MONTH) {
                    return day;
                }
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The listener may change the calendar, which is not allowed while a layout is running.
        removeCallbacks(notifyMonthScrollRunnable);
        post(notifyMonthScrollRunnable);
    }

    private void notifyMonthScrollListenerIfNeeded() {
        int position = monthLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == NO_POSITION) {
            position = monthLayoutManager.findFirstVisibleItemPosition();
        }
        if (position == NO_POSITION || position >= months.size()) {
            return;
        }
        CalendarMonth month = months.get(position);
        if (month != lastNotifiedMonth) {
            lastNotifiedMonth = month;
            if (monthScrollListener != null) {
                monthScrollListener.invoke(month);
            }
        }
    }

    private int pageIndexOf(LocalDate date) {
        int anyOwnerIndex = NO_POSITION;
        for (int i = 0; i < months.size(); i++) {
            for (List<CalendarDay> week : months.get(i).getWeekDays()) {
                for (CalendarDay day : week) {
                    if (day.getDate().equals(date)) {
                        if (day.getOwner() == DayOwner.THIS_MONTH) {
                            return i;
                        }
                        if (anyOwnerIndex == NO_POSITION) {
                            anyOwnerIndex = i;
                        }
                    }
                }
            }
        }
        return anyOwnerIndex;
    }

    private void rebuildKeepingPosition() {
        CalendarDay firstVisibleDay = findFirstVisibleDay();
        rebuild();
        if (firstVisibleDay != null) {
            scrollToDate(firstVisibleDay.getDate());
        }
    }

    private void rebuild() {
        months.clear();
        if (startMonth != null) {
            if (hasBoundaries) {
                for (YearMonth month = startMonth; !month.isAfter(endMonth); month = month.plusMonths(1)) {
                    addPages(month, weeksBetween(month.atDay(1), month.atEndOfMonth()));
                }
            } else {
                addPages(null, weeksBetween(startMonth.atDay(1), endMonth.atEndOfMonth()));
            }
        }
        monthAdapter.notifyDataSetChanged();
    }

    /**
     * Splits the weeks into pages of maxRowCount rows. Without a month, a page is named after the month of its first
     * day inside the range.
     */
    private void addPages(@Nullable YearMonth month, List<List<CalendarDay>> weeks) {
        for (int from = 0; from < weeks.size(); from += maxRowCount) {
            List<List<CalendarDay>> rows = new ArrayList<>(weeks.subList(from, Math.min(from + maxRowCount, weeks.size())));
            YearMonth pageMonth = month;
            if (pageMonth == null) {
                LocalDate firstDay = rows.get(0).get(0).getDate();
                for (CalendarDay day : rows.get(0)) {
                    if (day.getOwner() == DayOwner.THIS_MONTH) {
                        firstDay = day.getDate();
                        break;
                    }
                }
                pageMonth = YearMonth.from(firstDay);
            }
            months.add(new CalendarMonth(pageMonth, rows));
        }
    }

    /**
     * Whole weeks (starting on firstDayOfWeek) that cover first..last; days outside belong to the month before or
     * after.
     */
    private List<List<CalendarDay>> weeksBetween(LocalDate first, LocalDate last) {
        int offset = (first.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + DAYS_PER_WEEK) % DAYS_PER_WEEK;
        LocalDate weekStart = first.minusDays(offset);
        List<List<CalendarDay>> weeks = new ArrayList<>();
        while (!weekStart.isAfter(last)) {
            List<CalendarDay> week = new ArrayList<>(DAYS_PER_WEEK);
            for (int i = 0; i < DAYS_PER_WEEK; i++) {
                LocalDate date = weekStart.plusDays(i);
                DayOwner owner = date.isBefore(first) ? DayOwner.PREVIOUS_MONTH
                        : date.isAfter(last) ? DayOwner.NEXT_MONTH : DayOwner.THIS_MONTH;
                week.add(new CalendarDay(date, owner));
            }
            weeks.add(week);
            weekStart = weekStart.plusWeeks(1);
        }
        return weeks;
    }

    private static final class MonthViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout page;
        final List<LinearLayout> rows = new ArrayList<>();
        final List<List<ViewContainer>> containers = new ArrayList<>();

        MonthViewHolder(LinearLayout page) {
            super(page);
            this.page = page;
        }
    }

    private final class MonthAdapter extends RecyclerView.Adapter<MonthViewHolder> {
        @NonNull
        @Override
        public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout page = new LinearLayout(parent.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MonthViewHolder(page);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void onBindViewHolder(@NonNull MonthViewHolder holder, int position) {
            List<List<CalendarDay>> weeks = months.get(position).getWeekDays();
            while (holder.rows.size() < weeks.size()) {
                addRow(holder);
            }
            for (int r = 0; r < holder.rows.size(); r++) {
                LinearLayout row = holder.rows.get(r);
                if (r >= weeks.size()) {
                    row.setVisibility(View.GONE);
                    continue;
                }
                row.setVisibility(View.VISIBLE);
                List<CalendarDay> week = weeks.get(r);
                List<ViewContainer> rowContainers = holder.containers.get(r);
                for (int c = 0; c < DAYS_PER_WEEK; c++) {
                    ViewContainer container = rowContainers.get(c);
                    container.getView().setLayoutParams(cellLayoutParams());
                    if (dayBinder != null) {
                        ((DayBinder) dayBinder).bind(container, week.get(c));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return months.size();
        }

        private void addRow(MonthViewHolder holder) {
            if (dayViewResource == 0) {
                throw new IllegalStateException("CalendarView needs app:" + ATTR_DAY_VIEW_RESOURCE + " to create day cells");
            }
            if (dayBinder == null) {
                throw new IllegalStateException("CalendarView needs a DayBinder before it shows days");
            }
            LinearLayout row = new LinearLayout(holder.page.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            List<ViewContainer> rowContainers = new ArrayList<>(DAYS_PER_WEEK);
            LayoutInflater inflater = LayoutInflater.from(holder.page.getContext());
            for (int c = 0; c < DAYS_PER_WEEK; c++) {
                View cell = inflater.inflate(dayViewResource, row, false);
                row.addView(cell, cellLayoutParams());
                rowContainers.add(dayBinder.create(cell));
            }
            holder.page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.rows.add(row);
            holder.containers.add(rowContainers);
        }

        private LinearLayout.LayoutParams cellLayoutParams() {
            int height = dayHeight > 0 ? dayHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
            return dayWidth > 0 ? new LinearLayout.LayoutParams(dayWidth, height)
                    : new LinearLayout.LayoutParams(0, height, 1f);
        }
    }
}
