/*
 * Wires a device picker list item layout that binds no data. Its four inner views are found by id
 * and the root is tagged with this binding. executeBindings only clears the dirty flag and nothing
 * here writes the views, so their content has to be set through the public fields.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.R;

public class ContactsDevicePickerListItemBindingImpl extends ContactsDevicePickerListItemBinding {

  private static final SparseIntArray viewIdMap;

  static {
    viewIdMap = new SparseIntArray();

    // Slots 1 to 4 are found by id; slot 0, the root, is the only tagged view, so only its tag is
    // cleared.
    viewIdMap.put(R.id.recipient_icon, 1);
    viewIdMap.put(R.id.item_vertical_guideline, 2);
    viewIdMap.put(R.id.recipient_description, 3);
    viewIdMap.put(R.id.recipient_detail, 4);
  }

  private final ConstraintLayout rootLayout;
  // stale
  private long dirtyFlags = -1;

  public ContactsDevicePickerListItemBindingImpl(DataBindingComponent bindingComponent,
                                                 View root) {
    this(bindingComponent, root
        , ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdMap)
    );
  }

  private ContactsDevicePickerListItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (Guideline) bindings[2], (TextView) bindings[3], (TextView) bindings[4],
        (ImageView) bindings[1]);

    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Any variable id is accepted and ignored.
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
      this.dirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so no change ever marks this binding dirty.
    return false;
  }
}
