/*
 * Fills a temporary-absences list item from its entry. setEntry stores the entry and marks bit 1,
 * invalidateAll marks bit 2, and when either bit is set executeBindings writes the entry's groups
 * into the name view and its date into the date view. The entry itself is not observed, so changes
 * inside it appear only after setEntry is called again.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsencesListEntry;

public class ContactTempAbsencesListItemBindingImpl extends ContactTempAbsencesListItemBinding {

  private final LinearLayout rootLayout;
  private long dirtyFlags = -1L;

  public ContactTempAbsencesListItemBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // Without an id map all three views are tagged: slot 0 is the root, 1 the name view and 2 the
    // date view.
    this(bindingComponent, root
            , ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null)
    );
  }

  private ContactTempAbsencesListItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
            , (TextView) bindings[1], (TextView) bindings[2]);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.nameView.setTag(null);
    this.dateView.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Variable id 1 is the entry; any other id returns false.
    if (1 == variableId) {
      setEntry((TemporaryAbsencesListEntry) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setEntry(TemporaryAbsencesListEntry entry) {
    this.entry = entry;
    synchronized (this) {
      dirtyFlags |= 0x01L;
    }
    // Notifies listeners of this binding that property 1 changed, then schedules a pass.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    TemporaryAbsencesListEntry entry = this.entry;

    String nameViewTextGet = null;
    String dateViewContentDescription = null;

    // Mask 3 covers both the entry bit and the full-rebind bit.
    if ((dirtyFlags & 3L) != 0) {
      // A null entry leaves both strings null, which clears the texts.
      if (entry != null) {
        nameViewTextGet = entry.getGroups();
        dateViewContentDescription = entry.getDate();
      }
    }

    if ((dirtyFlags & 3L) != 0) {
      TextViewBindingAdapter.setText(this.nameView, nameViewTextGet);
      TextViewBindingAdapter.setText(this.dateView, dateViewContentDescription);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x02L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
