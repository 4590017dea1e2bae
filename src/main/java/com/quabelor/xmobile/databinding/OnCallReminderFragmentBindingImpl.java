/*
 * Binds the on-call reminder settings layout by locating its views once and handing them to the
 * superclass; it sets no values on them. mapBindings fills a 32-slot array from the ID table below
 * plus the views at slots 0 to 2. The constructor casts the slots into the superclass parameters,
 * and invalidateAll schedules a first pass. executeBindings only clears the dirty mask, so a
 * rebind leaves every view unchanged.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quabelor.xmobile.R;

public class OnCallReminderFragmentBindingImpl extends OnCallReminderFragmentBinding {

    /**
     * Maps each view ID to a slot from 3 to 31. Slots 0 to 2 hold the root RelativeLayout, an
     * inner LinearLayout and contentLayout, none of which appear in this table.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.sms_upgrade_layout, 3);
        sViewsWithIds.put(R.id.on_call_reminder_switch_layout, 4);
        sViewsWithIds.put(R.id.on_call_reminder_switch_label, 5);
        sViewsWithIds.put(R.id.on_call_reminder_switch, 6);
        sViewsWithIds.put(R.id.alert_details, 7);
        sViewsWithIds.put(R.id.button_time, 8);
        sViewsWithIds.put(R.id.image_push, 9);
        sViewsWithIds.put(R.id.label_push, 10);
        sViewsWithIds.put(R.id.push_device_info, 11);
        sViewsWithIds.put(R.id.switch_push, 12);
        sViewsWithIds.put(R.id.email_device_selector_row, 13);
        sViewsWithIds.put(R.id.image_email, 14);
        sViewsWithIds.put(R.id.label_email, 15);
        sViewsWithIds.put(R.id.image_email_dropdown, 16);
        sViewsWithIds.put(R.id.email_device_no_device_row, 17);
        sViewsWithIds.put(R.id.email_devices_list_container, 18);
        sViewsWithIds.put(R.id.image_sms, 19);
        sViewsWithIds.put(R.id.label_sms, 20);
        sViewsWithIds.put(R.id.dropdown_sms, 21);
        sViewsWithIds.put(R.id.sms_devices_list_container, 22);
        sViewsWithIds.put(R.id.shift_rotation, 23);
        sViewsWithIds.put(R.id.all, 24);
        sViewsWithIds.put(R.id.primary, 25);
        sViewsWithIds.put(R.id.primary_secondary, 26);
        sViewsWithIds.put(R.id.dimmer_view, 27);
        sViewsWithIds.put(R.id.dummy_view, 28);
        sViewsWithIds.put(R.id.save_cancel_buttons_layout, 29);
        sViewsWithIds.put(R.id.button_cancel, 30);
        sViewsWithIds.put(R.id.button_save, 31);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    /**
     * No includes, so null is passed. 32 is the highest slot, 31, plus one.
     */
    public OnCallReminderFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, null, sViewsWithIds));
    }
    /**
     * The local field count of 1 matches the single case in onFieldChange. Each cast takes the
     * slot the ID table gives its view. For example, alert_details maps to 7, so bindings[7]
     * becomes the ScrollView alertDetails. A misordered cast throws ClassCastException or passes
     * the wrong view.
     */
    private OnCallReminderFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ScrollView) bindings[7]
            , (android.widget.RadioButton) bindings[24]
            , (com.google.android.material.button.MaterialButton) bindings[30]
            , (com.google.android.material.button.MaterialButton) bindings[31]
            , (android.widget.Button) bindings[8]
            , (android.view.View) bindings[27]
            , (android.widget.ImageView) bindings[21]
            , (android.view.View) bindings[28]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[20]
            , (android.widget.Switch) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (com.google.android.material.card.MaterialCardView) bindings[4]
            , (android.widget.RadioButton) bindings[25]
            , (android.widget.RadioButton) bindings[26]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.RadioGroup) bindings[23]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[22]
            , (android.view.View) bindings[3]
            , (android.widget.Switch) bindings[12]
            );
        // Clears the tags on the views in slots 0 to 2, then tags root with this binding so it can
        // be found from the view.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.contentLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    /**
     * Bit 0x2 is the full-refresh bit here, set above the view model's 0x1.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * There are no included bindings, so only this mask counts.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only id 15 is recognized. Any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (15 == variableId) {
            // accepted and type-checked, but not stored
            com.quabelor.xmobile.settings.OnCallReminderFragmentViewModel viewModel = (com.quabelor.xmobile.settings.OnCallReminderFragmentViewModel) variable;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The single observed slot 0 is the view model.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.quabelor.xmobile.settings.OnCallReminderFragmentViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * A whole-object change sets 0x1 and reports true. Other ids return false.
     */
    private boolean onChangeViewModel(com.quabelor.xmobile.settings.OnCallReminderFragmentViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A pass only resets the mask, so hasPendingBindings reports false until invalidateAll or a
     * change sets a bit again.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
