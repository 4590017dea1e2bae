/*
 * Shows or hides a progress container according to a ProgressCircleViewModel's loading flag.
 * setViewModel, and changes of the model or of its loading observable, set bits in mDirtyFlags.
 * executeBindings takes those bits, re-registers the loading observable and sets the container to
 * VISIBLE or GONE.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

public class ProgressCircleBindableBindingImpl extends ProgressCircleBindableBinding {

    /**
     * Maps the progressCircleInternal id to binding index 1, so mapBindings finds that view by id;
     * index 0 is the container.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progressCircleInternal, 1);
    }

    /**
     * Bits: 0x1 view model, 0x2 loading observable, 0x4 full rebind from invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public ProgressCircleBindableBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private ProgressCircleBindableBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots: 0 for the view model, 1 for its loading field.
        super(bindingComponent, root, 2
                , (ProgressBar) bindings[1]
                , (LinearLayout) bindings[0]
        );
        this.progressContainer.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 15 is the view model; other ids return false.
        if (15 == variableId) {
            setViewModel(((ProgressCircleViewModel) variable));
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(ProgressCircleViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    private boolean onChangeViewModel(ProgressCircleViewModel ViewModel, int fieldId) {
        // fieldId 0 means every property changed; other property ids do not trigger a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelLoading(ObservableBoolean ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((ProgressCircleViewModel) object, fieldId);
            case 1:
                return onChangeViewModelLoading((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so changes made during the pass schedule a
        // new one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // viewModel
        ProgressCircleViewModel viewModel = this.viewModel;
        int viewModelLoadingViewVISIBLEViewGONE = 0;
        boolean viewModelLoading = false;
        // viewModel.loading
        ObservableBoolean viewModelLoading1 = null;

        // 0x7 is any of the three bits, so every change re-reads loading. With a null view model
        // or a null loading field, loading is false and the container is GONE.
        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                // read viewModel.loading
                viewModelLoading1 = viewModel.loading;
            }
            // Re-registering on each pass moves the listener to the current loading object; a null
            // value unregisters the slot.
            updateRegistration(1, viewModelLoading1);

            if (viewModelLoading1 != null) {
                // read viewModel.loading.get()
                viewModelLoading = viewModelLoading1.get();
            }

            if ((dirtyFlags & 0x7L) != 0) {
                if (viewModelLoading) {
                    // Branch bits recorded only in the local copy.
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }

            // read if (viewModel.loading.get()) { VISIBLE : GONE }
            viewModelLoadingViewVISIBLEViewGONE = ((viewModelLoading) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.progressContainer.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 alone falls inside the 0x7 mask, which is enough to redo the whole binding.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any change is still waiting for executeBindings.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
}
