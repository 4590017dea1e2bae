/*
 * Binds the device detail screen's layout. It locates 34 views once at construction, hands them to
 * the typed base binding, and forwards a phone-entry view model to the included phone entry
 * layout. Setting the view model or invalidating raises a bit in mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears those bits under the lock and decides whether the
 * child needs the model again. The included binding is invalidated, checked for pending work,
 * given the lifecycle owner and executed together with this one, so both stay in step.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

public class DeviceDetailFragmentBindingImpl extends DeviceDetailFragmentBinding  {

    /**
     * Describes the single include: slot 1 of the bindings array holds the container layout and
     * slot 2 receives the included phone entry binding.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array. Slots 0 and 1 are not listed here, so
     * mapBindings must find those views by their layout tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The size 34 must equal the count passed to mapBindings and cover the highest slot used,
        // 33.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(34);
        sIncludes.setIncludes(1, new String[]{"phone_entry"}, new int[]{2}, new int[]{com.quabelor.xmobile.R.layout.phone_entry});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.quabelor.xmobile.R.id.dummy_view, 3);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.scrollView, 4);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.device_name, 5);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.email_validation_info, 6);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.device_details_layout, 7);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.lock_device_details, 8);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.device_details, 9);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.email_selector, 10);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.error_text, 11);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.lock_phone, 12);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.options_dropdown_button, 13);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.options_layout, 14);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.lock_active, 15);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.label_active, 16);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.active_status_switch, 17);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.priority_status_spinner_layout, 18);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.lock_priority, 19);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.priority_status_spinner, 20);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.priority_status_spinner_textview, 21);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.usp_spinner_layout, 22);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.lock_usp, 23);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.label_usp, 24);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.usp_spinner, 25);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.timeframes_grid, 26);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.add_timeframes_button, 27);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.lock_failsafe, 28);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.label_failsafe, 29);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.default_device_info, 30);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.default_device_checkbox, 31);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.button_cancel, 32);
        sViewsWithIds.put(com.quabelor.xmobile.R.id.button_save, 33);
    }
    // views
    private final android.widget.LinearLayout rootLayout2;

    public DeviceDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated hierarchy once and returns one object per slot, which the
        // private constructor casts into the base class fields. A view of an unexpected type fails
        // here with a ClassCastException.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private DeviceDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of local observable fields, matching field ids 0 and 1 handled in
        // onFieldChange.
        super(bindingComponent, root, 2
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[17]
            , (android.widget.ImageView) bindings[27]
            , (com.google.android.material.button.MaterialButton) bindings[32]
            , (com.google.android.material.button.MaterialButton) bindings[33]
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[31]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.EditText) bindings[9]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[3]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[24]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[14]
            , (com.quabelor.xmobile.databinding.PhoneEntryBinding) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.AutoCompleteTextView) bindings[21]
            , (android.widget.ScrollView) bindings[4]
            , (com.quabelor.xmobile.widget.RowLayout) bindings[26]
            , (android.widget.Spinner) bindings[25]
            , (android.widget.LinearLayout) bindings[22]
            );
        // Clears the layout tags on the tagged views so they are not read as binding markers
        // again, then stores this binding on the root view so it can be looked up from that view.
        this.rootLayout.setTag(null);
        this.rootLayout2 = (android.widget.LinearLayout) bindings[0];
        this.rootLayout2.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag value with only the invalidateAll bit and schedules
        // the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so earlier bits are dropped. 0x4 alone is enough
                // because executeBindings treats it the same as a changed view model.
                mDirtyFlags = 0x4L;
        }
        // The included binding keeps its own flags, so it has to be invalidated separately or its
        // views would keep stale values.
        phoneEntryBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The flags are read under the same lock the writers use; pending work in the included
        // phone entry also counts as pending here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (phoneEntryBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Id 10 is the only variable this layout accepts, and any other id returns false so the
        // caller can tell it was not applied. Null is accepted, while a value of another type
        // throws ClassCastException.
        boolean variableSet = true;
        if (10 == variableId) {
            setViewModel((com.quabelor.xmobile.component.phone.PhoneEntryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.quabelor.xmobile.component.phone.PhoneEntryViewModel ViewModel) {
        // Registers the model at local field 1, so later changes inside it reach onFieldChange and
        // set bit 0x2 again.
        updateRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that property 10 changed, then schedules a pass that
        // will push the new model into the included layout.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on so the included layout observes lifecycle-aware values with the same
        // owner as this binding.
        phoneEntryBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // These field ids must match the ones used with updateRegistration. An unknown id returns
        // false, which means no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePhoneEntry((com.quabelor.xmobile.databinding.PhoneEntryBinding) object, fieldId);
            case 1 :
                return onChangeViewModel((com.quabelor.xmobile.component.phone.PhoneEntryViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangePhoneEntry(com.quabelor.xmobile.databinding.PhoneEntryBinding PhoneEntry, int fieldId) {
        // Only property id 0 marks the binding dirty; any other property id returns false and
        // causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.quabelor.xmobile.component.phone.PhoneEntryViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshots the flags and clears them under the lock. A change made during this pass then
        // sets a fresh bit and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.quabelor.xmobile.component.phone.PhoneEntryViewModel viewModel = this.viewModel;
        // Mask 0x6 covers the view model bit and the invalidateAll bit. After invalidateAll the
        // flags are 0x4, and 0x4 & 0x6 = 4, so the model is pushed. A phone entry change alone,
        // 0x1, gives 0x1 & 0x6 = 0 and skips the push.
        if ((dirtyFlags & 0x6L) != 0) {
                this.phoneEntryBinding.setViewModel(viewModel);
        }
        // Runs the included binding's pending work now, inside this pass, rather than waiting for
        // its own scheduled frame.
        executeBindingsOn(phoneEntryBinding);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): phoneEntry
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): invalidateAll
    flag mapping end*/
}
