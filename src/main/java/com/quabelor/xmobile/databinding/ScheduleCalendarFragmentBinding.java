/*
 * Abstract binding base for the schedule calendar screen. It exposes the month navigation buttons,
 * the month and selected-date texts, the calendar and the today button as public fields. It also
 * holds the calendar view model, which subclasses bind through setCalendarViewModel.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.kizitonwose.calendarview.CalendarView;
import com.quabelor.xmobile.schedule.ScheduleCalendarViewModel;

public abstract class ScheduleCalendarFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton nextMonthButton;

  @NonNull
  public final ImageButton previousMonthButton;

  @NonNull
  public final TextView monthTitle;

  @NonNull
  public final TextView selectedDateText;

  @NonNull
  public final CalendarView calendar;

  @NonNull
  public final Button todayButton;

  /**
   * Read by the subclass on each rebind and on each click. It stays null until
   * setCalendarViewModel is called.
   */
  protected ScheduleCalendarViewModel mViewModel;

  /**
   * The seven day-of-week text views are accepted but not stored in fields. Only the six views
   * that are bound or clicked are kept.
   */
  protected ScheduleCalendarFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dayOfWeek1, TextView dayOfWeek2, TextView dayOfWeek3, TextView dayOfWeek4,
      TextView dayOfWeek5, TextView dayOfWeek6, TextView dayOfWeek7, ImageButton nextMonthButton,
      ImageButton previousMonthButton, TextView monthTitle, TextView selectedDateText,
      CalendarView calendar, Button todayButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nextMonthButton = nextMonthButton;
    this.previousMonthButton = previousMonthButton;
    this.monthTitle = monthTitle;
    this.selectedDateText = selectedDateText;
    this.calendar = calendar;
    this.todayButton = todayButton;
  }

  public abstract void setCalendarViewModel(@Nullable ScheduleCalendarViewModel calendarViewModel);
}
