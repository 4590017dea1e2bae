package com.quabelor.xmobile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.quabelor.xmobile.login.mvvm.LoginNavigationController;

/**
 * Binding of the login activity. The activity looks its toolbar and content frame up by id.
 */
public abstract class ActivityLoginMvvmBinding extends ViewDataBinding {
    @Nullable
    protected LoginNavigationController mViewModel;

    protected ActivityLoginMvvmBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(@Nullable LoginNavigationController viewModel);

    @Nullable
    public LoginNavigationController getViewModel() {
        return mViewModel;
    }

}
