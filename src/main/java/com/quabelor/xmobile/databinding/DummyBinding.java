package com.quabelor.xmobile.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base class for a layout whose only variable is a view model. It keeps one local field and no
 * views.
 */
public abstract class DummyBinding extends ViewDataBinding {
    /**
     * @param bindingComponent The bindable component
     * @param root             The view that contains this layout, and the views with {@code android:tag}
     * @param localFieldCount  The number of fields, including those that don't have fields
     *                         but have variables.
     */
    protected DummyBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
