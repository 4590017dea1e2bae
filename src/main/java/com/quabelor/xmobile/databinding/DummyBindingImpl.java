/*
 * Binds a layout whose only mapped view is its root LinearLayout. It accepts a view model under
 * variable id 15 but binds nothing from it, so each binding pass just clears the dirty flags.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import com.quabelor.xmobile.mvvm.DummyViewModel;

public class DummyBindingImpl extends DummyBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // With no includes and no id-mapped views, mapBindings only fills slot 0 with the root
        // layout.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout rootLayout;

    public DummyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private DummyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Resets the flags to the invalidateAll bit only; the scheduled pass then clears
                // that bit without touching any view.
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
        // Id 15 returns true even though the value is not stored. A value of another type throws
        // ClassCastException, and any other id returns false.
        if (15 == variableId) {
            // not bound to any view; the value is only type-checked
            DummyViewModel viewModel = (DummyViewModel) variable;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.quabelor.xmobile.mvvm.DummyViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.quabelor.xmobile.mvvm.DummyViewModel ViewModel, int fieldId) {
        // Sets bit 0x1 when field 0 reports property 0. The only effect is that hasPendingBindings
        // returns true until the next pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to apply, so clearing the flags under the lock is the whole pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
