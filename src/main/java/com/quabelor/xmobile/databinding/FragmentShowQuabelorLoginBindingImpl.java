/*
 * Connects the login screen's views to a login view model and a progress view model through
 * dirty-flag bits: 0x1 progress model, 0x2 progress circle, 0x4 login model, 0x8 username field,
 * 0x10 password field, 0x20 full refresh. Setters and observable callbacks set bits and request a
 * rebind. executeBindings takes the bits and clears them under the lock, then redoes only the work
 * whose masks match. Text typed into either input flows back into an ObservableField of the login
 * model, and the two buttons forward clicks through numbered callbacks to the login model.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.login.mvvm.ShowQuabeLorLoginFragmentViewModel;
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

public class FragmentShowQuabelorLoginBindingImpl extends FragmentShowQuabelorLoginBinding implements com.quabelor.xmobile.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 of the 11-slot binding array includes the progress_circle_bindable layout, and
        // that layout's binding lands in slot 5.
        includedLayouts =  new androidx.databinding.ViewDataBinding.IncludedLayouts(11);
            includedLayouts.setIncludes(0,
                new String[] {"progress_circle_bindable"},
                new int[] {5},
                new int[] {R.layout.progress_circle_bindable});
        // Views with no binding expressions are found by id and put in slots 6 to 10; slots 1 to 4
        // hold the bound inputs and buttons.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.loginPage, 6);
        sViewsWithIds.put(R.id.pref_xm_username_til, 7);
        sViewsWithIds.put(R.id.pref_xm_password_til, 8);
        sViewsWithIds.put(R.id.deactivatingDevice, 9);
        sViewsWithIds.put(R.id.login_button_container, 10);
    }

    private final android.widget.LinearLayout mboundView0;

    /**
     * Runs when the usernameInput text changes and copies the text into the login model's password
     * field; if the model or the field is null, the text is dropped.
     */
    private InverseBindingListener usernameListener =  new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(usernameInput);
            ShowQuabeLorLoginFragmentViewModel loginViewModel = mLoginViewModel;

            if (loginViewModel !=null) {
                androidx.databinding.ObservableField<java.lang.String> password = loginViewModel.password;

                if (password != null) {
                    password.set(text);
                }
            }
        }
    };

    private InverseBindingListener passwordListener =  new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordInput);
            ShowQuabeLorLoginFragmentViewModel loginViewModel = mLoginViewModel;

            if (loginViewModel !=null) {
                androidx.databinding.ObservableField<java.lang.String> username = loginViewModel.username;

                if (username != null) {
                    username.set(text);
                }
            }
        }
    };

    public FragmentShowQuabelorLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated tree once and returns the views by slot, so the private
        // constructor can cast each slot to its type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, includedLayouts, sViewsWithIds));
    }
    private FragmentShowQuabelorLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the base constructor, not slot order: for example, slot 2 becomes
        // pref_xm_password_value and slot 1 becomes pref_xm_username_value. The 5 is the number of
        // observable slots, matching the localFieldId values 0 to 4 in onFieldChange.
        super(bindingComponent, root, 5
            , (android.widget.TextView) bindings[9]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (com.quabelor.xmobile.databinding.ProgressCircleBindableBinding) bindings[5]
            );
        this.loginButton.setTag(null);
        this.secondaryButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.usernameInput.setTag(null);
        this.passwordInput.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // listeners
        mCallback1 = new com.quabelor.xmobile.generated.callback.OnClickListener(this, 1);
        // In executeBindings, callback 2 is attached to loginButton and callback 1 to
        // secondaryButton; the ids select the branch in _internalCallbackOnClick.
        mCallback2 = new com.quabelor.xmobile.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    /**
     * The included progress-circle binding gets the same lifecycle owner, so any lifecycle-aware
     * data it observes follows this screen's lifecycle.
     */
    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.progressCircle.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Ids 11 and 15 are the same ids the two setters pass to notifyPropertyChanged. Any other id
     * returns false, and a value of the wrong type throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (11 == variableId) {
            setProgressViewModel((ProgressCircleViewModel) variable);
        }
        else if (15 == variableId) {
            setLoginViewModel((ShowQuabeLorLoginFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setProgressViewModel(ProgressCircleViewModel ProgressViewModel) {
        // Moves observable slot 0 to the new model, so its whole-object changes later arrive in
        // onFieldChange case 0; passing null stops observing.
        updateRegistration(0, ProgressViewModel);
        this.mProgressViewModel = ProgressViewModel;
        synchronized(this) {
            // Bit 0x1 matches only mask 0x21, so the next pass updates the progress circle and
            // nothing else.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    public void setLoginViewModel(ShowQuabeLorLoginFragmentViewModel LoginViewModel) {
        // Observable slot 2 follows the login model; the username and password fields inside it
        // get their own slots, 3 and 4, during executeBindings.
        updateRegistration(2, LoginViewModel);
        this.mLoginViewModel = LoginViewModel;
        synchronized(this) {
            // Bit 0x4 is in masks 0x2c and 0x34, so both fields are reread and both inputs
            // rewritten, while the listeners and the progress circle are left alone.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration. Each handler sets that slot's bit
        // and returns true, so the base class schedules a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeProgressViewModel((ProgressCircleViewModel) object, fieldId);
            case 1 :
                return onChangeProgressCircle((ProgressCircleBindableBinding) object, fieldId);
            case 2 :
                return onChangeLoginViewModel((ShowQuabeLorLoginFragmentViewModel) object, fieldId);
            case 3 :
                return onChangeLoginViewModelUsername((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeLoginViewModelPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    // field id 0 means that the whole object changed
    private boolean onChangeProgressViewModel(ProgressCircleViewModel ProgressViewModel, int fieldId) {
        // Any other field id returns false, so a change to a single property of the model triggers
        // no rebind here.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProgressCircle(ProgressCircleBindableBinding ProgressCircle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModel(ShowQuabeLorLoginFragmentViewModel LoginViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelUsername(androidx.databinding.ObservableField<java.lang.String> LoginViewModelUsername, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x8 matches only mask 0x2c, so a username change rewrites passwordInput
                    // alone.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelPassword(androidx.databinding.ObservableField<java.lang.String> LoginViewModelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x10 matches only mask 0x34, so a password change rewrites usernameInput
                    // alone.
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags under the lock means bits set by another thread during
            // this pass are kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProgressCircleViewModel progressViewModel = mProgressViewModel;
        ShowQuabeLorLoginFragmentViewModel loginViewModel = mLoginViewModel;
        java.lang.String loginViewModelUsernameGet = null;
        java.lang.String loginViewModelPasswordGet = null;

        // 0x3c is any of the login model, username, password or full-refresh bits; within it, 0x2c
        // selects the username work and 0x34 the password work.
        if ((dirtyFlags & 0x3cL) != 0) {
            if ((dirtyFlags & 0x2cL) != 0) {
                // read LoginViewModel.username
                androidx.databinding.ObservableField<java.lang.String> loginViewModelUsername = (loginViewModel != null) ? loginViewModel.username : null;

                // Re-registers slot 3 on the current username field every time the field is read,
                // so replacing the login model moves observation to the new field; a null model
                // gives null text.
                updateRegistration(3, loginViewModelUsername);

                if (loginViewModelUsername != null) {
                    // read LoginViewModel.username.get()
                    loginViewModelUsernameGet = (java.lang.String) loginViewModelUsername.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                // read LoginViewModel.password
                androidx.databinding.ObservableField<java.lang.String> loginViewModelPassword = (loginViewModel != null) ? loginViewModel.password : null;

                updateRegistration(4, loginViewModelPassword);

                if (loginViewModelPassword != null) {
                    // read LoginViewModel.password.get()
                    loginViewModelPasswordGet = (java.lang.String) loginViewModelPassword.get();
                }
            }
        }
        // Only a full refresh attaches listeners. They read mLoginViewModel when they fire, so a
        // new model needs no reattachment.
        if ((dirtyFlags & 0x20L) != 0) {
            this.loginButton.setOnClickListener(mCallback2);
            this.secondaryButton.setOnClickListener(mCallback1);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.usernameInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, usernameListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordListener);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // usernameInput shows the password field's value, and passwordInput, below, shows the
            // username field's value, matching the listeners above. TextViewBindingAdapter.setText
            // skips the write when the text is unchanged, which stops typing from looping back
            // through the listener.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usernameInput, loginViewModelPasswordGet);
        }
        if ((dirtyFlags & 0x2cL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordInput, loginViewModelUsernameGet);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // Runs on bit 0x1 or a full refresh; a null model is passed through to the included
            // binding.
            this.progressCircle.setViewModel(progressViewModel);
        }
        // Always runs, so pending changes inside the included binding are applied in the same pass
        // even when no bit here is set.
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.progressCircle);
    }
    // callback impls
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Case 1 comes from secondaryButton and calls postShowForgotPasswordEvent; case 2 comes from
     * loginButton and calls login. The model is read once into a local, and a click with no model
     * set does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int callbackId, android.view.View view) {
        switch(callbackId) {
            case 1: {
                // localize variables for thread safety
                // loginViewModel != null
                boolean loginViewModelJavaLangObjectNull = false;
                // loginViewModel
                ShowQuabeLorLoginFragmentViewModel loginViewModel = mLoginViewModel;

                loginViewModelJavaLangObjectNull = (loginViewModel) != (null);
                if (loginViewModelJavaLangObjectNull) {
                    loginViewModel.postShowForgotPasswordEvent();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // loginViewModel != null
                boolean loginViewModelJavaLangObjectNull = false;
                // loginViewModel
                ShowQuabeLorLoginFragmentViewModel loginViewModel = mLoginViewModel;

                loginViewModelJavaLangObjectNull = (loginViewModel) != (null);
                if (loginViewModelJavaLangObjectNull) {
                    loginViewModel.login();
                }
                break;
            }
        }
    }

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

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns 0x20 rather than ORing it in; every mask in executeBindings contains 0x20,
            // so one pass rereads all fields and reattaches the listeners.
            mDirtyFlags = 0x20L;
        }
        progressCircle.invalidateAll();
        super.requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = -1L;
}
