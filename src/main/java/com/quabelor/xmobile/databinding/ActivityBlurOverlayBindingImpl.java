/*
 * Keeps the overlay's phone number text in step with the view model. Setting the view model, or a
 * change to its observed phone number field, sets a dirty bit and requests a rebind.
 * executeBindings then takes and clears the bits under the lock, re-registers the field and writes
 * its value into the phone number view. The title view is not written here.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.blur.BlurOverlayActivityViewModel;

/**
 * Shows viewModel.phoneNumberField in slot 2; the field is observed as local field 0.
 */
public class ActivityBlurOverlayBindingImpl extends ActivityBlurOverlayBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final FrameLayout mboundView0;

    // dirty flags: 0x1 the variable, 0x2 invalidate all, 0x4 viewModel.phoneNumberField
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityBlurOverlayBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings expects 3 views: slot 0 is the root FrameLayout, and slots 1 and 2 are the
        // title and phone number text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityBlurOverlayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable local fields; the only one is the phone number field,
        // at id 0.
        super(bindingComponent, root, 1
            , (TextView) bindings[1]
            , (TextView) bindings[2]);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleText.setTag(null);
        this.phoneNumberText.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit 0x2, so the first pass writes the text even before any view
        // model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 15 is the id this layout uses for its viewModel variable; any other id is reported as
        // not set.
        if (15 == variableId) {
            setViewModel((BlurOverlayActivityViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable BlurOverlayActivityViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelPhoneNumberField((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelPhoneNumberField(ObservableField<String> viewModelPhoneNumberField, int fieldId) {
        // fieldId 0 is the id ObservableField reports when its value is set, so only that marks
        // the text dirty; other ids return false and schedule no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change arriving during this
            // pass sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BlurOverlayActivityViewModel viewModel = mViewModel;
        ObservableField<String> viewModelPhoneNumberField = null;
        String viewModelPhoneNumberFieldGet = null;
        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                viewModelPhoneNumberField = viewModel.phoneNumberField;
            }
            // Registering again on each pass moves the listener to the current view model's field;
            // a null view model removes the registration.
            updateRegistration(0, viewModelPhoneNumberField);
            if (viewModelPhoneNumberField != null) {
                viewModelPhoneNumberFieldGet = viewModelPhoneNumberField.get();
            }
            // With no view model, or a field holding null, the text is set to null and the view is
            // cleared.
            TextViewBindingAdapter.setText(this.phoneNumberText, viewModelPhoneNumberFieldGet);
        }
    }
}
