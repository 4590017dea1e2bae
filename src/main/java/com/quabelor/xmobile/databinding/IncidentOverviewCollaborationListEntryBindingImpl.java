/*
 * Binds one collaboration list row to a CollaborationListEntry. setEntry stores the entry and sets
 * bit 0x1, and invalidateAll sets bit 0x2. When either bit is set, executeBindings copies the
 * entry's title, subtitle and title visibility into the text views; click listeners are attached
 * only on the full-refresh bit. Clicks on the name and time views go through numbered callbacks to
 * the current entry.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.incidents.view.model.CollaborationListEntry;

public class IncidentOverviewCollaborationListEntryBindingImpl extends IncidentOverviewCollaborationListEntryBinding implements com.quabelor.xmobile.generated.callback.OnClickListener.Listener {

    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the channel icon is found by id, into slot 5; slots 1 to 4 are the tagged text
        // views and slot 0 is the root.
        sViewsWithIds.put(R.id.channel_icon, 5);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public IncidentOverviewCollaborationListEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private IncidentOverviewCollaborationListEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base parameter order: titleText is slot 2, nameText slot 3,
        // subtitleText slot 1 and timeText slot 4.
        super(bindingComponent, root, 0
            , (com.google.android.material.textview.MaterialTextView) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (com.google.android.material.textview.MaterialTextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the tags that mapBindings used to locate these views.
        this.titleText.setTag(null);
        this.nameText.setTag(null);
        this.subtitleText.setTag(null);
        this.timeText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // listeners
        mCallback11 = new com.quabelor.xmobile.generated.callback.OnClickListener(this, 1);
        // In executeBindings, callback 1 goes on nameText and callback 2 on timeText.
        mCallback12 = new com.quabelor.xmobile.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the flags with 0x2, which both masks in executeBindings contain, so the
            // next pass writes the text and attaches the listeners.
            mDirtyFlags = 0x2L;
        }
        super.requestRebind();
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 2 matches what setEntry passes to notifyPropertyChanged; any other id returns false.
        if (2 == variableId) {
            setEntry((com.quabelor.xmobile.incidents.view.model.CollaborationListEntry) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setEntry(CollaborationListEntry Entry) {
        // The entry is not registered for observation, so changes inside it show only after
        // setEntry or invalidateAll runs again.
        this.mEntry = Entry;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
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
        CollaborationListEntry entry = mEntry;
        // With a null entry these defaults apply: visibility 0, which is View.VISIBLE, and null
        // texts.
        int entryGetTitleVisibility = 0;
        java.lang.String entryGetSubtitle = null;
        java.lang.String entryGetTitle = null;

        // 0x3 means either the entry bit 0x1 or the full-refresh bit 0x2 is set.
        if ((dirtyFlags & 0x3L) != 0) {
                if (entry != null) {
                    // read entry.getTitleVisibility()
                    entryGetTitleVisibility = entry.getTitleVisibility();
                    // read entry.getTitle()
                    entryGetTitle = entry.getTitle();
                    // read entry.getSubtitle()
                    entryGetSubtitle = entry.getSubtitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // titleText receives the subtitle and subtitleText receives the title, while the title
            // visibility is applied to titleText.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, entryGetSubtitle);
            this.titleText.setVisibility(entryGetTitleVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, entryGetTitle);
        }
        // Only a full refresh attaches listeners. The callbacks read mEntry at click time, so a
        // new entry needs no reattachment.
        if ((dirtyFlags & 0x2L) != 0) {
            this.nameText.setOnClickListener(mCallback11);
            this.timeText.setOnClickListener(mCallback12);
        }
    }
    // callback impls
    private final android.view.View.OnClickListener mCallback12;
    private final android.view.View.OnClickListener mCallback11;
    /**
     * Case 1 is a nameText click and calls onNameClicked; case 2 is a timeText click and calls
     * onTimeClicked. With no entry set, a click does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int callbackId, android.view.View view) {
        switch(callbackId) {
            case 1: {
                // localize variables for thread safety
                // entry != null
                boolean entryJavaLangObjectNull = false;
                // entry
                CollaborationListEntry entry = mEntry;

                entryJavaLangObjectNull = (entry) != (null);
                if (entryJavaLangObjectNull) {
                    entry.onNameClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // entry != null
                boolean entryJavaLangObjectNull = false;
                // entry
                CollaborationListEntry entry = mEntry;

                entryJavaLangObjectNull = (entry) != (null);
                if (entryJavaLangObjectNull) {
                    entry.onTimeClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
