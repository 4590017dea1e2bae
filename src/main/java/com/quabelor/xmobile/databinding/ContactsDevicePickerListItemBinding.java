/*
 * Base binding for a device picker list item, exposing its icon, description and detail views as
 * public fields; the layout also contains a vertical guideline.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class ContactsDevicePickerListItemBinding extends ViewDataBinding {

  public final TextView descriptionView;
  public final TextView detailView;
  public final ImageView iconView;

  protected ContactsDevicePickerListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline listItemVerticalGuideline,
      TextView descriptionView, TextView detailView,
      ImageView iconView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.descriptionView = descriptionView;
    this.detailView = detailView;
    this.iconView = iconView;
  }
}
