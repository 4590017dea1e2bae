/*
 * Base binding for one item of a temporary-absences list, exposing its name and date text views
 * and holding the entry they are filled from.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.contacts.view.model.TemporaryAbsencesListEntry;

public abstract class ContactTempAbsencesListItemBinding extends ViewDataBinding {

  public final TextView nameView;
  public final TextView dateView;

  protected TemporaryAbsencesListEntry entry;

  protected ContactTempAbsencesListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView nameView, TextView dateView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameView = nameView;
    this.dateView = dateView;
  }

  /**
   * The shown implementation stores the entry and schedules a rebind; null is accepted and clears
   * both texts.
   */
  public abstract void setEntry(TemporaryAbsencesListEntry entry);
}
