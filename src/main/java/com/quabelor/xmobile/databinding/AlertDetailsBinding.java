package com.quabelor.xmobile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.quabelor.xmobile.databinding.ProgressCircleBindableBinding;
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

/**
 * Binding of the alert details screen: the included progress circle and its view model. The fragment looks the other views up by id.
 */
public abstract class AlertDetailsBinding extends ViewDataBinding {
    @NonNull
    public final ProgressCircleBindableBinding progressCircle;

    @Nullable
    protected ProgressCircleViewModel mProgressViewModel;

    protected AlertDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ProgressCircleBindableBinding progressCircle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressCircle = progressCircle;
        setContainedBinding(this.progressCircle);
    }

    public abstract void setProgressViewModel(@Nullable ProgressCircleViewModel progressViewModel);

    @Nullable
    public ProgressCircleViewModel getProgressViewModel() {
        return mProgressViewModel;
    }

}
