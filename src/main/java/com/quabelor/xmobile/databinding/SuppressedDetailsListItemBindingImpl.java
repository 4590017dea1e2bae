/*
 * Fills one suppressed-event details row from its entry. The setter and invalidateAll mark
 * mDirtyFlags and request a rebind. executeBindings then takes and clears the flags under the lock
 * and, when any bit is set, writes the title and value. No visibility is changed, so a null title
 * or value still leaves the row showing.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.events.view.model.SuppressedEventDetailsEntry;

/**
 * Binds detailsEntry: its title goes to slot 1, its value to slot 2.
 */
public class SuppressedDetailsListItemBindingImpl extends SuppressedDetailsListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final LinearLayout mboundView0;

    // dirty flags: 0x1 the variable, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Maps three views: the root LinearLayout at 0, the title at 1 and the value at 2.
     */
    public SuppressedDetailsListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private SuppressedDetailsListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleText.setTag(null);
        this.valueText.setTag(null);
        setRootTag(root);
        // Invalidates after the tags are cleared, so the first pass runs with no entry set.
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
        // Variable id 12 is the only one taken; for any other id the method returns false and does
        // not cast.
        if (12 == variableId) {
            setDetailsEntry((SuppressedEventDetailsEntry) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setDetailsEntry(@Nullable SuppressedEventDetailsEntry detailsEntry) {
        // Assigned before the dirty bit is set, so the scheduled pass reads this entry;
        // notifyPropertyChanged(12) then tells listeners before the rebind.
        this.mDetailsEntry = detailsEntry;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so there is no field change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags together under the lock keeps a concurrent setter's
            // bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SuppressedEventDetailsEntry detailsEntry = mDetailsEntry;
        String detailsEntryTitle = null;
        String detailsEntryValue = null;
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null entry both texts are set to null.
            if (detailsEntry != null) {
                detailsEntryTitle = detailsEntry.getTitle();
                detailsEntryValue = detailsEntry.getValue();
            }
            TextViewBindingAdapter.setText(this.titleText, detailsEntryTitle);
            TextViewBindingAdapter.setText(this.valueText, detailsEntryValue);
        }
    }
}
