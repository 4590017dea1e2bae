/*
 * Binds the schedule screen, whose only mapped view is the root container at slot 0, found without
 * an id map. Like the other bindings it keeps a dirty flag, but no view is written, so each pass
 * only clears the flag.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.schedule.ScheduleViewModel;

public class ScheduleFragmentBindingImpl extends ScheduleFragmentBinding  {

    public ScheduleFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for one slot, since the root container is the only mapped view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }
    private ScheduleFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0, the one that onFieldChange routes to
        // onChangeViewModel.
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[0]
            );
        // Clears the tag that mapBindings used to locate the container.
        this.container.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Sets bit 0x2 and requests the first pass.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                // Nothing is bound, so a pass only resets the flag, and hasPendingBindings then
                // reports false.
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
            // Bit 0x2 marks a full invalidation; bit 0x1 comes from onChangeViewModel.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (15 == variableId) {
                        @Nullable ScheduleViewModel viewModel = (ScheduleViewModel) variable;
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
                return onChangeViewModel((ScheduleViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(ScheduleViewModel ViewModel, int fieldId) {
        // Field id 0 is a whole-object change. Only that id marks bit 0x1 and returns true, which
        // makes the base class request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
