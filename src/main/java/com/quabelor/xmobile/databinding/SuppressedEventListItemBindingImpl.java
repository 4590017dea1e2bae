/*
 * Fills one suppressed-event list row from its entry. The setter and invalidateAll mark
 * mDirtyFlags and request a rebind. executeBindings takes and clears the flags under the lock and,
 * if any bit is set, writes the date and integration text and hides the integration line when it
 * is null.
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
import com.quabelor.xmobile.events.view.model.SuppressedEventListEntry;

/**
 * Binds listEntry: the event date goes to slot 1, the integration name (if any) to slot 2.
 */
public class SuppressedEventListItemBindingImpl extends SuppressedEventListItemBinding {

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
     * Maps three views: the root at index 0, the date at 1 and the integration at 2.
     */
    public SuppressedEventListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private SuppressedEventListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.eventDateText.setTag(null);
        this.integrationText.setTag(null);
        setRootTag(root);
        // Clearing the tags first and then invalidating means the first pass runs even before an
        // entry is set, leaving the date blank and the integration hidden.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replaces pending bits with the invalidate-all bit; executeBindings treats either bit the
        // same way.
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
        // Only variable id 9 belongs here; other ids return false without a cast.
        if (9 == variableId) {
            setListEntry((SuppressedEventListEntry) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setListEntry(@Nullable SuppressedEventListEntry listEntry) {
        // Stored ahead of the dirty bit so the scheduled pass binds this entry; listeners hear of
        // id 9 before the rebind is requested.
        this.mListEntry = listEntry;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is no change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SuppressedEventListEntry listEntry = mListEntry;
        String listEntryEventDate = null;
        String listEntryIntegration = null;
        // Either the variable bit or the invalidate-all bit runs the full bind; with neither set
        // the views are left as they are.
        if ((dirtyFlags & 0x3L) != 0) {
            if (listEntry != null) {
                listEntryEventDate = listEntry.getEventDate();
                listEntryIntegration = listEntry.getIntegration();
            }
            TextViewBindingAdapter.setText(this.eventDateText, listEntryEventDate);
            TextViewBindingAdapter.setText(this.integrationText, listEntryIntegration);
            this.integrationText.setVisibility(listEntryIntegration == null ? View.GONE : View.VISIBLE);
        }
    }
}
