/*
 * Abstract base for the progress-circle binding: exposes the container view and holds the
 * ProgressCircleViewModel that a subclass binds to that container's visibility.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

public abstract class ProgressCircleBindableBinding extends ViewDataBinding {
    public final LinearLayout progressContainer;
    protected ProgressCircleViewModel viewModel;

    protected ProgressCircleBindableBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar progressCircleInternal, LinearLayout progressContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressContainer = progressContainer;
    }

    /**
     * Implementations store the model, register for its changes and request a rebind.
     */
    public abstract void setViewModel(ProgressCircleViewModel viewModel);
}
