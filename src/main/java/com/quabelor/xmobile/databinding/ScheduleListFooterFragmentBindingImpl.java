/*
 * Binds the footer's visibility to a ScheduleListFooterViewModel: the container is VISIBLE while
 * the model's getVisible observable holds true, and GONE otherwise. One dirty word records why a
 * pass is needed: 0x1 for an observable change, 0x2 for a new model and 0x4 for a full
 * invalidation. executeBindings snapshots and clears these bits before updating the view.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.schedule.ScheduleListFooterViewModel;

public class ScheduleListFooterFragmentBindingImpl extends ScheduleListFooterFragmentBinding  {

    public ScheduleListFooterFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for one slot, the root container, with no id map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }
    private ScheduleListFooterFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 makes slot 0 the registration on getVisible.
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[0]
            );
        // Clears the tag that mapBindings used to locate the container.
        this.container.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change during the pass sets fresh bits
            // and requests another pass, instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelFooterVisibleVisibleGone = 0;
        ObservableBoolean viewModelFooterVisible = null;
        boolean viewModelFooterVisibleInt0 = false;
        ScheduleListFooterViewModel viewModel = mViewModel;

        // 0x7 is the union of the three causes, so any of them re-reads the observable.
        if ((dirtyFlags & 0x7L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.footerVisible
                        viewModelFooterVisible = viewModel.getVisible();
                    }
                    // Moves the listener to the current model's observable, or drops it when the
                    // model or the observable is null.
                    updateRegistration(0, viewModelFooterVisible);


                    if (viewModelFooterVisible != null) {
                        // read viewModel.footerVisible.get()
                        viewModelFooterVisibleInt0 = viewModelFooterVisible.get();
                    }
                if((dirtyFlags & 0x7L) != 0) {
                    if(viewModelFooterVisibleInt0) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }


                    // read viewModelFooterVisibleInt0 ? View.VISIBLE : View.GONE
                    viewModelFooterVisibleVisibleGone = ((viewModelFooterVisibleInt0) ? (View.VISIBLE) : (View.GONE));
        }
        // For example, with a null model the boolean stays false, so the container is set to GONE;
        // once the model's getVisible holds true, the next pass makes it VISIBLE.
        if ((dirtyFlags & 0x7L) != 0) {

            this.container.setVisibility(viewModelFooterVisibleVisibleGone);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // True from any change or invalidation until the next pass clears the bits.
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 alone is enough, because every check in executeBindings uses the mask 0x7.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 15 is the only one accepted; any other id returns false.
        if (15 == variableId) {
            setFooterViewModel((ScheduleListFooterViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFooterViewModel(@Nullable ScheduleListFooterViewModel ViewModel) {
        // The field is set before the bit, so the requested pass reads the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 forces the observable to be re-read and re-registered from the new model.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelFooterVisible((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelFooterVisible(ObservableBoolean ViewModelFooterVisible, int fieldId) {
        // Only field id 0, which a set on the observable reports, marks bit 0x1. Returning true
        // lets the base class request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
}
