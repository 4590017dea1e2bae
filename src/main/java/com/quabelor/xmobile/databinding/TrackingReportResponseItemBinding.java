/*
 * Declares the views and entry of one tracking-report response row, and inflates the row from
 * R.layout.tracking_report_response_item with the default data binding component. inflate returns
 * the concrete subclass, which fills these fields and implements setEntry. Callers inflate the row
 * and then set an entry, and a later binding pass updates the views.
 */
package com.quabelor.xmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.events.view.model.TrackingReportResponseEntry;

public abstract class TrackingReportResponseItemBinding extends ViewDataBinding
{
  /**
   * Set by setEntry and read by each binding pass; null is allowed and leaves the views at default
   * values.
   */
  @Nullable
  protected TrackingReportResponseEntry entry;

  @NonNull
  public final TextView responseCountText;

  @NonNull
  public final TextView responseDescriptionText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Only four of the six views passed in are kept; the guideline and the first ConstraintLayout
   * are not stored.
   */
  protected TrackingReportResponseItemBinding(Object bindingComponent, View root, int localFieldCount, Guideline guideline,
                                              TextView textView, ConstraintLayout constraintLayout, TextView textView2, ProgressBar progressBar,
                                              ConstraintLayout constraintLayout2)
  {
    super(bindingComponent, root, localFieldCount);
    this.responseCountText = textView;
    this.responseDescriptionText = textView2;
    this.progressBar = progressBar;
    this.rootLayout = constraintLayout2;
  }

  @NonNull public static TrackingReportResponseItemBinding inflate(@NonNull LayoutInflater inflater,
                                                                   @Nullable ViewGroup root, boolean attachToRoot)
  {
    return (TrackingReportResponseItemBinding)inflateInternal(inflater, R.layout.tracking_report_response_item, root, attachToRoot,
                                                  DataBindingUtil.getDefaultComponent());
  }

  public abstract void setEntry(@Nullable TrackingReportResponseEntry entry);
}
