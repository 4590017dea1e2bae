/*
 * Binds the SAML sign-in layout, which holds a single web view found by id under the root layout.
 * Two view models are accepted as variables, the screen model (id 15) and the progress circle
 * model (id 11), but neither is stored or bound to a view. Changes reported on local fields 0 and
 * 1 only raise dirty bits. executeBindings clears all bits without touching any view, so the flags
 * only decide what hasPendingBindings reports.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import com.quabelor.xmobile.login.mvvm.saml.ShowSamlAuthenticationFragmentViewModel;
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

public class FragmentShowSamlAuthenticationBindingImpl extends FragmentShowSamlAuthenticationBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts; slot 1 holds the web view found by id and slot 0 holds
        // the root.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.quabelor.xmobile.R.id.ssoAuthWebView, 1);
    }
    // views
    private final android.widget.LinearLayout rootLayout;

    public FragmentShowSamlAuthenticationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Two slots cover indices 0 and 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FragmentShowSamlAuthenticationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: 0 for the screen model and 1 for the progress circle model.
        super(bindingComponent, root, 2
            , (android.webkit.WebView) bindings[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with just the invalidateAll bit and schedules a pass, which
                // will clear it.
                mDirtyFlags = 0x4L;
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
        // Both accepted ids return true. Null passes the casts, a value of another type throws
        // ClassCastException, and any other id returns false.
        if (15 == variableId) {
            // not bound to any view; the value is only type-checked
            ShowSamlAuthenticationFragmentViewModel viewModel = (ShowSamlAuthenticationFragmentViewModel) variable;
        }
        else if (11 == variableId) {
            // not bound to any view; the value is only type-checked
            ProgressCircleViewModel progressCircleViewModel = (ProgressCircleViewModel) variable;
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
                return onChangeViewModel((com.quabelor.xmobile.login.mvvm.saml.ShowSamlAuthenticationFragmentViewModel) object, fieldId);
            case 1 :
                return onChangeProgressCircleViewModel((com.quabelor.xmobile.progresscircle.ProgressCircleViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.quabelor.xmobile.login.mvvm.saml.ShowSamlAuthenticationFragmentViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProgressCircleViewModel(com.quabelor.xmobile.progresscircle.ProgressCircleViewModel ProgressCircleViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so clearing the flags under the lock is the whole pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): progressCircleViewModel
        flag 2 (0x4L): invalidateAll
    flag mapping end*/
}
