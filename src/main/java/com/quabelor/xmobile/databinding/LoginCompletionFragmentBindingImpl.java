/*
 * Binds the login-completion layout, whose root ConstraintLayout contains an included progress
 * circle. Views are mapped into a 2-slot array, and observable sources are watched in 3 local
 * field slots. Each change sets a bit in mDirtyFlags and requests a rebind. executeBindings clears
 * the mask under the lock, hands the progress view model to the included binding when bit 0x4 or
 * 0x8 is set, and then runs that child's bindings.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.quabelor.xmobile.R;

public class LoginCompletionFragmentBindingImpl extends LoginCompletionFragmentBinding {

    /**
     * Here the include sits directly in slot 0, the root, with the progress_circle_bindable layout
     * placed at slot 1.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, 
            new String[] {"progress_circle_bindable"},
            new int[] {1},
            new int[] {R.layout.progress_circle_bindable});
        // Null because no view in this layout is located by its ID.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings fills a 2-entry array: index 0 is the root ConstraintLayout and index 1 the
     * included progress binding.
     */
    public LoginCompletionFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private LoginCompletionFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 local fields match the localFieldId cases 0 to 2 handled in onFieldChange.
        super(bindingComponent, root, 3
            , (com.quabelor.xmobile.databinding.ProgressCircleBindableBinding) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tagging root with this binding lets it be retrieved from the view. invalidateAll then
        // schedules the first full pass.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    /**
     * 0x8 is the full-refresh bit that mask 0xc picks up in executeBindings. The included binding
     * is refreshed as well.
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
     * Pending if this mask is nonzero or if the included progress binding reports pending work.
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
     * Id 11 sets the progress view model. Ids other than 8 and 11 return false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (8 == variableId) {
            // accepted and type-checked, but not stored
            com.quabelor.xmobile.login.mvvm.LoginCompletionViewModel viewModel = (com.quabelor.xmobile.login.mvvm.LoginCompletionViewModel) variable;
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
     * The slot order differs from the launch binding: here 0 is the view model (bit 0x1), 1 the
     * included progress binding (0x2) and 2 the progress view model (0x4).
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.quabelor.xmobile.login.mvvm.LoginCompletionViewModel) object, fieldId);
            case 1 :
                return onChangeLocalProgressCircle((com.quabelor.xmobile.databinding.ProgressCircleBindableBinding) object, fieldId);
            case 2 :
                return onChangeProgressViewModel((com.quabelor.xmobile.progresscircle.ProgressCircleViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object change (fieldId 0) sets bit 0x2. Other ids return false.
     */
    private boolean onChangeLocalProgressCircle(com.quabelor.xmobile.databinding.ProgressCircleBindableBinding LocalProgressCircle, int fieldId) {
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
    private boolean onChangeViewModel(com.quabelor.xmobile.login.mvvm.LoginCompletionViewModel ViewModel, int fieldId) {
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
     * Moving the slot-2 listener onto the new object before storing it makes later changes of that
     * object set bit 0x4 through onChangeProgressViewModel.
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
     * The mask is taken and zeroed under the lock. After setProgressViewModel, dirty is 0x4 and
     * 0x4 & 0xc = 0x4, so setViewModel runs. A pass with only bit 0x2 skips it but still runs the
     * child's bindings.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.quabelor.xmobile.progresscircle.ProgressCircleViewModel progressViewModel = mProgressViewModel;

        if ((dirtyFlags & 0xcL) != 0) {
            progressCircle.setViewModel(progressViewModel);
        }
        executeBindingsOn(progressCircle);
    }
}
