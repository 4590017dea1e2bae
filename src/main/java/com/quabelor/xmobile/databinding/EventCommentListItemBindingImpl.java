/*
 * Shows one comment entry: the title, subtitle and expandable body text are filled from an entry
 * object set through setEntry. The entry is not registered as observable (zero local fields), so
 * its later changes reach the views only after setEntry or invalidateAll is called again. Each
 * such call sets a flag bit and requests a rebind. executeBindings then reads the entry's author,
 * creation text, comment and expanded state and writes them to the views.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class EventCommentListItemBindingImpl extends EventCommentListItemBinding  {

    /**
     * Slots 4 and 5 are found by view id; slots 0 to 3 are found by their layout tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.quabelor.xmobile.R.id.expand_text_view, 4);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.button_toggle, 5);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public EventCommentListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots cover indices 0 to 5. There are no included layouts, so null is passed for
        // them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private EventCommentListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is observed, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (com.quabelor.xmobile.events.view.XExpandableTextView) bindings[2]
            );
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.expandableText.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 5 is the entry; any other id returns false.
        if (5 == variableId) {
            setEntry((com.quabelor.xmobile.events.view.model.EventCommentListEntry) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEntry(com.quabelor.xmobile.events.view.model.EventCommentListEntry Entry) {
        this.mEntry = Entry;
        synchronized(this) {
            // Raises bit 0x1 even when the same entry is set again, so every call rewrites all
            // four views on the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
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
        java.lang.String entryCreated = null;
        java.lang.String entryComment = null;
        boolean entryExpanded = false;
        java.lang.String entryAuthor = null;
        com.quabelor.xmobile.events.view.model.EventCommentListEntry entry = mEntry;

        // Mask 0x3 covers the entry bit and the invalidateAll bit, so either one causes the entry
        // to be read again.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null entry the locals keep their defaults, so all three texts are set to
                // null and the expandable text gets expanded state false.
                if (entry != null) {
                    // read entry.created
                    entryCreated = entry.getCreated();
                    // read entry.comment
                    entryComment = entry.getComment();
                    // read entry.author
                    entryAuthor = entry.getAuthor();
                    // read entry.expanded
                    entryExpanded = entry.isExpanded();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, entryCreated);

            com.quabelor.xmobile.events.view.XExpandableTextView.setExpandedState(this.expandableText, entryExpanded);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, entryAuthor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.expandableText, entryComment);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): entry
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
