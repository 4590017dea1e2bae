/*
 * Abstract binding for the overlay layout that exposes the title and phone number text views and
 * holds the BlurOverlayActivityViewModel. The implementing subclass applies the view model to the
 * views when it rebinds, and getViewModel returns whatever setViewModel last stored.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.quabelor.xmobile.blur.BlurOverlayActivityViewModel;

/**
 * Binding of the call-me-back overlay: a title and the number being called.
 */
public abstract class ActivityBlurOverlayBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView phoneNumberText;

    /**
     * Null until setViewModel runs; with null, the subclass clears the bound phone number text.
     */
    @Nullable
    protected BlurOverlayActivityViewModel mViewModel;

    protected ActivityBlurOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView titleText
            , TextView phoneNumberText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.phoneNumberText = phoneNumberText;
    }

    public abstract void setViewModel(@Nullable BlurOverlayActivityViewModel viewModel);

    @Nullable
    public BlurOverlayActivityViewModel getViewModel() {
        return mViewModel;
    }

}
