/*
 * Declares the binding for the phone entry layout: it holds six views of that layout as final
 * fields plus a protected PhoneEntryViewModel, and leaves setViewModel to a subclass.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.quabelor.xmobile.component.phone.PhoneEntryViewModel;

public abstract class PhoneEntryBinding extends ViewDataBinding {
    protected PhoneEntryViewModel mViewModel;
    public final Spinner spinner;
    public final LinearLayout spinnerContainer;
    public final EditText numberInput;
    public final TextInputLayout numberInputLayout;
    public final EditText extensionInput;
    public final ImageView iconView;

    /**
     * localFieldCount is passed straight to ViewDataBinding, and each view reference is assigned
     * once here and never changes afterward.
     */
    protected PhoneEntryBinding(Object bindingComponent, View root, int localFieldCount, Spinner spinner, LinearLayout spinnerContainer, EditText numberInput, TextInputLayout numberInputLayout, EditText extensionInput, ImageView iconView) {
        super(bindingComponent, root, localFieldCount);

        this.spinner = spinner;
        this.spinnerContainer = spinnerContainer;
        this.numberInput = numberInput;
        this.numberInputLayout = numberInputLayout;
        this.extensionInput = extensionInput;
        this.iconView = iconView;
    }

    /**
     * This method is abstract, so a subclass decides how a new model reaches the views; mViewModel
     * is protected so the subclass can keep it.
     */
    public abstract void setViewModel(PhoneEntryViewModel viewModel);
}
