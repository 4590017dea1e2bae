/*
 * Stand-in for com.kizitonwose.calendarview.ui.ViewContainer (kizitonwose CalendarView 0.x/1.x, ThreeTen flavour;
 * not served by any registry). Written from the app's callers: only the members they use.
 */
package com.kizitonwose.calendarview.ui;

import android.view.View;

/**
 * Holds the views of one day cell. CalendarView creates one per cell through DayBinder.create and hands it back
 * to DayBinder.bind whenever the cell shows another day.
 */
public class ViewContainer {
    private final View view;

    public ViewContainer(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
