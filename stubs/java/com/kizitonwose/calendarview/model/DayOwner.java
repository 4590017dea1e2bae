/*
 * Stand-in for com.kizitonwose.calendarview.model.DayOwner (kizitonwose CalendarView 0.x/1.x, ThreeTen flavour;
 * not served by any registry). Written from the app's callers: only the members they use.
 */
package com.kizitonwose.calendarview.model;

/**
 * Which month a cell's day belongs to, relative to the page that shows it.
 */
public enum DayOwner {
    PREVIOUS_MONTH,
    THIS_MONTH,
    NEXT_MONTH
}
