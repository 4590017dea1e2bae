/*
 * Binds the launch screen layout to its view models. It maps the inflated view tree into a fixed
 * array of views, wires in an included progress-circle binding and keeps a bitmask of pending
 * changes. Setters and change callbacks set bits in mDirtyFlags and request a rebind.
 * executeBindings later reads and clears that mask, passes the progress view model into the child
 * binding when needed, and then runs the child's own bindings. Every access to the mask
 * synchronizes on this binding, so these steps do not interleave.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.quabelor.xmobile.R;

public class LaunchActivityBindingImpl extends LaunchActivityBinding {

    /**
     * Describes the include: inside binding slot 1 (the LinearLayout), the
     * progress_circle_bindable layout is placed at slot 2, out of 4 slots in total.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the splash_logo view ID to binding slot 3, so mapBindings stores that ImageView where
     * the superclass constructor expects it.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1, 
            new String[] {"progress_circle_bindable"},
            new int[] {2},
            new int[] {R.layout.progress_circle_bindable});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.splash_logo, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks root and fills a 4-slot array: 0 is the root FrameLayout, 1 the
     * LinearLayout, 2 the included progress binding and 3 the splash logo.
     */
    public LaunchActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LaunchActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed local fields, matching localFieldId 0 to 2 in
        // onFieldChange. The casts must follow the superclass constructor's parameter order.
        super(bindingComponent, root, 3
            , (android.widget.FrameLayout) bindings[0]
            , (com.quabelor.xmobile.databinding.ProgressCircleBindableBinding) bindings[2]
            , (android.widget.ImageView) bindings[3]
            );
        // Clears the tags that mapBindings read from the bound views, then tags root with this
        // binding so it can be found again from the view.
        this.container.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Forces the first executeBindings to treat everything as changed.
        invalidateAll();
    }

    /**
     * Bit 0x8 marks a full refresh, which executeBindings tests through mask 0xc. The included
     * binding is invalidated too, so it also redoes its bindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        progressCircle.invalidateAll();
        requestRebind();
    }

    /**
     * Work is pending when this binding's own mask is nonzero or when the included progress
     * binding still has pending bindings of its own.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (progressCircle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Id 11 goes through setProgressViewModel, so the listener and the dirty bit are handled. Any
     * id other than 15 and 11 returns false, telling the caller the variable was not handled.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (15 == variableId) {
            // accepted and type-checked, but not stored
            com.quabelor.xmobile.launch.LaunchActivityViewModel viewModel = (com.quabelor.xmobile.launch.LaunchActivityViewModel) variable;
        }
        else if (11 == variableId) {
            setProgressViewModel((com.quabelor.xmobile.progresscircle.ProgressCircleViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        progressCircle.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Routes an observable change by local field slot: 0 is the included progress binding (bit
     * 0x1), 1 the launch view model (0x2) and 2 the progress view model (0x4). Unknown slots
     * return false, so no rebind is requested.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLocalProgressCircle((com.quabelor.xmobile.databinding.ProgressCircleBindableBinding) object, fieldId);
            case 1 :
                return onChangeViewModel((com.quabelor.xmobile.launch.LaunchActivityViewModel) object, fieldId);
            case 2 :
                return onChangeProgressViewModel((com.quabelor.xmobile.progresscircle.ProgressCircleViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change to the whole object, marks the slot dirty. Other property ids
     * return false and cause no rebind.
     */
    private boolean onChangeLocalProgressCircle(com.quabelor.xmobile.databinding.ProgressCircleBindableBinding LocalProgressCircle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModel(com.quabelor.xmobile.launch.LaunchActivityViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeProgressViewModel(com.quabelor.xmobile.progresscircle.ProgressCircleViewModel ProgressViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * updateRegistration(2, ...) moves the change listener for slot 2 onto the new object, so its
     * later changes reach onChangeProgressViewModel. The method then stores the field, sets bit
     * 0x4, announces property 11 and requests a rebind.
     */
    @Override
    public void setProgressViewModel(@Nullable com.quabelor.xmobile.progresscircle.ProgressCircleViewModel ProgressViewModel) {
        updateRegistration(2, ProgressViewModel);
        this.mProgressViewModel = ProgressViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * The mask is copied and zeroed inside one lock, so changes that arrive during this pass set
     * fresh bits for the next pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.quabelor.xmobile.progresscircle.ProgressCircleViewModel progressViewModel = mProgressViewModel;

        // 0xc is 0x4 | 0x8. For example, dirty 0x1 (only the child changed) gives 0x1 & 0xc = 0,
        // so setViewModel is skipped, yet executeBindingsOn still lets the child apply its own
        // changes.
        if ((dirtyFlags & 0xcL) != 0) {
            progressCircle.setViewModel(progressViewModel);
        }
        executeBindingsOn(progressCircle);
    }
}
