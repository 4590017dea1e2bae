package com.quabelor.xmobile.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding for the SSO screen. The web view passed in is not kept as a field.
 */
public abstract class FragmentShowSamlAuthenticationBinding extends ViewDataBinding {
    /**
     * @param bindingComponent The bindable component
     * @param root             The view that contains this layout, and the views with {@code android:tag}
     * @param localFieldCount  The number of fields, including those that don't have fields
     *                         but have variables.
     */
    protected FragmentShowSamlAuthenticationBinding(Object bindingComponent, View root, int localFieldCount
        , WebView ssoAuthWebView
        ) {
        super(bindingComponent, root, localFieldCount);
    }
}
