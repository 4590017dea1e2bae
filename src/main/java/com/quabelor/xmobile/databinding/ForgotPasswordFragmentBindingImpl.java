/*
 * Binds the forgot-password screen: a web view found by id and an included progress circle layout
 * whose view model is forwarded from this binding. Setting or changing the progress circle model
 * raises bit 0x4. executeBindings pushes the model into the included binding when that bit or the
 * invalidateAll bit 0x8 is set, then runs the included binding's own pending work. Invalidation,
 * pending-work checks and the lifecycle owner are passed on to the included binding as well.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import com.quabelor.xmobile.login.mvvm.ForgotPasswordViewModel;

public class ForgotPasswordFragmentBindingImpl extends ForgotPasswordFragmentBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the root layout, hosts the include, whose binding lands in slot 1. The size 3
        // must match the count given to mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"progress_circle_bindable"}, new int[]{1}, new int[]{com.quabelor.xmobile.R.layout.progress_circle_bindable});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.quabelor.xmobile.R.id.fpWebView, 2);
    }
    // views
    private final android.widget.LinearLayout rootLayout;

    public ForgotPasswordFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ForgotPasswordFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields: 0 for the included layout, 1 for the screen view model and 2 for the
        // progress circle model.
        super(bindingComponent, root, 3
            , (android.webkit.WebView) bindings[2]
            , (com.quabelor.xmobile.databinding.ProgressCircleBindableBinding) bindings[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with only the invalidateAll bit, which executeBindings
                // treats like a changed progress circle model.
                mDirtyFlags = 0x8L;
        }
        progressCircle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included layout also counts, because its views are refreshed through
        // this binding's pass.
        if (progressCircle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 15 returns true although nothing is stored, and a value of another type throws
        // ClassCastException. Id 11 sets the progress circle model; any other id returns false.
        if (15 == variableId) {
            // not bound to any view; the value is only type-checked
            ForgotPasswordViewModel viewModel = (ForgotPasswordViewModel) variable;
        }
        else if (11 == variableId) {
            setProgressCircleViewModel((com.quabelor.xmobile.progresscircle.ProgressCircleViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProgressCircleViewModel(com.quabelor.xmobile.progresscircle.ProgressCircleViewModel ProgressCircleViewModel) {
        // Registers the model at local field 2, so its property 0 changes arrive in
        // onChangeProgressCircleViewModel and raise 0x4 again.
        updateRegistration(2, ProgressCircleViewModel);
        this.mProgressCircleViewModel = ProgressCircleViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included layout needs the same owner to observe lifecycle-aware values.
        progressCircle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The cases follow the local field numbers; an unknown id returns false and causes no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeProgressCircle((com.quabelor.xmobile.databinding.ProgressCircleBindableBinding) object, fieldId);
            case 1 :
                return onChangeViewModel((com.quabelor.xmobile.login.mvvm.ForgotPasswordViewModel) object, fieldId);
            case 2 :
                return onChangeProgressCircleViewModel((com.quabelor.xmobile.progresscircle.ProgressCircleViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProgressCircle(com.quabelor.xmobile.databinding.ProgressCircleBindableBinding ProgressCircle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.quabelor.xmobile.login.mvvm.ForgotPasswordViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2 is not tested in executeBindings, so this only keeps
                    // hasPendingBindings true until the next pass clears it.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProgressCircleViewModel(com.quabelor.xmobile.progresscircle.ProgressCircleViewModel ProgressCircleViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags under the lock, so a change arriving during the pass sets
        // a new bit and schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.quabelor.xmobile.progresscircle.ProgressCircleViewModel progressCircleViewModel = mProgressCircleViewModel;
        // Mask 0xc is 0x4 | 0x8. After invalidateAll the flags are 0x8, and 0x8 & 0xc = 8, so the
        // model is pushed. A change reported only by the included layout, 0x1, gives 0 and skips
        // the push.
        if ((dirtyFlags & 0xcL) != 0) {
                this.progressCircle.setViewModel(progressCircleViewModel);
        }
        // Runs the included layout's bindings now, as part of this pass.
        executeBindingsOn(progressCircle);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): progressCircle
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): progressCircleViewModel
        flag 3 (0x8L): invalidateAll
    flag mapping end*/
}
