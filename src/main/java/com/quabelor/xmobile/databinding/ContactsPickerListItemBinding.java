/*
 * Base binding for a contact picker list item, exposing its leading icon, description text and
 * details icon as public fields for direct access.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ContactsPickerListItemBinding extends ViewDataBinding {

  public final ImageView detailsIconView;
  public final TextView descriptionView;
  public final ImageView iconView;

  protected ContactsPickerListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView detailsIconView, TextView descriptionView,
      ImageView iconView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailsIconView = detailsIconView;
    this.descriptionView = descriptionView;
    this.iconView = iconView;
  }
}
