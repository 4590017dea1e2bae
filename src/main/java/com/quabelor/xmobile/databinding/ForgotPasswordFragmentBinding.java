package com.quabelor.xmobile.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

/**
 * Base binding for the forgot-password screen: a web view plus an included progress circle that
 * has its own view model.
 */
public abstract class ForgotPasswordFragmentBinding extends ViewDataBinding {
    public final ProgressCircleBindableBinding progressCircle;

    protected ProgressCircleViewModel mProgressCircleViewModel;

    /**
     * @param bindingComponent The bindable component
     * @param root             The view that contains this layout, and the views with {@code android:tag}
     * @param localFieldCount  The number of fields, including those that don't have fields
     *                         but have variables.
     */
    protected ForgotPasswordFragmentBinding(Object bindingComponent, View root, int localFieldCount
        , WebView fpWebView
        , ProgressCircleBindableBinding progressCircle
        ) {
        super(bindingComponent, root, localFieldCount);
        this.progressCircle = progressCircle;
        // Makes this binding the parent of the included one, so the child's rebind requests pass
        // through here.
        setContainedBinding(progressCircle);
    }
    /**
     * Implementations forward the model to progressCircle on the next binding pass.
     */
    public abstract void setProgressCircleViewModel(ProgressCircleViewModel progressCircleViewModel);
}
