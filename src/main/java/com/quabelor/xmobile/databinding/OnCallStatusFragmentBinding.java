/*
 * Declares the on-call status screen binding: it exposes a subset of the layout's views as final
 * fields, plus a bindable status view model whose setter the subclass provides.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.schedule.OnCallStatusViewModel;

public abstract class OnCallStatusFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final RelativeLayout firstRow;

  @NonNull
  public final RelativeLayout secondRow;

  @NonNull
  public final RelativeLayout thirdRow;

  @NonNull
  public final RelativeLayout fourthRow;

  @NonNull
  public final TextView countText;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final RelativeLayout actionRow;

  @Bindable
  protected OnCallStatusViewModel mStatusViewModel;

  /**
   * Receives 18 views and keeps 11 of them as fields. The others, such as firstLabel or
   * detailText, cannot be reached through this binding. A subclass must pass the views in exactly
   * this parameter order.
   */
  protected OnCallStatusFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout layoutOnCallStatus, TextView titleText, TextView subtitleText,
      LinearLayout parentLayout, RelativeLayout firstRow, TextView firstLabel,
      RelativeLayout secondRow, TextView secondLabel, RelativeLayout thirdRow,
      RelativeLayout fourthRow, TextView countText, LinearLayout footerLayout,
      TextView lastUpdatedText, TextView detailLabel, TextView detailText, TextView timeText,
      TextView dateText, RelativeLayout actionRow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.thirdRow = thirdRow;
    this.fourthRow = fourthRow;
    this.countText = countText;
    this.footerLayout = footerLayout;
    this.timeText = timeText;
    this.dateText = dateText;
    this.actionRow = actionRow;
  }

  public abstract void setStatusViewModel(@Nullable OnCallStatusViewModel statusViewModel);

}
