/*
 * Binds the calendar day cell: it finds the layout's views, tags the root so the binding can be
 * found from it, and keeps a dirty flag that invalidateAll sets and executeBindings clears. No
 * variables or observables are bound, so a rebind pass writes nothing to the views, and
 * setVariable returns true for any id.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.R;

public class ScheduleCalendarDayLayoutBindingImpl extends ScheduleCalendarDayLayoutBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root,
        // so these ids take slots 1 to 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scheduleCalendarDayContainer, 1);
        sViewsWithIds.put(R.id.scheduleCalendarSelectedDay, 2);
        sViewsWithIds.put(R.id.scheduleCalendarDayText, 3);
        sViewsWithIds.put(R.id.scheduleCalendarDot, 4);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ScheduleCalendarDayLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 5 slots, enough for the root plus the four ids in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private ScheduleCalendarDayLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 reserves no observable slots. The views are passed in the base
        // constructor's parameter order, not slot order: 1 container, 3 day text, 4 dot, 2
        // selected-day image.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[1]
            , (TextView) bindings[3]
            , (ImageView) bindings[4]
            , (ImageView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tag on the root that mapBindings read to locate it.
        this.mboundView0.setTag(null);
        // Lets the binding be looked up later from the root view through the R.id.dataBinding tag.
        root.setTag(R.id.dataBinding, this);
        // Sets the dirty flag and requests the first pass.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                // With nothing bound, a pass only resets the flag, so hasPendingBindings reports
                // false afterward.
                mDirtyFlags = 0;
        }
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
    public void invalidateAll() {
        synchronized(this) {
            // 1 is the only dirty bit this binding uses; any nonzero value counts as pending.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
