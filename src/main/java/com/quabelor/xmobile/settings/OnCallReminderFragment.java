/*
 * Runs the on-call reminder settings screen: a reminder switch, a push switch for the current
 * device, email and SMS device checkboxes, a rotation choice and a lead time. onViewCreated wires
 * the widgets, then rebuilds from saved state or fetches the configuration and copies it in
 * through loadConfiguration, refreshDeviceList and restoreUiState. Edits go into fields here and
 * into the view model; showEmptyState enables Save when hasChanges sees a difference from the
 * loaded values. Save fetches again, and SaveAfterFetchCallback merges the edits via
 * saveConfiguration before posting. Switch listeners are attached only after programmatic updates,
 * so loading doesn't open the enable-push dialog.
 */
package com.quabelor.xmobile.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.base.Optional;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XActivity;
import com.quabelor.xmobile.XFragment;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.databinding.OnCallReminderFragmentBinding;
import com.quabelor.xmobile.model.OnCallReminderConfig.OnCallReminderDeviceConfigObject;
import com.quabelor.xmobile.model.OnCallReminderConfig.OnCallReminderShiftStartConfigObject;
import com.quabelor.xmobile.model.devices.DeviceType;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.mvvm.NavigationController;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.ui.ResourcesExtensionsKt;
import com.quabelor.xmobile.utils.SpinnerUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnCallReminderFragment extends XFragment<OnCallReminderFragmentBinding, OnCallReminderFragmentViewModel> implements OnCallReminderFragmentViewModel.OnCallReminderFragmentView, CompoundButton.OnCheckedChangeListener {
    /**
     * Unit labels indexed by the unit picker value (0 minutes, 1 hours, 2 days); the singular set
     * is shown when the quantity is 1, the plural set otherwise.
     */
    private static final String[] singularUnits = {"Minute", "Hour", "Day"};
    private static final String[] pluralUnits = {"Minutes", "Hours", "Days"};
    /**
     * Minute quantities offered when the unit is minutes; the value picker runs 1..12 and picker
     * value v shows minuteOptions[v - 1], so value 3 means "10".
     */
    private static final String[] minuteOptions = {"1", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
    private View dimmerView;
    private View emailDeviceRow;
    private View smsDeviceRow;
    /**
     * Time-picker dialog from the most recent time button click; PickerListener finds both pickers
     * through this field, so it must be the dialog that holds the pickers being changed.
     */
    Dialog dialog;
    private ImageView pushImage;
    private ImageView pushDeviceInfo;
    private boolean notificationsEnabled;
    private Button timeButton;
    private Button saveButton;
    private Button cancelButton;
    private Switch reminderSwitch;
    private Switch pushSwitch;
    /**
     * Rotation picked on screen, one of "ALL", "PRIMARY" or "PRIMARY_OR_SECONDARY" as set by the
     * radio listener; hasChanges compares it with the configuration, and saveConfiguration writes
     * it back.
     */
    private String rotationPosition = "ALL";
    /**
     * The original values are the switch states taken from the loaded configuration and drive
     * hasChanges; the modified values follow the user's choices and are what clearForm re-applies
     * after a state restore. All four go through onSaveInstanceState.
     */
    private boolean originalReminderState;
    private boolean modifiedReminderState;
    private boolean originalPushState;
    private boolean modifiedPushState;
    /**
     * Kept so showEnablePushDialog can skip opening a second dialog while one is still on screen.
     */
    private AlertDialog pushDialog;
    /**
     * Built on first use and shown again on later clicks.
     */
    private Dialog pushInfoDialog;
    private XSharedPreferencesManager preferencesManager;
    private LinearLayout emailDevicesList;
    private LinearLayout smsDevicesList;
    /**
     * Set from isUpgradeRequired in onCreate; when true, the SMS row is tinted grey, shows its
     * upgrade layout and answers clicks with the upgrade snackbar instead of expanding.
     */
    private boolean premiumEnabled;

    private RadioGroup rotationGroup;

    /**
     * Shared by every device checkbox in both lists; the checkbox tag carries its XMDevice, so the
     * view model learns which device changed, and showEmptyState then re-checks the Save button.
     */
    private final CompoundButton.OnCheckedChangeListener itemCheckedListener = (CompoundButton buttonView, boolean isChecked) -> {
        getViewModel().setDeviceEnabled(isChecked, (XMDevice) buttonView.getTag());
        showEmptyState();
    };

    /**
     * Removes this fragment as listener while changing the switch, so onCheckedChanged does not
     * run and reopen a dialog, then attaches it again; the fragment is left as the listener
     * whatever the state was before the call.
     */
    private void setSwitchCheckedSilently(boolean checked, Switch aReminderSwitch) {
        aReminderSwitch.setOnCheckedChangeListener(null);
        aReminderSwitch.setChecked(checked);
        aReminderSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Acts only for the push switch id; any other id is ignored. Checked picks the reverse
     * animation. A new Drawable is built from the resource's constant state, and it is cast to
     * AnimatedVectorDrawable, so both resources must be animated vectors.
     */
    private void updatePushIcon(int aReminderSwitchId, boolean checked) {
        if (aReminderSwitchId == R.id.switch_push) {
            int iconResourceId = checked ? R.drawable.vector_anim_notification_reverse : R.drawable.vector_anim_notification;
            Drawable animationImage = getResources().getDrawable(iconResourceId, requireActivity().getTheme()).getConstantState().newDrawable();
            pushImage.setImageDrawable(animationImage);
            ((AnimatedVectorDrawable) animationImage).start();
        }
    }

    /**
     * Rebuilds the checkbox list for EMAIL or TEXT_PHONE devices; any other type throws. Each box
     * shows the view model's enabled state and is dimmed to the xGrey alpha when the device status
     * is not active, though it can still be toggled.
     */
    private void populateDeviceList(DeviceType deviceType) {
        List<XMDevice> devices;
        LinearLayout deviceList;
        if (deviceType == DeviceType.EMAIL) {
            devices = getViewModel().getDevicesOfType(DeviceType.EMAIL);
            deviceList = emailDevicesList;
        } else if (deviceType == DeviceType.TEXT_PHONE) {
            devices = getViewModel().getDevicesOfType(DeviceType.TEXT_PHONE);
            deviceList = smsDevicesList;
        } else {
            throw new IllegalArgumentException("Unsupported device type : " + deviceType.name());
        }
        // True only for a non-free device type while premiumEnabled is set; then clicks on the
        // list container itself show the upgrade snackbar.
        boolean nonFreeDeviceClickable = !deviceType.isFreeDevice() && premiumEnabled;

        // Clears old rows first, so calling this again after a reload does not duplicate
        // checkboxes.
        deviceList.removeAllViews();
        for (XMDevice device : devices) {
            boolean checked = getViewModel().isDeviceEnabled(device);
            boolean enabled = device.getStatus().isActive();

            CheckBox checkBox = new CheckBox(requireActivity());

            final CharSequence label = XMDevice.Companion.generateAnnotatedDeviceName(device, premiumEnabled, getContext(), device.getDeviceDetails());
            checkBox.setText(label);

            float alpha = enabled ? 1 : ResourcesExtensionsKt.getFloatValue(getContext().getResources(), R.dimen.xGrey);
            checkBox.setAlpha(alpha);
            // The checked state is set before the listener is attached, so building the list does
            // not report a toggle to the view model.
            checkBox.setChecked(checked);

            checkBox.setOnCheckedChangeListener(itemCheckedListener);
            checkBox.setTag(device);

            deviceList.addView(checkBox);
        }
        if (nonFreeDeviceClickable) {
            deviceList.setClickable(true);
            deviceList.setOnClickListener(view -> ((XActivity) requireActivity()).showUpgradeSnackbar());
        }
    }

    /**
     * Caches whether the app may post notifications at all; it is read again on resume, on view
     * creation and after an activity result, because the user can change it in system settings.
     */
    private void refreshNotificationStatus() {
        notificationsEnabled = NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled();
    }

    /**
     * The dimmer overlay covers the settings while reminders are off and is removed when they are
     * on; the label is found through the activity's view tree.
     */
    private void updateSwitchLabel(boolean checked) {
        dimmerView.setVisibility(checked ? View.GONE : View.VISIBLE);
        TextView text = requireActivity().findViewById(R.id.on_call_reminder_switch_label);
        if (checked) {
            text.setText(R.string.on_label);
        } else {
            text.setText(R.string.off_label);
        }
    }

    /**
     * Sets the reminder switch before restoreUiState attaches the switch listeners, so this load
     * runs no dialog. Original and modified are set to the same value, so the reminder switch adds
     * no change to hasChanges.
     */
    static void loadConfiguration(OnCallReminderFragment fragment) {
        boolean reminderConfigValue = fragment.getViewModel().configurations.getRemindersEnabled();
        fragment.reminderSwitch.setChecked(reminderConfigValue);
        fragment.originalReminderState = reminderConfigValue;
        fragment.modifiedReminderState = reminderConfigValue;
        fragment.updateSwitchLabel(reminderConfigValue);
    }

    /**
     * Copies the push state, lead time and rotation into the widgets. With notifications allowed:
     * if the stored push preference or the configuration's reminder flag is on, push is checked
     * only when the current device is configured; if both are off, push is checked anyway. With
     * notifications blocked, the push switch is left untouched.
     */
    static void restoreUiState(OnCallReminderFragment fragment) {
        String currentAccountNotificationSettingsKey = XSharedPreferences.PREF_KEY_ON_CALL_REMINDER_NOTIFICATION_TOGGLE.getKeyString(fragment.requireActivity().getApplicationContext());
        boolean isNotificationPermissionGranted = fragment.notificationsEnabled;
        if (isNotificationPermissionGranted) {
            boolean originalReminderServiceSettingsEnabled = (fragment.getViewModel().configurations != null &&
                fragment.getViewModel().configurations.getRemindersEnabled());
            boolean originalPushSettingsEnabled = fragment.preferencesManager.getCurrentAccountBoolean(currentAccountNotificationSettingsKey, false);
            if (originalPushSettingsEnabled || originalReminderServiceSettingsEnabled) {
                if (fragment.getViewModel().isCurrentDeviceConfigured()) {
                    fragment.pushSwitch.setChecked(true);
                    fragment.updatePushIcon(fragment.pushSwitch.getId(), true);
                    fragment.originalPushState = true;
                    fragment.modifiedPushState = true;
                }
            } else {
                fragment.pushSwitch.setChecked(true);
                fragment.updatePushIcon(fragment.pushSwitch.getId(), true);
                fragment.originalPushState = true;
                fragment.modifiedPushState = true;
            }
        }

        // Switch listeners are attached only here, after this method and loadConfiguration have
        // set both switches, so those programmatic changes don't reach onCheckedChanged.
        fragment.setLoading(true);

        // Only the first shift-start entry is read, and an empty list leaves the lead time and
        // button text unchanged. The value kept in timeoutSeconds is a count of minutes: it comes
        // from the minutes getter and is formatted as minutes.
        List<OnCallReminderShiftStartConfigObject> shiftTimes = fragment.getViewModel().configurations.getOnCallReminderShiftStartConfig();
        if (!shiftTimes.isEmpty()) {
            fragment.getViewModel().timeoutSeconds = shiftTimes.get(0).getRemindTimeBeforeShiftStartInMinutes();
            fragment.timeButton.setText(fragment.formatReminderTime(fragment.getViewModel().timeoutSeconds));
        }

        // Checking a radio button here also fires the rotation group listener, which sets the same
        // string and re-checks Save. An unknown value leaves the buttons as they were but is still
        // kept in rotationPosition.
        fragment.rotationPosition = fragment.getViewModel().configurations.getRotationPosition();
        switch (fragment.rotationPosition) {
            case "ALL":
                RadioButton allRotations = fragment.requireActivity().findViewById(R.id.all);
                allRotations.setChecked(true);
                break;
            case "PRIMARY":
                RadioButton primaryRotations = fragment.requireActivity().findViewById(R.id.primary);
                primaryRotations.setChecked(true);
                break;
            case "PRIMARY_OR_SECONDARY":
                RadioButton secondaryRotations = fragment.requireActivity().findViewById(R.id.primary_secondary);
                secondaryRotations.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the on-screen edits into the view model's configurations in place: reminder flag,
     * rotation, one shift-start entry holding the chosen minutes, then the device entries. It runs
     * after a fresh fetch, so the edits are applied on top of the latest stored configuration.
     */
    static void saveConfiguration(OnCallReminderFragment fragment) {
        fragment.getViewModel().configurations.setRemindersEnabled(fragment.reminderSwitch.isChecked());
        fragment.getViewModel().configurations.setRotationPosition(fragment.rotationPosition);
        OnCallReminderFragmentViewModel viewModel = fragment.getViewModel();
        List<OnCallReminderShiftStartConfigObject> shiftStartConfig = viewModel.configurations.getOnCallReminderShiftStartConfig();
        shiftStartConfig.clear();
        shiftStartConfig.add(new OnCallReminderShiftStartConfigObject(viewModel.timeoutSeconds));

        // The device entries are rebuilt: each existing entry is kept unless the user unchecked
        // that device, then an entry is added for each device the user checked. Example: existing
        // A and B with overrides {B: false, C: true} gives A, C.
        List storedDeviceConfigs = fragment.getViewModel().configurations.getOnCallReminderDeviceConfig();
        List<OnCallReminderDeviceConfigObject> currentDeviceConfigs = viewModel.configurations.getOnCallReminderDeviceConfig();
        List<OnCallReminderDeviceConfigObject> newDeviceConfig = new ArrayList<>();
        // Email and SMS selections changed by the user, keyed by device id
        HashMap<String, Boolean> deviceOverrides = new HashMap<>(viewModel.emailOverrides);
        // An id present in both maps takes its SMS value, since putAll overwrites the email entry.
        deviceOverrides.putAll(viewModel.textPhoneOverrides);
        for (OnCallReminderDeviceConfigObject config : currentDeviceConfigs) {
            String deviceId = config.getDevice().getId();
            if (deviceOverrides.containsKey(deviceId) && !deviceOverrides.get(deviceId)) {
                continue;
            }
            newDeviceConfig.add(config);
        }
        for (Map.Entry<String, Boolean> entry : deviceOverrides.entrySet()) {
            if (entry.getValue()) {
                XMDevice device = new XMDevice();
                device.setId(entry.getKey());
                newDeviceConfig.add(new OnCallReminderDeviceConfigObject(device));
            }
        }
        // newDeviceConfig was built in full before this clear, so the entries kept above survive
        // it.
        viewModel.configurations.getOnCallReminderDeviceConfig().clear();
        storedDeviceConfigs.addAll(newDeviceConfig);

        // Push on adds an entry for the current device only when isCurrentDeviceConfigured reports
        // it is not there yet, and needs currentDevice to be non-null. Push off drops every entry
        // whose id matches the current device; with push off and no current device the list stays
        // as built.
        if (fragment.pushSwitch.isChecked()) {
            XMDevice device = new XMDevice();
            device.setId(viewModel.currentDevice.getId());
            OnCallReminderDeviceConfigObject pushConfig = new OnCallReminderDeviceConfigObject(device);
            if (!viewModel.isCurrentDeviceConfigured()) {
                viewModel.configurations.getOnCallReminderDeviceConfig().add(pushConfig);
            }
        } else if (viewModel.currentDevice != null) {
            List<OnCallReminderDeviceConfigObject> remainingConfigs = new ArrayList<>();
            for (OnCallReminderDeviceConfigObject config : viewModel.configurations.getOnCallReminderDeviceConfig()) {
                if (!TextUtils.equals(config.getDevice().getId(), viewModel.currentDevice.getId())) {
                    remainingConfigs.add(config);
                }
            }
            viewModel.configurations.getOnCallReminderDeviceConfig().clear();
            viewModel.configurations.getOnCallReminderDeviceConfig().addAll(remainingConfigs);
        }
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, is treated as hidden and becomes VISIBLE.
     */
    private void toggleVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Code 10 unchecks the push switch and resets its icon; code 11 unchecks the reminder switch;
     * any other code does nothing. Unchecking silently keeps onCheckedChanged from opening the
     * dialog again.
     */
    private void revertSwitchForRequest(int requestCode) {
        if (requestCode == 10) {
            setSwitchCheckedSilently(false, pushSwitch);
            updatePushIcon(pushSwitch.getId(), false);
            modifiedPushState = false;
        } else if (requestCode == 11) {
            setSwitchCheckedSilently(false, reminderSwitch);
            modifiedReminderState = false;
        }
    }

    /**
     * Keeps the two pickers consistent after either one moves: the unit labels go singular when
     * the quantity is 1, and the value range follows the unit (minutes 1..12 indexing
     * minuteOptions, hours 1..23, days 1..14). A quantity that fits the new range is kept, so 3
     * under minutes ("10") becomes 3 Hours.
     */
    private class PickerListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            int timeUnitValue;
            int timeValueValue;
            final NumberPicker unit = (NumberPicker) dialog.findViewById(R.id.numberPicker2);
            final NumberPicker value = (NumberPicker) dialog.findViewById(R.id.numberPicker1);

            if (picker == unit) {
                timeValueValue = value.getValue();
                timeUnitValue = newVal;
            } else {
                timeUnitValue = unit.getValue();
                timeValueValue = newVal;
            }
            // For minutes, picker value 1 shows "1", so testing the raw value still matches the
            // label.
            if (timeValueValue == 1) {
                unit.setDisplayedValues(null);
                unit.setDisplayedValues(singularUnits);
            } else {
                unit.setDisplayedValues(null);
                unit.setDisplayedValues(pluralUnits);
            }
            if (timeUnitValue == 0) {
                value.setMinValue(1);
                value.setMaxValue(minuteOptions.length);
                value.setDisplayedValues(minuteOptions);
            } else if (timeUnitValue == 1) {
                // The labels are cleared before the range grows to 23 or 14, because the 12 minute
                // labels cannot cover that range.
                value.setDisplayedValues(null);
                value.setMinValue(1);
                value.setMaxValue(23);
            } else if (timeUnitValue == 2) {
                value.setDisplayedValues(null);
                value.setMinValue(1);
                value.setMaxValue(14);
            }
            // Any picker movement enables Save here, because the lead time is not among the values
            // hasChanges compares.
            saveButton.setEnabled(true);
        }
    }

    /**
     * Parses formatReminderTime's "quantity unit" text back into picker positions. Example: 90
     * minutes formats as "1 Hour" (the extra 30 minutes are dropped), which gives quantity 1, unit
     * index 1 and hours value 1; 10 minutes gives "10 Minutes", unit 0 and value 3.
     */
    private void initTimePickers(NumberPicker unit, NumberPicker value) {
        // get current values to initialise picker with
        String valueUnitSplit = formatReminderTime(getViewModel().timeoutSeconds);
        String initValue = valueUnitSplit.split(" ")[0]; // minutes, hours or days quantity
        String valueString = valueUnitSplit.split(" ")[1]; // minutes, hours or days
        int quantity = Integer.parseInt(initValue); // number of minutes, hours, or days (ie. "5")
        int valueIndex;
        String[] pluralOrSingularArray;

        if (quantity == 1) {
            // use singular array (minute, hour, day)
            valueIndex = Arrays.asList(singularUnits).indexOf(valueString);
            pluralOrSingularArray = singularUnits;
        } else {
            // use plural array (minutes, hours, days)
            valueIndex = Arrays.asList(pluralUnits).indexOf(valueString);
            pluralOrSingularArray = pluralUnits;
        }

        // setup unit picker (Minutes, Hours, Days)
        unit.setDisplayedValues(pluralOrSingularArray);
        unit.setMinValue(0);
        unit.setMaxValue(2);
        unit.setValue(valueIndex);

        // setup value picker (1, 5, 10, 15, ... 55 for minutes)
        if (valueIndex == 0) { // minutes
            value.setDisplayedValues(minuteOptions);
            value.setMinValue(1);
            value.setMaxValue(minuteOptions.length);
            int initPos = Arrays.asList(minuteOptions).indexOf(initValue);
            value.setValue(initPos + 1); // + 1 because the picker values start at 1
        } else if (valueIndex == 1) { // hours
            // set hours max to 23 hours, 24 hours or more are shown as days
            value.setMinValue(1);
            value.setMaxValue(23);
            value.setValue(quantity);

        } else if (valueIndex == 2) { // days
            // set days max to 2 weeks (14 days)
            value.setMinValue(1);
            value.setMaxValue(14);
            value.setValue(quantity);
        }
    }

    /**
     * The dialog is not cancelable, so one of its two buttons settles the switch. Enable on the
     * push switch unchecks it and opens the system notification settings for this package; Enable
     * on the reminder switch navigates with request code 11, and the result arrives in
     * onActivityResult.
     */
    private void showEnablePushDialog(Switch thisSwitch) {
        if (pushDialog != null && pushDialog.isShowing()) {
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), 0);

        builder.setMessage(getString(R.string.turn_on_push_notifications_message))
                .setTitle(getString(R.string.turn_on_push_notifications_title));
        builder.setPositiveButton(R.string.enable, (dialog, id) -> {
            NavigationController navigationController = ((QuabeLorApplication) requireActivity().getApplication()).getNavigationController();
            if (thisSwitch.equals(pushSwitch)) {
                setSwitchCheckedSilently(false, thisSwitch);
                // The action and extra strings are the platform's app-notification-settings action
                // and app-package extra; the push switch stays off, and onResume reads the
                // permission again when the user returns.
                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");

                intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().getPackageName());
                startActivity(intent);
            } else if (thisSwitch.equals(reminderSwitch)) {
                modifiedReminderState = true;
                navigationController.navigate(Optional.of(this), Optional.of(11));
            }
        });
        // Cancel undoes the switch that opened the dialog and its modified state, then re-checks
        // Save.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            setSwitchCheckedSilently(false, thisSwitch);
            if (thisSwitch.equals(pushSwitch)) {
                updatePushIcon(pushSwitch.getId(), false);
                modifiedPushState = false;
            } else if (thisSwitch.equals(reminderSwitch)) {
                modifiedReminderState = false;
            }
            showEmptyState();
        });

        builder.setCancelable(false);
        pushDialog = builder.show();
    }

    /**
     * Only informs: OK just closes the dialog, and nothing is saved.
     */
    private void showNoDeviceDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), 0);

        builder.setMessage(getString(R.string.on_call_reminder_no_device_selected_message))
                .setTitle(getString(R.string.no_device_selected_title));

        builder.setNegativeButton(R.string.ok, null);
        builder.setCancelable(false);
        builder.show();
    }

    private void showPushInfoDialog() {
        if (pushInfoDialog != null) {
            pushInfoDialog.show();
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), 0);
            builder.setMessage(R.string.on_call_push_settings_info_message);
            builder.setTitle(R.string.on_call_push_settings_info_title);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss());

            pushInfoDialog = builder.create();
            pushInfoDialog.show();
        }
    }

    /**
     * true makes this fragment the listener of both switches, false removes it; restoreUiState and
     * clearForm pass true once their programmatic updates are done.
     */
    @Override
    public void setLoading(boolean ready) {
        CompoundButton.OnCheckedChangeListener listener = ready ? this : null;
        reminderSwitch.setOnCheckedChangeListener(listener);
        pushSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * Shows only the largest non-zero unit and drops the remainder. Examples: 1500 minutes gives
     * "1 Day", 150 gives "2 Hours", 45 gives "45 Minutes". initTimePickers splits this text on the
     * space, so its form must stay "quantity unit".
     */
    public String formatReminderTime(int minutes) {
        int days = minutes / 24 / 60;
        if (days > 0) {
            return days > 1 ? days + " Days" : days + " Day";
        }
        int hours = (minutes / 60) % 24;
        if (hours > 0) {
            return hours > 1 ? hours + " Hours" : hours + " Hour";
        }
        int mins = minutes % 60;
        return mins > 1 ? mins + " Minutes" : mins + " Minute";
    }

    /**
     * Reports the resumed state, not whether the fragment is attached.
     */
    @Override
    public Boolean isAttached() {
        return isResumed();
    }

    /**
     * With no email devices the email row is disabled, dimmed to half alpha, shows its no-device
     * text and hides its dropdown; with no SMS devices the SMS row is only disabled and dimmed.
     * Rows disabled here are not re-enabled by this method. Both lists are rebuilt afterwards.
     */
    @Override
    public void refreshDeviceList() {
        if (getViewModel().getDevicesOfType(DeviceType.EMAIL).size() == 0) {
            View emailDeviceRow = this.emailDeviceRow;

            emailDeviceRow.setEnabled(false);

            float alpha = 0.5f;

            emailDeviceRow.setAlpha(alpha);
            TextView emailDeviceName = requireActivity().findViewById(R.id.email_device_no_device_row);
            emailDeviceName.setVisibility(View.VISIBLE);
            ImageView emailDropdown = requireActivity().findViewById(R.id.image_email_dropdown);
            emailDropdown.setVisibility(View.GONE);
        }

        if (getViewModel().getDevicesOfType(DeviceType.TEXT_PHONE).size() == 0) {
            View smsDeviceRow = this.smsDeviceRow;

            smsDeviceRow.setEnabled(false);

            float alpha = 0.5f;

            smsDeviceRow.setAlpha(alpha);
        }

        populateDeviceList(DeviceType.EMAIL);
        populateDeviceList(DeviceType.TEXT_PHONE);
    }

    @Override
    public void showError(String message) {
        // Errors that arrive while the screen is not resumed are dropped, and the spinner is then
        // left as it is.
        if (!isResumed()) {
            return;
        }
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
        SpinnerUtil.hideSpinner(requireActivity());
    }

    @Override
    public void showProgress() {
        SpinnerUtil.showSpinner(requireActivity());
    }

    @Override
    public void showEmptyState() {
        saveButton.setEnabled(hasChanges());
    }

    /**
     * False until both configurations and devices are loaded. Then true when any device override
     * is recorded, either switch differs from its original value, or the rotation differs from the
     * configuration's. The lead time is not compared.
     */
    public boolean hasChanges() {
        return (getViewModel().configurations != null &&
            getViewModel().devices != null &&
            (getViewModel().emailOverrides.size() > 0 ||
                getViewModel().textPhoneOverrides.size() > 0 ||
                pushSwitch.isChecked() != originalPushState ||
                reminderSwitch.isChecked() != originalReminderState ||
                !rotationPosition.equals(getViewModel().configurations.getRotationPosition())));
    }

    @Override
    public void hideProgress() {
        SpinnerUtil.hideSpinner(requireActivity());
    }

    /**
     * Re-applies the modified switch states after a state restore and only then attaches the
     * listeners, so these setChecked calls open no dialog.
     */
    @Override
    public void clearForm() {
        reminderSwitch.setChecked(modifiedReminderState);
        updateSwitchLabel(modifiedReminderState);
        pushSwitch.setChecked(modifiedPushState);
        updatePushIcon(pushSwitch.getId(), modifiedPushState);
        setLoading(true);
    }

    /**
     * OK takes the "registeredDevice" extra as the current device: non-null turns the reminder
     * label on for code 11 or animates the push icon on otherwise, null reverts the switch. Cancel
     * reverts. Any other result code is read as an HTTP status: 408 shows the timeout text, 403
     * the unauthorized text, anything else the connection error, and the switch is reverted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            getViewModel().currentDevice = intent.getParcelableExtra("registeredDevice");
            if (getViewModel().currentDevice != null) {
                if (requestCode == 11) {
                    updateSwitchLabel(true);
                } else {
                    updatePushIcon(R.id.switch_push, true);
                }
            } else {
                revertSwitchForRequest(requestCode);
            }
            refreshNotificationStatus();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            revertSwitchForRequest(requestCode);
        } else {
            Integer message = R.string.connection_error;
            if (resultCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                message = R.string.timeout_error;
            } else if (resultCode == HttpURLConnection.HTTP_FORBIDDEN) {
                message = R.string.unauthorized_access_device_list;
            }
            Toast.makeText(requireActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            revertSwitchForRequest(requestCode);
        }
        showEmptyState();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning reminders on while notifications are blocked and push is checked opens the
        // enable dialog, and the label waits for its outcome. Turning push on without notification
        // permission or without a current device opens the dialog and returns before
        // modifiedPushState changes, leaving the switch checked until a dialog button is pressed.
        switch (buttonView.getId()) {
            case R.id.on_call_reminder_switch:
                modifiedReminderState = isChecked;
                if (!isChecked) {
                    updateSwitchLabel(false);
                    showEmptyState();
                } else {
                    if (!notificationsEnabled && pushSwitch.isChecked()) {
                        showEnablePushDialog(reminderSwitch);
                    } else {
                        updateSwitchLabel(true);
                        showEmptyState();
                    }
                }
                break;
            case R.id.switch_push:
                if (isChecked) {
                    if (!notificationsEnabled) {
                        showEnablePushDialog(pushSwitch);
                        return;
                    } else if (getViewModel().currentDevice == null) {
                        showEnablePushDialog(pushSwitch);
                        return;
                    }
                }
                modifiedPushState = isChecked;
                showEmptyState();
                updatePushIcon(buttonView.getId(), isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupViewModel is called before super.onCreate.
        setupViewModel(R.layout.on_call_reminder_fragment, OnCallReminderFragmentViewModel.class);
        super.onCreate(savedInstanceState);

        QuabeLorApplication application = (QuabeLorApplication) requireActivity().getApplication();
        preferencesManager = application.getSharedPreferencesManager();
        // The view model uses the same preferences manager, as SaveAfterFetchCallback reads the
        // user and account from it.
        getViewModel().preferencesManager = preferencesManager;

        premiumEnabled = application.getFeatureToggleUtil().isUpgradeRequired();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.on_call_reminder_fragment, container, false);

        // The keys must match those written in onSaveInstanceState; the map casts rely on HashMaps
        // having been stored there.
        if (bundle != null) {
            originalReminderState = bundle.getBoolean("OnCallReminderFragment.originalOnCallReminderSwitchState");
            originalPushState = bundle.getBoolean("OnCallReminderFragment.originalPushSwitchState");
            modifiedReminderState = bundle.getBoolean("OnCallReminderFragment.modifiedOnCallReminderSwitchState");
            modifiedPushState = bundle.getBoolean("OnCallReminderFragment.modifiedPushSwitchState");
            getViewModel().configurations = bundle.getParcelable("OnCallReminderFragment.configData");
            getViewModel().devices = bundle.getParcelableArrayList("OnCallReminderFragment.deviceList");
            getViewModel().emailOverrides = (HashMap<String, Boolean>) bundle.getSerializable("OnCallReminderFragment.modifiedEmailDeviceStatesMap");
            getViewModel().textPhoneOverrides = (HashMap<String, Boolean>) bundle.getSerializable("OnCallReminderFragment.modifiedSMSDeviceStatesMap");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshNotificationStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The device list is cast to ArrayList, so the view model's devices must be an ArrayList
        // when state is saved.
        super.onSaveInstanceState(outState);

        outState.putBoolean("OnCallReminderFragment.originalOnCallReminderSwitchState", originalReminderState);
        outState.putBoolean("OnCallReminderFragment.originalPushSwitchState", originalPushState);
        outState.putBoolean("OnCallReminderFragment.modifiedOnCallReminderSwitchState", modifiedReminderState);
        outState.putBoolean("OnCallReminderFragment.modifiedPushSwitchState", modifiedPushState);
        outState.putParcelable("OnCallReminderFragment.configData", getViewModel().configurations);
        outState.putParcelableArrayList("OnCallReminderFragment.deviceList", (ArrayList<XMDevice>) getViewModel().devices);
        outState.putSerializable("OnCallReminderFragment.modifiedEmailDeviceStatesMap", getViewModel().emailOverrides);
        outState.putSerializable("OnCallReminderFragment.modifiedSMSDeviceStatesMap", getViewModel().textPhoneOverrides);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reminderSwitch = view.findViewById(R.id.on_call_reminder_switch);
        pushSwitch = view.findViewById(R.id.switch_push);
        pushImage = view.findViewById(R.id.image_push);
        pushDeviceInfo = view.findViewById(R.id.push_device_info);
        dimmerView = view.findViewById(R.id.dimmer_view);
        timeButton = view.findViewById(R.id.button_time);
        // Adds the underline flag to the time button's text, keeping its other paint flags.
        timeButton.setPaintFlags(timeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        saveButton = view.findViewById(R.id.button_save);
        cancelButton = view.findViewById(R.id.button_cancel);
        emailDeviceRow = view.findViewById(R.id.email_device_selector_row);
        smsDeviceRow = view.findViewById(R.id.sms_device_selector_row);
        emailDevicesList = view.findViewById(R.id.email_devices_list_container);
        smsDevicesList = view.findViewById(R.id.sms_devices_list_container);

        final View thisSmsDeviceRow = smsDeviceRow;

        int iconTint;
        int textTint;
        int dropdownTint;

        // With premiumEnabled the SMS icon, label and dropdown are all tinted xGrey and the
        // upgrade layout is shown; otherwise they use the normal colours and the upgrade layout is
        // hidden.
        boolean premiumEnabled = this.premiumEnabled;
        if (premiumEnabled) {
            iconTint = ContextCompat.getColor(thisSmsDeviceRow.getContext(), R.color.xGrey);
            textTint = ContextCompat.getColor(thisSmsDeviceRow.getContext(), R.color.xGrey);
            dropdownTint = ContextCompat.getColor(thisSmsDeviceRow.getContext(), R.color.xGrey);
        } else {
            iconTint = ContextCompat.getColor(thisSmsDeviceRow.getContext(), R.color.xGreyMedium);
            textTint = ContextCompat.getColor(thisSmsDeviceRow.getContext(), R.color.xBlackText);
            dropdownTint = ContextCompat.getColor(thisSmsDeviceRow.getContext(), R.color.xBlack);
        }

        ImageView thisSmsImage = thisSmsDeviceRow.findViewById(R.id.image_sms);
        ((Drawable) thisSmsImage.getDrawable()).setTint(iconTint);

        TextView thisSmsLabel = thisSmsDeviceRow.findViewById(R.id.label_sms);
        thisSmsLabel.setTextColor(textTint);

        View thisSmsUpgrade = thisSmsDeviceRow.findViewById(R.id.sms_upgrade_layout);
        thisSmsUpgrade.setVisibility(premiumEnabled ? View.VISIBLE : View.GONE);

        ImageView thisSmsDropdown = thisSmsDeviceRow.findViewById(R.id.dropdown_sms);
        ((Drawable) thisSmsDropdown.getDrawable()).setTint(dropdownTint);

        // Runs before the click handlers are wired and before the state restore or configuration
        // fetch below.
        getViewModel().initialize();

        rotationGroup = view.findViewById(R.id.shift_rotation);

        pushDeviceInfo.setOnClickListener(v -> showPushInfoDialog());
        // Each click builds a new picker dialog and stores it in the dialog field, where
        // PickerListener looks up the pickers.
        timeButton.setOnClickListener(v -> {
            final View picker = LayoutInflater.from(requireActivity()).inflate(R.layout.timeframe_reminder_selector, null, false);
            final NumberPicker unit = (NumberPicker) picker.findViewById(R.id.numberPicker2);
            final NumberPicker value = (NumberPicker) picker.findViewById(R.id.numberPicker1);

            unit.setWrapSelectorWheel(true);
            value.setWrapSelectorWheel(true);

            initTimePickers(unit, value);

            PickerListener listener = new PickerListener();
            unit.setOnValueChangedListener(listener);
            value.setOnValueChangedListener(listener);

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());

            builder.setView(picker);
            builder.setTitle(R.string.reminder_heading);
            // OK converts the selection to minutes: unit 0 reads minuteOptions[value - 1], unit 1
            // is value * 60, unit 2 is value * 1440. Example: 3 days gives 4320. The button text
            // follows the same form as formatReminderTime, such as "2 Hours".
            builder.setPositiveButton(R.string.ok, (d, id) -> {
                int minutes;
                String blurb;
                if (unit.getValue() == 0) { // minutes are selected
                    blurb = minuteOptions[value.getValue() - 1];
                    minutes = Integer.parseInt(blurb);
                } else {
                    blurb = Integer.toString(value.getValue());
                    if (unit.getValue() == 1) { // hours are selected
                        minutes = value.getValue() * 60;
                    } else { // days are selected
                        minutes = (value.getValue() * 24) * 60;
                    }
                }
                getViewModel().timeoutSeconds = minutes;
                String buttonText;
                if (value.getValue() == 1) {
                    buttonText = blurb + " " + singularUnits[unit.getValue()];
                } else {
                    buttonText = blurb + " " + pluralUnits[unit.getValue()];
                }
                timeButton.setText(buttonText);
                d.dismiss();
            });
            builder.setNegativeButton(R.string.cancel, (d, which) -> d.dismiss());
            dialog = builder.create();
            dialog.show();
        });

        saveButton.setOnClickListener(v -> {
            // Warn when reminders are on without push and no email device is selected
            boolean shouldDisplayNoDeviceSelectedModal = (!getViewModel().hasEnabledEmailDevice() &&
                (reminderSwitch.isChecked() && !pushSwitch.isChecked()));
            if (shouldDisplayNoDeviceSelectedModal) {
                showNoDeviceDialog();
            } else {
                // The configuration is fetched again first, and SaveAfterFetchCallback merges the
                // edits into the fresh copy and posts it.
                getViewModel().fetchConfigurations(new SaveAfterFetchCallback(this));
            }
        });

        // Leaves through back navigation, so unsaved edits are dropped.
        cancelButton.setOnClickListener(v -> requireActivity().onBackPressed());

        final View thisEmailDeviceRow = emailDeviceRow;
        final DeviceType deviceType = DeviceType.EMAIL;

        // deviceType is fixed to EMAIL, so this row only opens or closes the email list.
        thisEmailDeviceRow.setOnClickListener(v -> {
            if (deviceType == DeviceType.EMAIL) {
                toggleVisibility(emailDevicesList);
            } else if (deviceType == DeviceType.TEXT_PHONE) {
                toggleVisibility(smsDevicesList);
            }
        });

        // Without premiumEnabled the SMS row opens or closes the SMS list; with it, the row shows
        // the upgrade snackbar.
        if (!premiumEnabled) {
            final View smsDeviceRow = thisSmsDeviceRow;
            final DeviceType smsDeviceType = DeviceType.TEXT_PHONE;

            smsDeviceRow.setOnClickListener(v -> {
                if (smsDeviceType == DeviceType.EMAIL) {
                    toggleVisibility(emailDevicesList);
                } else if (smsDeviceType == DeviceType.TEXT_PHONE) {
                    toggleVisibility(smsDevicesList);
                }
            });
        } else {
            smsDeviceRow.setOnClickListener(v -> ((XActivity) requireActivity()).showUpgradeSnackbar());
        }

        // Maps the radio ids to the strings that restoreUiState, hasChanges and saveConfiguration
        // use; an unknown id leaves rotationPosition as it was.
        rotationGroup.setOnCheckedChangeListener((RadioGroup radioGroup, int i) -> {
            switch (i) {
                case R.id.all:
                    rotationPosition = "ALL";
                    break;
                case R.id.primary:
                    rotationPosition = "PRIMARY";
                    break;
                case R.id.primary_secondary:
                    rotationPosition = "PRIMARY_OR_SECONDARY";
                    break;
                default:
                    break;
            }

            showEmptyState();
        });

        // Force stop keyboard input on load
        view.post(() -> {
            // Posted so it runs after the view is laid out; the host activity must be an
            // OnCallReminderActivity for this cast.
            OnCallReminderActivity ocrActivity = (OnCallReminderActivity) requireActivity();
            if (ocrActivity != null) {
                ocrActivity.hideKeyboard();
            }
        });

        // Read before the branch below, so restoreUiState sees the current notification
        // permission.
        refreshNotificationStatus();

        // Restore the saved state, or fetch the configuration when none was saved
        if (savedInstanceState != null && getViewModel().configurations != null) {
            // Derived view model state is rebuilt from the restored configuration; the switches
            // come from the saved modified states through clearForm, not from restoreUiState.
            getViewModel().currentDevice = getViewModel().findCurrentDevice();
            getViewModel().deviceConfigs = new ArrayList<>(getViewModel().configurations.getOnCallReminderDeviceConfig());
            getViewModel().splitDeviceIds();
            getViewModel().getView().refreshDeviceList();
            getViewModel().getView().clearForm();
            getViewModel().getView().showEmptyState();
        } else {
            getViewModel().fetchConfigurations(new ConfigurationFetchCallback() {
                @Override
                public void onConfigurationFetched() {
                    // loadConfiguration and restoreUiState must run in this order, because
                    // restoreUiState attaches the switch listeners only after both have set the
                    // switches.
                    loadConfiguration(OnCallReminderFragment.this);
                    refreshDeviceList();
                    restoreUiState(OnCallReminderFragment.this);
                    showEmptyState();
                }

                @Override
                public void onConfigurationFailed() {
                    // Leave the screen when the configuration can't be loaded
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * Success or failure of a configuration fetch; the first load and the save path each supply
     * their own handler.
     */
    interface ConfigurationFetchCallback {
        void onConfigurationFetched();

        void onConfigurationFailed();
    }

}
