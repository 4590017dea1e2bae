/*
 * Stand-in for com.kizitonwose.calendarview.model.CalendarDay (kizitonwose CalendarView 0.x/1.x, ThreeTen flavour;
 * not served by any registry). Written from the app's callers: only the members they use.
 */
package com.kizitonwose.calendarview.model;

import org.threeten.bp.LocalDate;

/**
 * One day cell: its date and whether it belongs to the month of the page that shows it.
 */
public final class CalendarDay {
    private final LocalDate date;
    private final DayOwner owner;

    public CalendarDay(LocalDate date, DayOwner owner) {
        this.date = date;
        this.owner = owner;
    }

    public LocalDate getDate() {
        return date;
    }

    public DayOwner getOwner() {
        return owner;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return date.equals(other.date) && owner == other.owner;
    }

    @Override
    public int hashCode() {
        return 31 * date.hashCode() + owner.hashCode();
    }
}
