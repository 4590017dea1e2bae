/*
 * Stand-in for com.kizitonwose.calendarview.model.CalendarMonth (kizitonwose CalendarView 0.x/1.x, ThreeTen
 * flavour; not served by any registry). Written from the app's callers: only the members they use.
 */
package com.kizitonwose.calendarview.model;

import org.threeten.bp.YearMonth;

import java.util.List;

/**
 * One page of the calendar: a month (or, with fewer rows than the month has weeks, a part of it), as rows of
 * seven days.
 */
public final class CalendarMonth {
    private final YearMonth yearMonth;
    private final List<List<CalendarDay>> weekDays;

    public CalendarMonth(YearMonth yearMonth, List<List<CalendarDay>> weekDays) {
        this.yearMonth = yearMonth;
        this.weekDays = weekDays;
    }

    public YearMonth getYearMonth() {
        return yearMonth;
    }

    public List<List<CalendarDay>> getWeekDays() {
        return weekDays;
    }
}
