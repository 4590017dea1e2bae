/*
 * Binds the schedule list screen to a ScheduleListViewModel. It shows the inner LinearLayout while
 * the model's getLoading observable is true and sets it to GONE otherwise; the root RelativeLayout
 * and the expandable list are not written. Dirty bits 0x1 (observable changed), 0x2 (new model)
 * and 0x4 (full invalidation) are set by onFieldChange, setListViewModel and invalidateAll.
 * executeBindings snapshots and clears them before writing the visibility.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.schedule.ScheduleListViewModel;

public class ScheduleListFragmentBindingImpl extends ScheduleListFragmentBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the expandable list is found by id, at slot 2. Slot 0 is the root and slot 1 is the
        // inner layout, filled from its binding tag.
        sViewsWithIds.put(R.id.scheduleExpandableList, 2);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView1;

    public ScheduleListFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for three slots: the root, the inner layout and the list.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private ScheduleListFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 makes slot 0 the registration on getLoading.
        super(bindingComponent, root, 1
            , (ExpandableListView) bindings[2]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        // Clears the tags that mapBindings used for the root and the inner layout.
        this.mboundView1.setTag(null);
        // Lets the binding be looked up later from the root view through the R.id.dataBinding tag.
        root.setTag(R.id.dataBinding, this);
        // Sets 0x4 and requests the first pass, which applies the initial visibility.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock means a change during the pass sets fresh bits
            // and requests another pass, instead of being wiped.
            mDirtyFlags = 0;
        }
        int viewModelLoadingVisibleVisibleGone = 0;
        ObservableBoolean viewModelLoadingVisible = null;
        boolean viewModelLoadingVisibleInt0 = false;
        ScheduleListViewModel viewModel = mViewModel;

        // Any of the three bits re-reads the observable, since 0x7 is their union.
        if ((dirtyFlags & 0x7L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.loadingVisible
                        viewModelLoadingVisible = viewModel.getLoading();
                    }
                    // Points the listener at the current model's observable, replacing any earlier
                    // registration in slot 0, or drops it when the observable is null.
                    updateRegistration(0, viewModelLoadingVisible);


                    if (viewModelLoadingVisible != null) {
                        // read viewModel.loadingVisible.get()
                        viewModelLoadingVisibleInt0 = viewModelLoadingVisible.get();
                    }
                if((dirtyFlags & 0x7L) != 0) {
                    if(viewModelLoadingVisibleInt0) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }


                    // read viewModelLoadingVisibleInt0 ? View.VISIBLE : View.GONE
                    viewModelLoadingVisibleVisibleGone = ((viewModelLoadingVisibleInt0) ? (View.VISIBLE) : (View.GONE));
        }
        // For example, getLoading true gives VISIBLE; a null model leaves the boolean false, so
        // the inner layout is set to GONE.
        if ((dirtyFlags & 0x7L) != 0) {

            this.mboundView1.setVisibility(viewModelLoadingVisibleVisibleGone);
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
            // Assigns rather than ORs, since 0x4 alone passes every 0x7 check.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 15 is the only one accepted; any other id returns false.
        if (15 == variableId) {
            setListViewModel((ScheduleListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setListViewModel(@Nullable ScheduleListViewModel ViewModel) {
        // The model is stored before flagging, so the requested pass reads it.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes the next pass re-read getLoading from the new model.
            mDirtyFlags |= 0x2L;
        }
        // Notifies this binding's own listeners that variable 15 changed, then requests a pass.
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoadingVisible((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoadingVisible(ObservableBoolean ViewModelLoadingVisible, int fieldId) {
        // Field id 0 marks bit 0x1. Returning true makes the base class request a rebind; other
        // ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
}
