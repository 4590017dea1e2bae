/*
 * Declares the typed fields for the hostname entry screen: submit, cancel and help buttons, the
 * logo, title and message texts, the hostname input and an included progress circle layout. The
 * constructor receives the favicon view, the login container and the input layout as arguments but
 * does not keep them. Three variables are held, a view model, the progress circle model and the
 * fragment, and only the progress circle setter is declared abstract here.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quabelor.xmobile.login.mvvm.ShowHostnameFragment;
import com.quabelor.xmobile.login.mvvm.ShowHostnameFragmentViewModel;
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

public abstract class FragmentShowHostnameBinding extends ViewDataBinding {
    public final MaterialButton submitButton;

    public final ImageView logoImage;

    public final TextView titleText;

    public final ProgressCircleBindableBinding progressCircle;

    public final MaterialButton cancelButton;

    public final TextView messageText;

    public final Button helpButton;

    public final TextInputEditText hostnameInput;

    protected ShowHostnameFragmentViewModel mViewModel;
    protected ProgressCircleViewModel mProgressCircleViewModel;
    protected ShowHostnameFragment mFragment;

    /**
     * @param bindingComponent The bindable component
     * @param root             The view that contains this layout, and the views with {@code android:tag}
     * @param localFieldCount  The number of fields, including those that don't have fields
     *                         but have variables.
     */
    protected FragmentShowHostnameBinding(Object bindingComponent, View root, int localFieldCount
        , TextView defaultFaviconView
        , MaterialButton submitButton
        , LinearLayout login
        , ImageView logoImage
        , TextView titleText
        , ProgressCircleBindableBinding progressCircle
        , MaterialButton cancelButton
        , TextView messageText
        , Button helpButton
        , TextInputEditText hostnameInput
        , TextInputLayout hostnameInputLayout
        ) {
        // The local field count is forwarded unchanged to the base class, which sizes its
        // observable slots from it.
        super(bindingComponent, root, localFieldCount);
        this.submitButton = submitButton;
        this.logoImage = logoImage;
        this.titleText = titleText;
        this.progressCircle = progressCircle;
        // The progress circle layout is registered as a contained binding straight after it is
        // stored, which ties it to this binding as its parent.
        setContainedBinding(progressCircle);
        this.cancelButton = cancelButton;
        this.messageText = messageText;
        this.helpButton = helpButton;
        this.hostnameInput = hostnameInput;
    }

    public abstract void setProgressCircleViewModel(ProgressCircleViewModel progressCircleViewModel);
}
