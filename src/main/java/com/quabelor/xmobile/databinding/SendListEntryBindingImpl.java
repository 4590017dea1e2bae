/*
 * Fills one send-list row from a SendListEntry. Setting the entry or invalidating sets bits in
 * mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits under the
 * lock and, if any bit is set, pushes every entry value into the row views in one pass. Null text
 * or a header hides the secondary lines, a null star image hides its view, and the chevron shows
 * only for drill-down entries.
 */
package com.quabelor.xmobile.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.feature.send.view.model.SendListEntry;

/**
 * Binds sendListEntry: type image (slot 3), title (1), description (2, hidden for headers), parent name (6), star (7) and the drill-down chevron (8).
 */
public class SendListEntryBindingImpl extends SendListEntryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final ImageView mboundView3;
    @NonNull
    private final LinearLayout mboundView5;

    // dirty flags: 0x1 the variable, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Collects the nine views of the inflated layout, indices 0 to 8, into the array that the
     * private constructor casts slot by slot.
     */
    public SendListEntryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    /**
     * Slot 3 is both handed to the base class and kept here, and executeBindings sets the type
     * image through the local reference.
     */
    private SendListEntryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (ImageView) bindings[3]
            , (TextView) bindings[4]
            , (LinearLayout) bindings[5]
            , (TextView) bindings[6]
            , (ImageView) bindings[7]
            , (ImageView) bindings[8]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.mboundView3 = (ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.timeText.setTag(null);
        this.mboundView5 = (LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.statusText.setTag(null);
        this.avatarImage.setTag(null);
        this.iconImage.setTag(null);
        setRootTag(root);
        // Sets the invalidate-all bit, so the first pass runs even with no entry and leaves the
        // row blank with its optional views hidden.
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
        // Only variable id 13 belongs to this layout; any other id returns false without casting
        // the value.
        if (13 == variableId) {
            setSendListEntry((SendListEntry) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSendListEntry(@Nullable SendListEntry sendListEntry) {
        // Written before the dirty bit so the scheduled pass reads the new entry; null is accepted
        // and blanks the row.
        this.mViewModel = sendListEntry;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the local field count is 0, so nothing is
        // handled here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and resetting the flags under the lock means a setter that runs during this pass
        // leaves its bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SendListEntry entry = mViewModel;
        Drawable entryTypeImage = null;
        Drawable entryStarredImage = null;
        String entryParentNameText = null;
        String entryTitleText = null;
        String entryDescriptionText = null;
        boolean entryIsHeader = false;
        boolean entryIsDrillDown = false;
        if ((dirtyFlags & 0x3L) != 0) {
            if (entry != null) {
                entryTypeImage = entry.getTypeImage();
                entryStarredImage = entry.getStarredImage();
                entryParentNameText = entry.getParentNameText();
                entryTitleText = entry.getTitleText();
                entryDescriptionText = entry.getDescriptionText();
                entryIsHeader = entry.isHeader();
                entryIsDrillDown = entry.isDrillDown();
            }
            this.mboundView3.setImageDrawable(entryTypeImage);
            TextViewBindingAdapter.setText(this.titleText, entryTitleText);
            TextViewBindingAdapter.setText(this.subtitleText, entryDescriptionText);
            // A header or a null description gives GONE, so isHeader true with description "x"
            // hides the line; a non-null description on a non-header entry stays visible.
            this.subtitleText.setVisibility(entryIsHeader || entryDescriptionText == null ? View.GONE : View.VISIBLE);
            TextViewBindingAdapter.setText(this.statusText, entryParentNameText);
            this.statusText.setVisibility(entryIsHeader || entryParentNameText == null ? View.GONE : View.VISIBLE);
            // The time line is not used by this row and is always hidden.
            this.timeText.setVisibility(View.GONE);
            this.avatarImage.setImageDrawable(entryStarredImage);
            this.avatarImage.setVisibility(entryStarredImage == null ? View.GONE : View.VISIBLE);
            this.iconImage.setVisibility(entryIsDrillDown ? View.VISIBLE : View.GONE);
        }
    }
}
