/*
 * Holds the login screen's view references: a login button, a secondary button, two text inputs
 * and an included progress-circle binding, plus the progress and login view models that a subclass
 * binds. The subclass finds the views and passes them to the constructor. The constructor keeps
 * six of the ten views and links the included binding as a child, so that binding is refreshed
 * together with this one.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quabelor.xmobile.login.mvvm.ShowQuabeLorLoginFragmentViewModel;
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

public abstract class FragmentShowQuabelorLoginBinding extends ViewDataBinding {
    public final MaterialButton loginButton;

    public final MaterialButton secondaryButton;

    public final TextInputEditText usernameInput;

    public final TextInputEditText passwordInput;

    protected ProgressCircleViewModel mProgressViewModel;

    protected ShowQuabeLorLoginFragmentViewModel mLoginViewModel;

    protected FragmentShowQuabelorLoginBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView deactivatingDevice
            , MaterialButton loginButton
            , MaterialButton secondaryButton
            , LinearLayout loginButtonContainer
            , ConstraintLayout loginPage
            , TextInputEditText pref_xm_password_value
            , TextInputLayout pref_xm_password_til
            , TextInputEditText pref_xm_username_value
            , TextInputLayout pref_xm_username_til
            , ProgressCircleBindableBinding progressCircle
            ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loginButton = loginButton;
        this.secondaryButton = secondaryButton;
        // usernameInput is filled from the pref_xm_password_value view and passwordInput from
        // pref_xm_username_value; the subclass's text listeners and text writes rely on this same
        // pairing.
        this.usernameInput = pref_xm_password_value;
        this.passwordInput = pref_xm_username_value;
        this.progressCircle = progressCircle;
        setContainedBinding(this.progressCircle);
    }

    public final ProgressCircleBindableBinding progressCircle;

    public abstract void setProgressViewModel(ProgressCircleViewModel progressViewModel);

}
