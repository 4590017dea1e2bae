/*
 * Stand-in for com.kizitonwose.calendarview.ui.DayBinder (kizitonwose CalendarView 0.x/1.x, ThreeTen flavour;
 * not served by any registry). Written from the app's callers: only the members they use.
 */
package com.kizitonwose.calendarview.ui;

import android.view.View;

import com.kizitonwose.calendarview.model.CalendarDay;

/**
 * create is called once for each day cell view (inflated from the calendar's day view resource); bind is called
 * each time that cell shows a day.
 */
public interface DayBinder<T extends ViewContainer> {
    T create(View view);

    void bind(T container, CalendarDay day);
}
