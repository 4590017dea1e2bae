/*
 * Wires a contact picker list item that binds no data. Three inner views are found by id, the root
 * is tagged with this binding, and each binding pass only resets the dirty flag.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.R;

public class ContactsPickerListItemBindingImpl extends ContactsPickerListItemBinding {

  private static final SparseIntArray viewIdMap;

  static {
    viewIdMap = new SparseIntArray();
    // Slot 1 is the leading icon, 2 the description and 3 the details icon; the super call passes
    // them in reverse slot order to match the base constructor's parameters.
    viewIdMap.put(R.id.recipient_icon, 1);
    viewIdMap.put(R.id.recipient_description, 2);
    viewIdMap.put(R.id.details_icon, 3);
  }

  private final ConstraintLayout rootLayout;
  // stale
  private long dirtyFlags = -1;

  public ContactsPickerListItemBindingImpl(DataBindingComponent bindingComponent,
                                           View root) {
    this(bindingComponent, root
        , ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIdMap)
    );
  }

  private ContactsPickerListItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[3], (TextView) bindings[2], (ImageView) bindings[1]);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Any variable id is accepted and ignored, returning true.
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      this.dirtyFlags = 0;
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
      // One bit marks a pending pass, so hasPendingBindings reports true until executeBindings
      // runs.
      this.dirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
