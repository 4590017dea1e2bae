/*
 * Concrete binding for the incident filter layout, which has no variables or expressions. The
 * constructor finds the nineteen views by id, hands them to the base constructor, tags the root
 * with this binding and marks it dirty. executeBindings then only clears the flag, so no view is
 * ever written here.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import com.quabelor.xmobile.R;

public class IncidentFilterFragmentBindingImpl extends IncidentFilterFragmentBinding  {

    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Every view except the root is looked up by id into slots 1 to 18; slot 0 holds the root
        // layout that is read below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.status, 1);
        sViewsWithIds.put(R.id.status_chips, 2);
        sViewsWithIds.put(R.id.status_open, 3);
        sViewsWithIds.put(R.id.status_inprogress, 4);
        sViewsWithIds.put(R.id.status_mitigated, 5);
        sViewsWithIds.put(R.id.status_resolved, 6);
        sViewsWithIds.put(R.id.status_rejected, 7);
        sViewsWithIds.put(R.id.severity, 8);
        sViewsWithIds.put(R.id.severity_chips, 9);
        sViewsWithIds.put(R.id.severity_critical, 10);
        sViewsWithIds.put(R.id.severity_high, 11);
        sViewsWithIds.put(R.id.severity_medium, 12);
        sViewsWithIds.put(R.id.severity_low, 13);
        sViewsWithIds.put(R.id.severity_minimal, 14);
        sViewsWithIds.put(R.id.owner, 15);
        sViewsWithIds.put(R.id.owner_chips, 16);
        sViewsWithIds.put(R.id.owner_all, 17);
        sViewsWithIds.put(R.id.owner_me, 18);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public IncidentFilterFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // No layouts are included, so null is passed; 19 covers slots 0 through 18.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
    }
    private IncidentFilterFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are zero observable slots, since nothing is observed. Argument order follows the
        // base parameters, not slot order: owner is slot 15, ownerAll slot 17 and ownerChips slot
        // 16.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[15]
            , (com.google.android.material.chip.Chip) bindings[17]
            , (com.google.android.material.chip.ChipGroup) bindings[16]
            , (com.google.android.material.chip.Chip) bindings[18]
            , (android.widget.TextView) bindings[8]
            , (com.google.android.material.chip.ChipGroup) bindings[9]
            , (com.google.android.material.chip.Chip) bindings[10]
            , (com.google.android.material.chip.Chip) bindings[11]
            , (com.google.android.material.chip.Chip) bindings[13]
            , (com.google.android.material.chip.Chip) bindings[12]
            , (com.google.android.material.chip.Chip) bindings[14]
            , (android.widget.TextView) bindings[1]
            , (com.google.android.material.chip.ChipGroup) bindings[2]
            , (com.google.android.material.chip.Chip) bindings[4]
            , (com.google.android.material.chip.Chip) bindings[5]
            , (com.google.android.material.chip.Chip) bindings[3]
            , (com.google.android.material.chip.Chip) bindings[7]
            , (com.google.android.material.chip.Chip) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's binding tag; the next line then stores this binding on the root so it
        // can be looked up from the view.
        this.mboundView0.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Sets the flag so that hasPendingBindings reports true until the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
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
        // Stores nothing and returns true for any id and value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered for observation, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flag set by invalidateAll; there are no views to update.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
