/*
 * Abstract binding base for the calendar day cell layout. Its constructor takes the container, the
 * day text and two image views, but passes only the binding component, root and field count on to
 * ViewDataBinding.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ScheduleCalendarDayLayoutBinding extends ViewDataBinding {
  protected ScheduleCalendarDayLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout scheduleCalendarDayContainer, TextView scheduleCalendarDayText,
      ImageView scheduleCalendarDot, ImageView scheduleCalendarSelectedDay) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
