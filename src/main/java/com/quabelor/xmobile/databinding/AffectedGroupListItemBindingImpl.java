/*
 * Shows one AffectedGroupListEntry in a row. setItem stores the entry, sets dirty bit 0x1 and
 * requests a rebind. executeBindings then reads the group name and selected state once and writes
 * them to the text view and check box. The entry itself is not observed, so later changes to it
 * appear only after setItem or invalidateAll is called again.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.contacts.view.model.AffectedGroupListEntry;

/**
 * Binds item: its selection checks the box in slot 1, its group name goes to slot 2.
 */
public class AffectedGroupListItemBindingImpl extends AffectedGroupListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final LinearLayout mboundView0;

    // dirty flags: 0x1 the variable, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public AffectedGroupListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are three slots: 0 is the root LinearLayout, 1 is the check box and 2 is the name
        // text, and the constructor casts them in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private AffectedGroupListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are zero observable local fields, so nothing inside the entry is watched.
        super(bindingComponent, root, 0
            , (CheckBox) bindings[1]
            , (TextView) bindings[2]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.groupCheckBox.setTag(null);
        this.groupNameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 6 is the id of the item variable, so generic callers can set the row through
        // setVariable; any other id returns false.
        if (6 == variableId) {
            setItem((AffectedGroupListEntry) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable AffectedGroupListEntry item) {
        this.mItem = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AffectedGroupListEntry item = mItem;
        String itemGroupName = null;
        boolean itemIsSelected = false;
        // The 0x3 mask covers a new item (0x1) and a full invalidation (0x2), the only two bits
        // this binding uses.
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                itemGroupName = item.getGroupName();
                // A null item leaves the defaults in place, so the box is unchecked and the name
                // cleared, and a reused row does not keep the previous group's state.
                itemIsSelected = item.isSelected();
            }
            // The checked state comes only from the item; this binding does not write a user's
            // toggle back to the entry.
            CompoundButtonBindingAdapter.setChecked(this.groupCheckBox, itemIsSelected);
            TextViewBindingAdapter.setText(this.groupNameText, itemGroupName);
        }
    }
}
