/*
 * Holds the launch screen's container frame and its included progress-circle binding, plus a
 * progress view model set through an abstract setter.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

public abstract class LaunchActivityBinding extends ViewDataBinding {
    public final FrameLayout container;

    public final ProgressCircleBindableBinding progressCircle;

    protected ProgressCircleViewModel mProgressViewModel;

    protected LaunchActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
            , FrameLayout container
            , ProgressCircleBindableBinding progressCircle
            , ImageView startupLogo
            ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.progressCircle = progressCircle;
        // The startupLogo view is accepted but not stored; the included binding is registered as a
        // child of this one so it is refreshed with it.
        setContainedBinding(this.progressCircle);
    }

    public abstract void setProgressViewModel(ProgressCircleViewModel progressViewModel);

}
