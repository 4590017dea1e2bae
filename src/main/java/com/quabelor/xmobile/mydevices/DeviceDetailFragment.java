/*
 * Shows one device's settings, or the form for a new device, lets the user edit them, and posts
 * the edits to the server. An existing device is fetched by id, or kept in memory when the
 * fragment is retained. initViews then fills the form for the device type, applies any external
 * field locks, and builds the timeframe pills. The same `device` field stays as the baseline that
 * hasUnsavedChanges and the change checks compare against, and these drive the Save button.
 * Service providers load once per fragment, and for email devices the allowed domain names load
 * after them. Save first validates through the view model or the email rules, then saveDevice
 * posts a sparse copy holding only changed fields and pops the back stack on success.
 */
package com.quabelor.xmobile.mydevices;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.Lists;
import com.google.common.collect.FluentIterable;
import com.google.i18n.phonenumbers.NumberParseException;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XActivity;
import com.quabelor.xmobile.XFragment;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.XNavDrawerActivity;
import com.quabelor.xmobile.authentication.XmAccountManagerHelper;
import com.quabelor.xmobile.component.phone.PhoneEntryViewModel;
import com.quabelor.xmobile.databinding.DeviceDetailFragmentBinding;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.DeviceName;
import com.quabelor.xmobile.model.DeviceNameWrapper;
import com.quabelor.xmobile.model.ServiceProvider;
import com.quabelor.xmobile.model.ServiceProvidersWrapper;
import com.quabelor.xmobile.model.XRestError;
import com.quabelor.xmobile.model.XmProvider;
import com.quabelor.xmobile.model.devices.DeviceStatus;
import com.quabelor.xmobile.model.devices.DeviceType;
import com.quabelor.xmobile.model.devices.XOwner;
import com.quabelor.xmobile.model.devices.xmdevices.EmailXMDevice;
import com.quabelor.xmobile.model.devices.xmdevices.FaxXMDevice;
import com.quabelor.xmobile.model.devices.xmdevices.GenericXMDevice;
import com.quabelor.xmobile.model.devices.xmdevices.NumericPagerXMDevice;
import com.quabelor.xmobile.model.devices.xmdevices.TextPagerXMDevice;
import com.quabelor.xmobile.model.devices.xmdevices.TextPhoneXMDevice;
import com.quabelor.xmobile.model.devices.xmdevices.TimeFrame;
import com.quabelor.xmobile.model.devices.xmdevices.TimeFrameWrapper;
import com.quabelor.xmobile.model.devices.xmdevices.VoiceIvrXMDevice;
import com.quabelor.xmobile.model.devices.xmdevices.VoiceXMDevice;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.ResourcesExtensionsKt;
import com.quabelor.xmobile.ui.resource.DeviceNamesResource;
import com.quabelor.xmobile.ui.resource.DevicesResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.ui.resource.ServiceProvidersResource;
import com.quabelor.xmobile.utils.MiscUtil;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.RetrofitUtils;
import com.quabelor.xmobile.utils.retrofit.XmCallback;
import com.quabelor.xmobile.widget.RowLayout;

import cz.kinst.jakub.viewmodelbinding.ViewModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.parceler.Parcels;

import retrofit2.Response;

/**
 * Provides a detail screen for a user's device, where it can be activated, deactivated or
 * edited. Also provides a screen for adding new devices. It has the following layout:
 *
 * <ul> <li>Device name spinner </li> <li>Device details edit text </li> <li>Active status
 * switch</li> <li>Priority status spinner</li> <li>USP spinner</li> </ul>
 */
public class DeviceDetailFragment extends XFragment
        implements View.OnClickListener, TextView.OnEditorActionListener,
        PhoneEntryViewModel.View, DeviceDetailViewModel.View {

    // Thresholds to save on the server
    private static final List<String> priorityThresholds = Collections.unmodifiableList(Arrays
            .asList("HIGH", "MEDIUM", "LOW"));

    /**
     * Log tag passed to every XLog call in this class.
     */
    private static final String TAG = "DeviceDetailFragment";
    /**
     * The same key is used for the arguments bundle and for onSaveInstanceState, so onViewCreated
     * can read the device from either source with one key.
     */
    private static final String KEY_DEVICE_EXTRA = "com.quabelor.xmobile.DeviceDetailFragment.KEY_DEVICE_EXTRA";
    private static final String KEY_DEVICE_NAMES_EXTRA = "com.quabelor.xmobile.DeviceDetailFragment.KEY_DEVICE_NAMES_EXTRA";
    /**
     * Request code for the GET_ACCOUNTS permission request made from the email selector.
     * onRequestPermissionsResult opens the email picker only when the result carries this code.
     */
    private static final int REQUEST_AUTH = 13;
    // Device names with their allowed email domains
    final List<DeviceName> deviceNameList = new ArrayList<>();
    /**
     * Allowed email domains for the currently selected device name, refilled by updateDomains. An
     * empty list means isEmailValid accepts any domain after the '@'.
     */
    private final List<String> domains = new ArrayList<>();
    /**
     * Providers returned by loadServiceProviders, in server order. Spinner positions are used
     * directly as indexes into this list, so the adapter entries must be built in the same order,
     * as setupProviderSpinner does.
     */
    private final List<ServiceProvider> providers = new ArrayList<>();
    /**
     * Working copy of the timeframes the user edits on screen. It starts from the device's wrapper
     * data or a single default frame. areTimeFramesChanged compares it with the device's frames,
     * and saveDevice posts it whole.
     */
    final List<TimeFrame> timeFrames = new ArrayList<>();
    /**
     * Device name picked from the popup, or the first entry of deviceNames when nothing was picked
     * yet. hasUnsavedChanges and saveDevice compare it with device.getName() to detect a rename.
     */
    String selectedDeviceName;
    /**
     * The device as loaded from the arguments, saved state or the server. Edits on screen never
     * write back into it, so it stays the baseline for every change check until a save succeeds
     * and the screen closes.
     */
    XMDevice device;
    /**
     * Source of the current account, which goes into every Retrofit client created here and into
     * the logged-out dialogs.
     */
    XSharedPreferencesManager prefsManager;
    /**
     * True once initViews has set up the device's views (a new device's with its defaults).
     */
    boolean initialized;
    /**
     * Copied from the current account in onViewCreated, and false when there is no account. When
     * true, the locked fields of externally owned devices stay editable.
     */
    private boolean overrideExternalLock;
    /**
     * Set only after a successful provider response, so a failed or dropped response lets the next
     * loadServiceProviders call try again.
     */
    private boolean providersLoaded;

    // Network objects
    private RetrofitFactory retrofitFactory;
    // Used to get a list of user email addresses from the device.
    private XmAccountManagerHelper accountHelper;
    /**
     * Recreated in every onResume and disposed in onPause. A save validation still pending when
     * the screen pauses is therefore dropped and never reaches saveDevice.
     */
    private CompositeDisposable disposables;

    // UI widgets
    private TextView deviceNameView;
    /**
     * Created only when there are at least two device names. onClick checks it for null before
     * showing it.
     */
    private PopupMenu deviceNamePopup;
    private EditText detailsEditText;
    private LinearLayout detailsLayout;
    private SwitchMaterial activeSwitch, defaultDeviceSwitch;
    private TextInputLayout priorityLayout;
    private AutoCompleteTextView priorityTextView;
    private Spinner uspSpinner;
    private TextView optionsButton;
    private View optionsLayout;
    /**
     * Localized priority labels in the same order as priorityThresholds, so a label's index equals
     * its threshold's index. saveDevice and hasUnsavedChanges rely on this when they map the shown
     * text back to a threshold.
     */
    private String[] priorityLabels;
    /**
     * Built on the first tap of the default-device info and reused afterwards. onPause dismisses
     * it because the fragment instance outlives its window.
     */
    private AlertDialog defaultDeviceDialog;
    /**
     * Names offered in the device name popup, taken from the arguments or the saved state. For an
     * existing device the first entry is its current name, placed there by createForDevice.
     */
    private List<String> deviceNames;
    /**
     * An "HH:mm" formatter in the person's timezone, set up in initViews. It formats the default
     * frame's start time and supplies the timezone id for new frames.
     */
    private SimpleDateFormat timeFormat;
    /**
     * String resource chosen by isEmailValid just before it returns false. showEmailError displays
     * whatever is stored here, so show the error only after a failing isEmailValid call has set
     * it.
     */
    private int errorMessageId;

    /**
     * Builds a device of the given type through XMDevice's companion factory and hands it to
     * createForDevice with the same name list.
     */
    public static DeviceDetailFragment createForType(final DeviceType type, final List<String> deviceNames) {
        return createForDevice(XMDevice.Companion.newInstance(type), deviceNames);
    }

    /**
     * Packs the device and its name choices into the fragment arguments, which onViewCreated reads
     * when no retained or saved device exists.
     */
    public static DeviceDetailFragment createForDevice(final XMDevice device, final List<String> deviceNames) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        Bundle bundle = new Bundle();

        // When the device has an id, its current name is inserted at the front of the caller's
        // list, which changes that list, so setupDeviceNameMenu preselects it. For example, a
        // device named "Pager" with names ["A", "B"] gives ["Pager", "A", "B"].
        if (!TextUtils.isEmpty(device.getId())) {
            deviceNames.add(0, device.getName());
        }
        bundle.putParcelable(KEY_DEVICE_EXTRA, device);
        bundle.putStringArrayList(KEY_DEVICE_NAMES_EXTRA, new ArrayList<>(deviceNames));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the timeframe editor for a frame, or for a new frame when given null. The new frame
     * carries only the person's timezone. When the editor closes, onResume redraws the pills,
     * because initialized is already true by then.
     */
    private void editTimeFrame(@Nullable TimeFrame timeFrame) {

        if (timeFrame == null) {
            timeFrame = new TimeFrame();
            timeFrame.setTimezone(timeFormat.getTimeZone().getID());
        }

        final TimeFrame finalFrame = timeFrame;
        // Filters by identity, not equals, so only the frame being edited is excluded from the
        // list passed to the editor as the other frames.
        final ArrayList<TimeFrame> otherFrames = Lists.newArrayList(FluentIterable.from(timeFrames)
                .filter(input -> input != finalFrame));

        final DeviceTimeframeFragment fragment = new DeviceTimeframeFragment();
        final Bundle bundle = new Bundle();
        // The frame and the other frames travel as Parceler-wrapped arguments under these two
        // literal keys.
        bundle.putParcelable("com.quabelor.xmobile.widget.EditTimeframeFragment.KEY_TIMEFRAME_EXTRA",
                Parcels.wrap(timeFrame));
        bundle.putParcelable("com.quabelor.xmobile.widget.EditTimeframeFragment.KEY_TIMEFRAME_OTHERS",
                Parcels.wrap(otherFrames));
        fragment.setArguments(bundle);
        // When the editor saves, the old frame is located with indexOf, which uses equals. If it
        // is found, the new frame takes its slot. Otherwise, as for a frame created from null, the
        // new frame is appended. Editing the second of three frames therefore keeps the order,
        // which matters because areTimeFramesChanged compares frames position by position.
        fragment.setOnTimeframeSavedListener((newTimeframe, oldTimeframe) -> {
            int index = timeFrames.indexOf(oldTimeframe);
            // Replace the edited timeframe in place, or append a new one.
            if (index != -1) {
                timeFrames.remove(index);
                timeFrames.add(index, newTimeframe);
            } else {
                timeFrames.add(newTimeframe);
            }
        });
        ((DeviceDetailViewModel) getViewModel()).savePendingPhone();

        // Replaces the main content and pushes this step onto the back stack, so Back or the
        // editor's own pop returns to this fragment, keeping its retained fields.
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_content_frame, fragment, DeviceTimeframeFragment.class.getSimpleName());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Phone-like types ask the phone entry model whether the number changed. All other types
     * compare the raw, untrimmed edit text with the device details, or with "" for a new device.
     * Typing only a trailing space therefore counts as a change, even though saveDevice trims
     * email and generic values.
     */
    private boolean hasDetailsChanged() {

        switch (device.getDeviceType()) {

            case TEXT_PHONE:
            case VOICE:
            case VOICE_IVR:
            case FAX:
                return (((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel()
                        .isPhoneNumberChanged());

            default: {
                String deviceDetails = !isNewDevice() ? device.getDeviceDetails() : "";
                return !TextUtils.equals(detailsEditText.getText().toString(), deviceDetails);
            }
        }
    }

    private boolean isEmailValid() {

        String emailAddress = detailsEditText.getText().toString().trim();
        if (TextUtils.isEmpty(emailAddress)) {
            return true;
        }

        // Check the format of the email address.
        String domain;
        int atIndex = emailAddress.lastIndexOf('@');
        if (atIndex == -1) {
            domain = "";
        } else {
            domain = emailAddress.substring(atIndex + 1);
        }

        if (TextUtils.isEmpty(domain)) {
            errorMessageId = R.string.invalid_email_address;
            return false;
        }

        // No list of allowed domain names? Any domain is accepted.
        if (domains.isEmpty()) {
            return true;
        } else if (!domains.contains(domain)) {
            errorMessageId = R.string.unsupported_domain_name;
            return false;
        }

        return true;
    }

    /**
     * Only a null id marks a new device. This decides whether the baseline is the defaults or the
     * loaded device, in every change check and in saveDevice.
     */
    final boolean isNewDevice() {
        return device.getId() == null;
    }

    /**
     * With zero providers or one provider there is nothing to choose. The spinner stays hidden,
     * and saveDevice never sends a provider.
     */
    private boolean hasProviderChoices() {
        return providers.size() > 1;
    }

    /**
     * Compares the spinner position with the position of the device's provider. For a new device
     * the baseline is 0. When the device's provider is not in the list, selectedProviderIndex
     * returns -1, so any spinner position counts as a change.
     */
    private boolean isProviderChanged() {
        if (!hasProviderChoices()) return false;

        int currentProviderIdx = uspSpinner.getSelectedItemPosition();
        final int providerIdx = selectedProviderIndex();

        return currentProviderIdx != providerIdx;
    }

    /**
     * A null frame list on the device is treated as empty. Arrays.equals needs equal lengths and
     * each pair equal at the same index. The same two frames in swapped order therefore count as
     * changed, and so does deleting one of two.
     */
    private boolean areTimeFramesChanged() {

        List<TimeFrame> existingTimeFrames = device.getTimeframesWrapper().getData();
        if (existingTimeFrames == null) {
            existingTimeFrames = new ArrayList<>();
        }

        TimeFrame[] existingFrameArray = new TimeFrame[existingTimeFrames.size()];
        TimeFrame[] newFrameArray = new TimeFrame[timeFrames.size()];

        return !Arrays.equals(existingTimeFrames.toArray(existingFrameArray),
                timeFrames.toArray(newFrameArray));
    }

    /**
     * Enabled when there is something to save, or always for a new device, and, for email devices,
     * only when the address passes isEmailValid. This only recomputes the error resource and never
     * shows it. The text watcher, the switches, the priority list, the provider spinner, the name
     * popup, onResume and onFieldsChanged all call it.
     */
    final void updateSaveButton() {
        final View saveButton = getView().findViewById(R.id.button_save);

        boolean isEmailValid = true;
        if (device.getDeviceType() == DeviceType.EMAIL && !isEmailValid()) {
            isEmailValid = false;
        }

        boolean enabled = (hasUnsavedChanges() || isNewDevice()) && isEmailValid;
        saveButton.setEnabled(enabled);
    }

    /**
     * Copies the allowed email domains of the given device name.
     */
    final void updateDomains(String deviceName) {
        // A null name leaves the current domains in place.
        if (deviceName == null) {
            return;
        }

        // The loop does not stop at the first match, so if several entries share a name, the last
        // one's domains win. If no entry matches, the previous domain list stays as it was.
        for (DeviceName name : deviceNameList) {
            if (TextUtils.equals(name.getName(), deviceName)) {
                domains.clear();
                domains.addAll(name.getDomains());
            }
        }
        // Rechecks the current address against the new domain list at once, so switching names can
        // show or clear the error without touching the text.
        showEmailError(!isEmailValid());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The application object supplies the shared preferences, the Retrofit factory and the
        // account helper that the rest of the class uses.
        Activity activity = requireActivity();
        QuabeLorApplication application = (QuabeLorApplication) activity.getApplication();
        // Assigned before the view model setup and super.onCreate. onViewModelCreated reads
        // retrofitFactory and prefsManager.
        prefsManager = application.getSharedPreferencesManager();
        retrofitFactory = application.getRetrofitFactory();
        accountHelper = application.getAccountManagerHelper();

        setupViewModel(R.layout.device_detail_fragment, DeviceDetailViewModel.class);
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes. onViewCreated then
        // finds device already set and initialized true, and rebuilds the form from memory instead
        // of fetching the device again.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds no menu items. It only swaps the drawer indicator for the Up arrow while this
        // screen is shown.
        XNavDrawerActivity activity = (XNavDrawerActivity) requireActivity();
        activity.setDrawerIndicatorEnabled(false);
        activity.getSupportActionBar().setDisplayOptions(10);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Runs both from initViews and after the providers arrive, because either can finish last.
     * With one provider or none the whole row is hidden, and nothing below runs.
     */
    private void setupProviderSpinner() {
        final View uspSpinnerLayout = getView().findViewById(R.id.usp_spinner_layout);

        if (!hasProviderChoices()) {
            uspSpinnerLayout.setVisibility(View.GONE);
            return;
        } else {
            uspSpinnerLayout.setVisibility(View.VISIBLE);
            uspSpinnerLayout.setOnClickListener(this);
        }

        // Fills the adapter with provider names in list order, so spinner position i always means
        // providers.get(i).
        int numberOfProviders = providers.size();
        String[] entries = new String[numberOfProviders];
        for (int i = 0; i < numberOfProviders; i++) {
            entries[i] = providers.get(i).getName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.exposed_dropdown_menu_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        uspSpinner.setAdapter(adapter);
        // Here is where we select the item that is on the device.
        uspSpinner.setSelection(selectedProviderIndex());
        // Any selection change re-evaluates Save, because isProviderChanged compares this position
        // against the baseline.
        uspSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateSaveButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView exampleView, int actionId,
                                  KeyEvent event) {
        // Done hides the keyboard. Returning false leaves the event unconsumed, so the normal IME
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh container each resume, because the one from the previous pause has been disposed
        // and cannot accept new work.
        disposables = new CompositeDisposable();
        hideKeyboard();

        // Before initViews has run, the views and timeFrames are not ready yet. After returning
        // from the timeframe editor, this redraws the pills with the edited list.
        if (initialized) {
            refreshTimeFrames();
            updateSaveButton();
        }
    }

    /**
     * Hiding the keyboard on pause also moves focus to the dummy view.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
        // This fragment is retained, so dismiss the default device dialog when it's not
        // in view to avoid leaking its window.
        if (defaultDeviceDialog != null && defaultDeviceDialog.isShowing()) {
            defaultDeviceDialog.dismiss();
        }
        disposables.dispose();
    }

    /**
     * Creates the view for the fragment. This method lists the options and fields that are
     * available to the user. The number and type of options available depends on the selected
     * device type.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Binds the phone entry view model into the layout, so the phone fields reflect its
        // enabled and visible flags from here on.
        super.onViewCreated(view, savedInstanceState);
        ((DeviceDetailFragmentBinding) getBinding()).setViewModel(((DeviceDetailViewModel) getViewModel())
                .getPhoneEntryViewModel());

        setHasOptionsMenu(true);

        Account account = prefsManager.getCurrentAccount();
        overrideExternalLock = (account != null) ? account.isAbilityOverrideExternalDataLock() : false;
        ((QuabeLorApplication) requireActivity().getApplication()).trackEvent("XmViewDeviceSettings");

        // Resolution order for the device: the retained field first, then the saved state, then
        // the fragment arguments.
        if (savedInstanceState != null && device == null) {
            device = savedInstanceState.getParcelable(KEY_DEVICE_EXTRA);
            deviceNames = savedInstanceState.getStringArrayList(KEY_DEVICE_NAMES_EXTRA);
        } else if (device == null) {
            device = getArguments().getParcelable(KEY_DEVICE_EXTRA);
            deviceNames = getArguments().getStringArrayList(KEY_DEVICE_NAMES_EXTRA);
        }

        // No fetch is needed for a new device, or when the retained fragment already holds an
        // initialized device. Otherwise the device is fetched by id with a progress spinner, and
        // initViews runs only after a successful response replaces `device`.
        if (initialized || isNewDevice()) {
            loadServiceProviders(true);
            initViews();

        } else {
            String deviceId = device.getId();
            SpinnerUtil.show(requireActivity());
            Account currentAccount = prefsManager.getCurrentAccount();
            DevicesResource retrofit = retrofitFactory.createRetrofit(getContext(), currentAccount, ResourcePath
                    .MOBILE_API_VER_01, DevicesResource.class);
            retrofit.getDevice(deviceId)
                    .enqueue(new XmCallback<XMDevice>() {
                        @Override
                        public void onFailure(Throwable t) {
                            // Failures arriving while the fragment is not resumed are dropped, so
                            // nothing touches a view that is gone.
                            if (!isResumed()) return;
                            SpinnerUtil.hide(requireActivity());
                            XLog.exception(TAG, "Get device onFailure", t);
                            Toast.makeText(requireActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Response<XMDevice> response) {
                            if (getView() == null) return;
                            // Providers start loading even when the device request failed. The
                            // false argument avoids showing a second progress spinner while the
                            // device spinner is up.
                            loadServiceProviders(false);

                            // On a non-success response the server's message is shown and the
                            // hosting activity is finished, closing the whole screen rather than
                            // only this fragment.
                            if (response.isSuccessful()) {
                                SpinnerUtil.hide(requireActivity());
                                device = response.body();
                                initViews();
                            } else {
                                Activity activity = requireActivity();
                                if (activity != null) {
                                    XRestError error = RetrofitUtils.parseRestError(response);
                                    Toast.makeText(requireActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                    activity.finish();
                                }
                            }
                        }

                        @Override
                        public void onResponseUnauthorized(Response<XMDevice> response) {
                            // Unauthorized responses while paused are ignored. Otherwise providers
                            // still load and the logged-out dialog is shown for the current
                            // account.
                            if (!isResumed()) return;
                            loadServiceProviders(false);
                            LoggedOutDialog loggedOutDialog = new LoggedOutDialog();
                            loggedOutDialog.show(prefsManager.getCurrentAccount(), requireActivity());
                        }
                    });
        }

        ((XActivity) requireActivity()).getSupportActionBar()
                .setTitle(isNewDevice() ? getString(R.string.add_device) : getString(R.string.device_setting_title, device.getName()));
    }

    /**
     * Looks up every view again on each call, because the retained fragment may be given a new
     * view hierarchy. It then takes one of three paths: an existing device, a new device whose
     * form was already set up before a view recreation, or a fresh new device given default
     * values.
     */
    final void initViews() {

        deviceNameView = (TextView) getView().findViewById(R.id.device_name);
        detailsEditText = (EditText) getView().findViewById(R.id.device_details);
        detailsLayout = (LinearLayout) getView().findViewById(R.id.device_details_layout);
        activeSwitch = (SwitchMaterial) getView().findViewById(R.id.active_status_switch);
        defaultDeviceSwitch = (SwitchMaterial) getView().findViewById(R.id.default_device_checkbox);
        priorityLayout = (TextInputLayout) getView().findViewById(R.id.priority_status_spinner);
        priorityTextView = (AutoCompleteTextView) getView().findViewById(R.id.priority_status_spinner_textview);
        uspSpinner = (Spinner) getView().findViewById(R.id.usp_spinner);
        optionsButton = (TextView) getView().findViewById(R.id.options_dropdown_button);
        optionsLayout = getView().findViewById(R.id.options_layout);
        View addTimeframeButton = getView().findViewById(R.id.add_timeframes_button);
        View defaultDeviceInfo = getView().findViewById(R.id.default_device_info);
        View prioritySpinnerLayout = getView().findViewById(R.id.priority_status_spinner_layout);
        View cancelButton = getView().findViewById(R.id.button_cancel);
        View saveButton = getView().findViewById(R.id.button_save);
        final View emailValidationInfo = getView().findViewById(R.id.email_validation_info);

        optionsLayout.setVisibility(View.VISIBLE);
        optionsButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        prioritySpinnerLayout.setOnClickListener(this);
        addTimeframeButton.setOnClickListener(this);
        defaultDeviceInfo.setOnClickListener(this);
        // The domain info button applies only to email devices and stays hidden for every other
        // type.
        if (device.getDeviceType() == DeviceType.EMAIL) {
            emailValidationInfo.setOnClickListener(this);
            emailValidationInfo.setVisibility(View.VISIBLE);
        }

        // Hides the keyboard on the first touch of the background. The touch is not consumed, so
        // buttons underneath still receive it.
        View.OnTouchListener touchListener = (v, event) -> {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboard();
            }
            // Not consuming the event means the touch will be received by the element
            // underneath. So if we have a button, it will still be clickable.
            return false;
        };

        // Set on both the root and the scroll view, because the scroll view receives touches over
        // its own area before the root does.
        getView().setOnTouchListener(touchListener);
        getView().findViewById(R.id.scrollView).setOnTouchListener(touchListener);
        detailsEditText.setOnEditorActionListener(this);

        // Built from indexes 0 to 2, in priorityThresholds order, so label index and threshold
        // index stay aligned.
        priorityLabels = new String[]{
                priorityLabel(0), priorityLabel(1), priorityLabel(2)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.exposed_dropdown_menu_item, priorityLabels);
        priorityTextView.setAdapter(adapter);

        // Locale.US keeps the "HH:mm" digits ASCII on any device locale. An unknown timezone id
        // makes TimeZone.getTimeZone fall back to GMT.
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String timezone = ((MyDevicesActivity) requireActivity()).getPersonTimezone();
        timeFormat.setTimeZone(TimeZone.getTimeZone(timezone));

        if (!isNewDevice()) {
            // An existing device first shows its type label. setupDeviceNameMenu then overwrites
            // this text when there are names to show.
            deviceNameView.setText(getDeviceTypeLabel(device.getDeviceType()));
            // These items are only present for existing devices.
            activeSwitch.setChecked(device.getStatus().isActive());
            defaultDeviceSwitch.setChecked(device.isDefaultDevice());
            // Maps the device's threshold to its label. For example, "MEDIUM" is at index 1 and
            // yields the medium_priority_threshold label.
            String priorityText = priorityLabel(priorityThresholds.indexOf(device.getPriorityThreshold()));

            priorityTextView.setText(priorityText, false);

            // timeFrames is filled from the device only while it is still empty. Edits kept by the
            // retained fragment therefore survive a view recreation instead of being reset to the
            // device's frames.
            if (device.getTimeframesWrapper().getData() != null && timeFrames.isEmpty()) {
                timeFrames.clear();
                timeFrames.addAll(device.getTimeframesWrapper().getData());
            }

            configureDetailsForType();
            refreshTimeFrames();
            setupDeviceNameMenu();
            configureEmailSelector();

            String[] lockedFields = device.getLocked();
            // Externally owned devices lock some fields unless the user may override the lock.
            boolean disableLocks = device.isExternallyOwned() && !overrideExternalLock;
            // Locks apply only to externally owned devices when the account cannot override them,
            // and only when the server listed at least one locked field.
            if (disableLocks && (lockedFields != null && lockedFields.length != 0)) {

                final float disabledAlpha = 0.5F;
                final View view = getView();
                // Consumes every touch, so the locked edit text never gains focus or a caret. The
                // locked dialog opens on ACTION_UP only, giving one dialog per tap.
                final View.OnTouchListener lockTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            showLockedDialog();
                        }
                        return true;
                    }
                };

                // Maps each locked field name to its widgets and leaves unknown names alone. Every
                // branch shows a lock icon that routes through onClick to showLockedDialog.
                for (String item : lockedFields) {
                    if (item.equals("status")) {
                        // setClickable(false) blocks toggling, and the lower alpha marks the
                        // switch as disabled. The label becomes clickable so tapping the row
                        // explains the lock.
                        activeSwitch.setClickable(false);
                        activeSwitch.setAlpha(disabledAlpha);
                        View lock = view.findViewById(R.id.lock_active);
                        lock.setVisibility(View.VISIBLE);
                        lock.setOnClickListener(this);
                        view.findViewById(R.id.label_active).setOnClickListener(this);

                    } else if (item.equals("priorityThreshold")) {
                        // The layout itself becomes the click target. Its id,
                        // priority_status_spinner, is one of the locked cases in onClick.
                        priorityLayout.setEnabled(false);
                        View lock = view.findViewById(R.id.lock_priority);
                        lock.setVisibility(View.VISIBLE);
                        lock.setOnClickListener(this);
                        view.findViewById(R.id.priority_status_spinner).setOnClickListener(this);

                    } else if (item.equals("provider")) {
                        uspSpinner.setEnabled(false);
                        View lock = view.findViewById(R.id.lock_usp);
                        lock.setVisibility(View.VISIBLE);
                        lock.setOnClickListener(this);
                        view.findViewById(R.id.label_usp).setOnClickListener(this);

                    } else if (item.equals("defaultDevice")) {
                        defaultDeviceSwitch.setClickable(false);
                        defaultDeviceSwitch.setAlpha(disabledAlpha);
                        View lock = view.findViewById(R.id.lock_failsafe);
                        lock.setVisibility(View.VISIBLE);
                        lock.setOnClickListener(this);
                        view.findViewById(R.id.label_failsafe).setOnClickListener(this);
                    } else if (item.equals("emailAddress") || item.equals("pin")) {
                        detailsEditText.setAlpha(disabledAlpha);
                        detailsEditText.setOnTouchListener(lockTouchListener);
                        View lock = view.findViewById(R.id.lock_device_details);
                        lock.setVisibility(View.VISIBLE);
                        lock.setOnClickListener(this);
                    } else if (item.equals("phoneNumber") || item.equals("country")) {
                        // Only the lock icon is added here. configureEmailSelector also returns
                        // early for a locked phone, so the country selector is never enabled.
                        View lock = view.findViewById(R.id.lock_phone);
                        lock.setVisibility(View.VISIBLE);
                        lock.setOnClickListener(this);
                    }
                }
            }
            // Runs after the locks so the provider spinner is set up with its final enabled state.
            // Setting initialized lets hasUnsavedChanges and onResume start working.
            setupProviderSpinner();
            initialized = true;

        } else if (initialized) {
            // A new device whose view was recreated keeps its retained name choice, frames and
            // provider list. Only the widgets are wired again, and onResume redraws the pills.
            setupDeviceNameMenu();
            configureDetailsForType();
            configureEmailSelector();
            setupProviderSpinner();
            setEmailFocusListener();

        } else {
            // A fresh new device can be saved at once, since the defaults below already form a
            // complete device.
            getView().findViewById(R.id.button_save).setEnabled(true);
            setupDeviceNameMenu();
            configureDetailsForType();

            // Add the default timeframe to the new device
            TimeFrame timeFrame = new TimeFrame();
            timeFrame.setName("24x7");
            timeFrame.setDurationInMinutes(1440);

            // Builds today's midnight in the person's timezone, so formatting it with the same
            // zone gives "00:00".
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(timeFormat.getTimeZone());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date midnight = calendar.getTime();

            timeFrame.setStartTime(timeFormat.format(midnight));
            timeFrame.setTimezone(timeFormat.getTimeZone().getID());
            timeFrame.setDays(new String[]{Days.MONDAY.getValue(), Days.TUESDAY.getValue(), Days
                    .WEDNESDAY.getValue(), Days.THURSDAY.getValue(), Days.FRIDAY.getValue(), Days
                            .SATURDAY.getValue(),
                    Days.SUNDAY.getValue()});
            timeFrames.add(timeFrame);

            // The device's wrapper holds the same frame object that timeFrames holds.
            // areTimeFramesChanged therefore starts out comparing [frame] with [frame] and reports
            // no change.
            TimeFrameWrapper frameWrapper = new TimeFrameWrapper();
            frameWrapper.setData(Arrays.asList(timeFrame));
            frameWrapper.setTotal(1);
            frameWrapper.setCount(1);

            device.setTimeframes(frameWrapper);
            refreshTimeFrames();
            // LOW priority, the active switch on and the default-device switch off are exactly the
            // defaults that hasUnsavedChanges compares a new device against.
            String priorityText = priorityLabel(priorityThresholds.indexOf("LOW"));
            priorityTextView.setText(priorityText, false);
            activeSwitch.setChecked(true);
            configureEmailSelector();
            setEmailFocusListener();
            initialized = true;
            // The options section starts collapsed for a new device, and the button text and
            // chevron are set to match.
            optionsLayout.setVisibility(View.GONE);
            setOptionsExpanded(false);

            // Focus the text edit and pop up the keyboard. Do it in a Runnable or the keyboard
            // won't show up.
            getView().post(this::showDetailsKeyboard);
        }

        // Enable the Save button if the device details have changed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // The watcher is attached only after all the setText calls above, so filling the form does
        // not itself call updateSaveButton.
        detailsEditText.addTextChangedListener(textWatcher);
        // One listener serves both switches, since either one only needs Save re-evaluated.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> updateSaveButton();
        activeSwitch.setOnCheckedChangeListener(checkedChangeListener);
        defaultDeviceSwitch.setOnCheckedChangeListener(checkedChangeListener);
        // Picking a priority label changes the text that the save and change checks map back to a
        // threshold.
        priorityTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateSaveButton();
            }
        });

        setEmailFocusListener();
    }

    /**
     * @return A localized label for the device type, by the type's ordinal.
     */
    private String getDeviceTypeLabel(DeviceType type) {
        // Works on the enum ordinal, so the labels depend on the declaration order of DeviceType.
        // Inserting or reordering constants shifts which label each type gets. Ordinals not listed
        // fall back to the generic label.
        switch (type.ordinal()) {
            case 0:
            case 1:
            case 3:
                return getString(R.string.device_type_mobile_label);
            case 9:
                return getString(R.string.device_type_numeric_pager_label);
            case 14:
                return getString(R.string.device_type_voice_label);
            case 5:
                return getString(R.string.device_type_email_label);
            case 6:
                return getString(R.string.device_type_fax_label);
            case 11:
                return getString(R.string.device_type_text_phone_label);
            case 12:
                return getString(R.string.device_type_text_pager_label);
            default:
                return getString(R.string.generic_device_description_label);
        }
    }

    /**
     * Only email devices validate on focus loss. hideKeyboard moves focus away, so it triggers
     * this check as well.
     */
    private void setEmailFocusListener() {

        if (device.getDeviceType() != DeviceType.EMAIL) {
            return;
        }

        // Validates when the field loses focus, not on every keystroke, so the error appears once
        // the user leaves the field.
        detailsEditText.setOnFocusChangeListener((view, hasFocus) -> {

            if (!hasFocus) {
                showEmailError(!isEmailValid());
            }
        });
    }

    /**
     * Rebuilds the timeframe pills in the timeframes grid.
     */
    private void refreshTimeFrames() {

        // Removes all pills and inflates one per frame in list order. Each pill's click and delete
        // handlers capture that exact frame object.
        final RowLayout grid = (RowLayout) getView().findViewById(R.id.timeframes_grid);
        grid.removeAllViews();

        for (final TimeFrame timeFrame : timeFrames) {
            final RowLayout timeframesGrid = (RowLayout) getView().findViewById(R.id.timeframes_grid);
            final View timeframe = LayoutInflater.from(requireActivity())
                    .inflate(R.layout.timeframes_pill_view,
                            timeframesGrid, false);
            ((TextView) timeframe.findViewById(R.id.timeframe_text))
                    .setText(timeFrame.getName());
            timeframe.setOnClickListener(view -> {
                editTimeFrame(timeFrame);
            });
            // Deleting removes the first frame equal to the captured one, and removes only this
            // pill's view, without rebuilding the grid.
            timeframe.findViewById(R.id.delete_timeframe_button).setOnClickListener(view -> {
                // If there's only one time frame left, don't allow it to be deleted.
                if (timeFrames.size() == 1) {
                    // The last frame cannot be deleted, so a device always keeps at least one
                    // timeframe on screen.
                    Toast.makeText(requireActivity(), R.string.delete_timeframe_error, Toast.LENGTH_LONG).show();
                    return;
                }
                timeFrames.remove(timeFrame);
                timeframesGrid.removeView(timeframe);
                updateSaveButton();
            });
            grid.addView(timeframe);
        }
    }

    /**
     * Saves the baseline device and the name list under the argument keys. A null name list is
     * simply not stored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_DEVICE_EXTRA, device);
        if (deviceNames != null) {
            outState.putStringArrayList(KEY_DEVICE_NAMES_EXTRA, new ArrayList<>(deviceNames));
        }
    }

    /**
     * Saves the selected device to the server.
     */
    private void saveDevice() {
        // Posts a copy of the same concrete class that holds only the id, the type and the fields
        // that changed. A new device instead gets every field.
        XMDevice saveDevice;
        try {
            // Note: this assumes the concrete device class actually has a no-args constructor. If
            // you get an error here, check anything that inherits from XMDevice and make sure it
            // has an explicitly defined no-args constructor.
            saveDevice = device.getClass().newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            // When the copy cannot be created, the error is logged and the save stops silently. No
            // spinner has been shown yet at this point.
            XLog.error(TAG, MiscUtil.getStackTraceString(e));
            return;
        }

        boolean isNewDevice = isNewDevice();

        // Used to identify the device on the server.
        saveDevice.setId(device.getId());
        saveDevice.setDeviceType(device.getDeviceType());
        // Properties that *must* be set when a new device is created.
        if (isNewDevice) {
            // A new device also needs an owner, built from the activity's person id. The name set
            // here is replaced just below, because a new device always passes the next condition
            // too.
            saveDevice.setName(device.getName());
            String personId = ((MyDevicesActivity) requireActivity()).getPersonId();
            saveDevice.setOwner(new XOwner(personId));
        }
        // A rename is detected through selectedDeviceName but sent from deviceNameView's text.
        // setupDeviceNameMenu and the popup keep these two equal.
        if (isNewDevice || !TextUtils.equals(selectedDeviceName, device.getName())) {
            saveDevice.setName(deviceNameView.getText().toString());
        }

        if (isNewDevice || hasDetailsChanged()) {

            switch (saveDevice.getDeviceType()) {

                // Email and generic values are trimmed, while pager PINs are sent as typed.
                case EMAIL:
                    ((EmailXMDevice) saveDevice).setEmailAddress(detailsEditText.getText()
                            .toString()
                            .trim());
                    break;

                case NUMERIC_PAGER:

                    ((NumericPagerXMDevice) saveDevice).setPin(detailsEditText.getText().toString());
                    break;

                case TEXT_PAGER:
                    ((TextPagerXMDevice) saveDevice).setPin(detailsEditText.getText().toString());
                    break;

                case VOICE:
                case VOICE_IVR:

                    // VOICE and VOICE_IVR share the case but are different classes, so the cast
                    // must follow the actual type. Both take the full number from the phone entry
                    // model.
                    if (device.getDeviceType() == DeviceType.VOICE) {

                        VoiceXMDevice phone = (VoiceXMDevice) saveDevice;
                        phone.setPhoneNumber(((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel()
                                .getFullPhoneNumber());

                    } else {

                        VoiceIvrXMDevice phone = (VoiceIvrXMDevice) saveDevice;
                        phone.setPhoneNumber(((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel()
                                .getFullPhoneNumber());
                    }

                    break;

                // Fax and text phones also send the selected country code, but only when a country
                // is selected. The number is sent either way.
                case FAX: {
                    FaxXMDevice phone = (FaxXMDevice) saveDevice;
                    if (((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel()
                            .getSelectedCountry() != null) {
                        phone.setCountry(((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel()
                                .getSelectedCountry()
                                .getCode());
                    }
                    phone.setPhoneNumber(((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel()
                            .getFullPhoneNumber());
                    break;
                }

                case TEXT_PHONE: {

                    TextPhoneXMDevice phone = (TextPhoneXMDevice) saveDevice;
                    if (((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel()
                            .getSelectedCountry() != null) {
                        phone.setCountry(((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel()
                                .getSelectedCountry()
                                .getCode());
                    }

                    phone.setPhoneNumber(((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel()
                            .getFullPhoneNumber());
                    break;
                }

                case GENERIC:
                    ((GenericXMDevice) saveDevice).setPin(detailsEditText.getText().toString().trim());
                    break;

                default:
            }
        }

        // Status, default flag and priority are each sent only when they differ from the loaded
        // device.
        if (isNewDevice || activeSwitch.isChecked() != device.getStatus().isActive()) {
            saveDevice.setStatus(activeSwitch.isChecked() ? DeviceStatus.ACTIVE : DeviceStatus
                    .INACTIVE);
        }
        if (isNewDevice || defaultDeviceSwitch.isChecked() != device.isDefaultDevice()) {
            saveDevice.setDefaultDevice(defaultDeviceSwitch.isChecked());
        }
        // Maps the shown label back to its threshold by index. For example, the all_events label
        // is at index 2, which sends "LOW".
        int itemNumber = Arrays.asList(priorityLabels).indexOf(priorityTextView.getText().toString());
        if (isNewDevice || itemNumber != priorityThresholds.indexOf(device.getPriorityThreshold())) {
            saveDevice.setPriorityThreshold(priorityThresholds.get(itemNumber));
        }
        // The provider's name is sent as the XmProvider id. This mirrors selectedProviderIndex,
        // which matches provider names against the device's provider id.
        if (hasProviderChoices() && (isNewDevice || isProviderChanged())) {
            int currentProviderIdx = uspSpinner.getSelectedItemPosition();
            String uspId = providers.get(currentProviderIdx).getName();

            XmProvider uspProvider = new XmProvider(uspId);
            saveDevice.setProvider(uspProvider);
        }
        // Frames are sent as the whole list, never as a diff.
        if (isNewDevice || areTimeFramesChanged()) {
            saveDevice.setPostTimeFrames(timeFrames);
        }

        SpinnerUtil.show(requireActivity());

        Account account = prefsManager.getCurrentAccount();
        DevicesResource retrofit = retrofitFactory.createRetrofit(getContext(), account, ResourcePath
                .MOBILE_API_VER_01, DevicesResource.class);
        // On success the screen pops off the back stack. On an error response the server's message
        // is shown and the form stays, so the user can adjust and retry.
        retrofit.postMyDevice(saveDevice)
                .enqueue(new XmCallback<XMDevice>() {
                    @Override
                    public void onFailure(Throwable t) {
                        SpinnerUtil.hide(requireActivity());
                        XLog.exception(TAG, "Update device onResponseFailure", t);
                        Toast.makeText(requireActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Response<XMDevice> response) {
                        SpinnerUtil.hide(requireActivity());

                        if (response.isSuccessful()) {
                            requireActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            XRestError error = RetrofitUtils.parseRestError(response);
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponseUnauthorized(Response<XMDevice> response) {
                        // An expired session hides the spinner and shows the logged-out dialog
                        // instead of an error toast.
                        SpinnerUtil.hide(requireActivity());
                        LoggedOutDialog loggedOutDialog = new LoggedOutDialog();
                        loggedOutDialog.show(prefsManager.getCurrentAccount(), requireActivity());
                    }
                });
    }

    /**
     * Shows or hides the email address validation error.
     *
     * @param showError True if the error text view is visible.
     */
    private void showEmailError(boolean showError) {

        // The error text shows the last message chosen by isEmailValid. The edit text background
        // is tinted with the error color using SRC_ATOP, and clearing the filter restores the
        // normal look.
        TextView errorText = (TextView) getView().findViewById(R.id.error_text);
        if (showError) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(errorMessageId);
            detailsEditText.getBackground()
                    .setColorFilter(ContextCompat.getColor(getContext(), R.color.errorText), PorterDuff.Mode.SRC_ATOP);
        } else {
            // Reset the appearance of the detail edit text.
            errorText.setVisibility(View.GONE);
            detailsEditText.getBackground().setColorFilter(null);
        }
    }

    /**
     * Pops up a selector where you can choose a user email address.
     */
    private void showEmailPicker() {

        // When the current text is not one of the account addresses, indexOf returns -1 and the
        // list opens with nothing checked. Picking an address sets the text, which fires the
        // watcher and so updates Save.
        final List<String> emails = accountHelper.getEmailAddresses();
        final String currentEmail = detailsEditText.getText().toString().trim();
        final int selectedEmail = emails.indexOf(currentEmail);
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireActivity(), 0);

        // With no accounts to offer, an information dialog with a single OK button is shown
        // instead of an empty list.
        if (!emails.isEmpty()) {
            dialogBuilder.setTitle(R.string.select_an_email)
                    .setSingleChoiceItems(emails.toArray(new String[emails.size()]), selectedEmail, (dialog, pos) -> {
                detailsEditText.setText(emails.get(pos));
                dialog.dismiss();
                hideKeyboard();
            }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        } else {
            dialogBuilder.setTitle(getString(R.string.no_email_address_title))
                    .setMessage(getString(R.string.no_email_address_message))
                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        }
        dialogBuilder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from an interrupted request, is ignored.
        if (grantResults.length == 0) {
            return;
        }
        // Denied unless at least one permission was granted.
        boolean deniedPermission = true;
        // Any single grant counts as granted. Only when every result is a denial does the denied
        // dialog appear.
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_GRANTED) {
                deniedPermission = false;
            }
        }
        if (deniedPermission) {
            onPermissionDenied();
        } else {
            if (requestCode == REQUEST_AUTH) {
                showEmailPicker();
            }
        }
    }

    /**
     * Reports no changes until initViews has finished, so Cancel and updateSaveButton see a clean
     * form before that. A new device is compared with its defaults, and an existing device field
     * by field with the loaded device. Only the existing-device branch includes a rename.
     */
    public boolean hasUnsavedChanges() {
        if (!initialized) {
            return false;
        }

        if (isNewDevice()) {
            // For new devices, they're changed if they aren't the same as the
            // defaults.
            int itemNumber = Arrays.asList(priorityLabels).indexOf(priorityTextView.getText().toString());
            return hasDetailsChanged()
                    || areTimeFramesChanged()
                    || !activeSwitch.isChecked()
                    || isProviderChanged()
                    || itemNumber != priorityThresholds.indexOf("LOW")
                    || defaultDeviceSwitch.isChecked();

        } else {
            int itemNumber = Arrays.asList(priorityLabels).indexOf(priorityTextView.getText().toString());
            return hasDetailsChanged()
                    || areTimeFramesChanged()
                    || isProviderChanged()
                    || activeSwitch.isChecked() != device.getStatus().isActive()
                    || itemNumber != priorityThresholds.indexOf(device.getPriorityThreshold())
                    || defaultDeviceSwitch.isChecked() != device.isDefaultDevice()
                    || !TextUtils.equals(selectedDeviceName, device.getName());
        }
    }

    /**
     * Scales the options section vertically, from 0 to 1 when expanding or from 1 to 0 when
     * collapsing, over 100 ms, with the pivot at its top edge so it unfolds downward.
     */
    private void animateOptions(final boolean expand) {
        float sy = expand ? 0 : 1.0f;
        float dy = expand ? 1.0f : 0;

        final ScaleAnimation anim = new ScaleAnimation(
                1f, 1f,
                sy, dy,
                Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );

        anim.setDuration(100);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Expanding makes the view visible before it grows. Collapsing hides it only after
                // it has shrunk, so the animation stays visible the whole time.
                if (expand) {
                    optionsLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!expand) {
                    optionsLayout.setVisibility(View.GONE);
                    setOptionsExpanded(false);
                } else {
                    setOptionsExpanded(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clearing any running animation lets quick repeated taps restart from the new start
        // scale.
        optionsLayout.clearAnimation();
        optionsLayout.startAnimation(anim);
    }

    /**
     * Runs at most once successfully per fragment, because providersLoaded blocks later calls.
     * Providers are requested for the device's type. For email devices the device names are
     * fetched after the provider response arrives, whether it succeeded or not.
     */
    final void loadServiceProviders(final boolean showSpinner) {
        if (providersLoaded) return;
        if (showSpinner) {
            SpinnerUtil.show(requireActivity());
        }
        Account currentAccount = prefsManager.getCurrentAccount();
        ServiceProvidersResource retrofit = retrofitFactory.createRetrofit(getContext(), currentAccount, ResourcePath
                .MOBILE_API_VER_01, ServiceProvidersResource.class);
        retrofit.getServiceProviders(device.getDeviceType())
                .enqueue(new XmCallback<ServiceProvidersWrapper>() {
                    @Override
                    public void onFailure(Throwable t) {
                        if (!isResumed()) return;
                        SpinnerUtil.hide(requireActivity());
                        XLog.exception(TAG, "Get device onFailure", t);
                        Toast.makeText(requireActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Response<ServiceProvidersWrapper> response) {
                        // A response arriving while paused is dropped entirely. providersLoaded
                        // stays false, so the next call fetches again.
                        if (!isResumed()) return;
                        SpinnerUtil.hide(requireActivity());
                        if (device.getDeviceType() == DeviceType.EMAIL) {
                            fetchDeviceNames(DeviceDetailFragment.this);
                        }
                        if (response.isSuccessful()) {
                            ServiceProvidersWrapper wrapper = response.body();
                            providers.clear();
                            providers.addAll(wrapper.getData());
                            setupProviderSpinner();
                            providersLoaded = true;
                        } else {
                            // Show failure
                            getView().findViewById(R.id.usp_spinner_layout).setVisibility(View.GONE);
                            XRestError error = RetrofitUtils.parseRestError(response);
                            Toast.makeText(requireActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponseUnauthorized(Response<ServiceProvidersWrapper>
                                                               response) {
                        if (!isResumed()) return;
                        LoggedOutDialog loggedOutDialog = new LoggedOutDialog();
                        loggedOutDialog.show(prefsManager.getCurrentAccount(), requireActivity());
                    }
                });
    }

    /**
     * Static and given the fragment explicitly. It always asks for the names of the "EMAIL" type.
     * On success it replaces deviceNameList and reapplies the domains of the current selection, so
     * a name picked before the response arrived still gets its domains.
     */
    static void fetchDeviceNames(final DeviceDetailFragment fragment) {
        SpinnerUtil.show(fragment.requireActivity());
        Account currentAccount = fragment.prefsManager.getCurrentAccount();
        DeviceNamesResource retrofit = fragment.retrofitFactory.createRetrofit(fragment.getContext(), currentAccount,
                ResourcePath.MOBILE_API_VER_01, DeviceNamesResource.class);

        retrofit.getDeviceNames("EMAIL")
                .enqueue(new XmCallback<DeviceNameWrapper>() {
                    @Override
                    public void onFailure(Throwable t) {
                        SpinnerUtil.hide(fragment.requireActivity());
                        XLog.exception(TAG, "Get device onFailure", t);
                        Toast.makeText(fragment.requireActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Response<DeviceNameWrapper> response) {
                        SpinnerUtil.hide(fragment.requireActivity());
                        if (response.isSuccessful()) {
                            fragment.deviceNameList.clear();
                            fragment.deviceNameList.addAll(response.body().getDeviceNames());
                            fragment.updateDomains(fragment.selectedDeviceName);
                        } else {
                            XRestError error = RetrofitUtils.parseRestError(response);
                            Toast.makeText(fragment.requireActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponseUnauthorized(Response<DeviceNameWrapper> response) {
                        LoggedOutDialog loggedOutDialog = new LoggedOutDialog();
                        loggedOutDialog.show(fragment.prefsManager.getCurrentAccount(), fragment.requireActivity());
                    }
                });
    }

    /**
     * Changes the options text and chevron direction.
     *
     * @param expanded True if the options are visible, otherwise false.
     */
    private void setOptionsExpanded(boolean expanded) {

        // Picks the text and the up or down chevron together, so the button always matches the
        // section's visibility.
        int resId = expanded ?
                R.string.options_hide :
                R.string.options_view;

        int chevronId = expanded ?
                R.drawable.gray_arrow_up :
                R.drawable.gray_arrow_down;

        optionsButton.setText(getString(resId));
        Drawable icon = getResources().getDrawable(chevronId, getContext().getTheme());
        optionsButton.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    /**
     * @param priorityIndex Priority value from the priority defaults index
     * @return A localized String describing the priority value.
     */
    private String priorityLabel(int priorityIndex) {

        String threshold = priorityThresholds.get(priorityIndex);
        if (threshold.equalsIgnoreCase("HIGH")) {
            return getString(R.string.high_priority_threshold);
        } else if (threshold.equalsIgnoreCase("LOW")) {
            return getString(R.string.all_events);
        } else {
            return getString(R.string.medium_priority_threshold);
        }
    }

    /**
     * Gets the initially selected provider for the selected spinner item.
     *
     * @return The provider's index, or -1 if the device's provider is not in the list.
     */
    private int selectedProviderIndex() {
        // A new device defaults to the first provider. For an existing device, the provider names
        // are matched against the device's provider id. For example, providers [A, B, C] with
        // device provider id "B" give 1.
        int idx = 0;
        final boolean isNewDevice = isNewDevice();
        // Case: New device
        if (isNewDevice) {
            return 0;
        }

        // Case: Existing device; find the index for the selected provider
        final String existingUspName = device.getProvider().getId();
        for (ServiceProvider p : providers) {
            if (TextUtils.equals(p.getName(), existingUspName)) {
                return idx;
            }
            ++idx;
        }
        return -1;
    }

    /**
     * Moving focus to the dummy view takes it away from the edit text, which also fires the email
     * focus check. The keyboard is then hidden through the dummy's window token.
     */
    private void hideKeyboard() {

        View dummy = getView().findViewById(R.id.dummy_view);
        dummy.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dummy.getWindowToken(), 0);
    }

    /**
     * Each device type has a specific set of details. The interface labels these details
     * differently depending on the device type.
     */
    private void configureDetailsForType() {
        // Switches between the plain details field and the phone entry component by type. The
        // extension and phone number are first disabled for all types, so only the phone cases
        // below turn them back on.
        final View phoneDetails = getView().findViewById(R.id.device_details_phone_layout);

        // Only voice devices have an extension.
        ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().setExtensionEnabled(false);
        // Only the phone types below enable the number; the phone entry's binding shows its row while it is enabled.
        ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().setPhoneNumberEnabled(false);

        switch (device.getDeviceType()) {
            case NUMERIC_PAGER: {
                // Phone layout hidden and details show
                detailsLayout.setVisibility(View.VISIBLE);
                detailsEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                phoneDetails.setVisibility(View.GONE);

                if (isNewDevice()) {
                    break;
                }
                // A pager without a PIN shows its device details read-only instead.
                NumericPagerXMDevice pager = (NumericPagerXMDevice) device;
                if (pager.getPin() != null) {
                    detailsEditText.setEnabled(true);
                    detailsEditText.setText(pager.getPin());

                } else {
                    detailsEditText.setEnabled(false);
                    detailsEditText.setText(pager.getDeviceDetails());
                }
                break;
            }

            case TEXT_PAGER:
            case GENERIC:
                // Text pagers and generic devices switch to numeric input, then continue into the
                // shared default handling.
                detailsEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // fall through...

            default: {
                // Phone layout hidden and details show
                detailsEditText.setEnabled(device.getDeviceType() == DeviceType.EMAIL ||
                        device.getDeviceType() == DeviceType.TEXT_PAGER || device.getDeviceType() ==
                        DeviceType.GENERIC);
                detailsEditText.setVisibility(View.VISIBLE);
                phoneDetails.setVisibility(View.GONE);

                // Returning here has the same effect as break, since nothing follows the switch.
                if (isNewDevice()) {
                    return;
                }
                detailsEditText.setText(device.getDeviceDetails());
                // The default case is not last, so this break keeps it from falling into the VOICE
                // cases below.
                break;
            }
            case VOICE:
            case VOICE_IVR: {
                // Details hidden and phone layout shown
                detailsLayout.setVisibility(View.GONE);
                // Make the phone number entry component visible
                phoneDetails.setVisibility(View.VISIBLE);
                // In case the configuration changed when the user is editing
                // make sure that the country code and phone number are not disabled
                ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().setPhoneNumberEnabled(true);
                ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().setExtensionEnabled(true);

                if (isNewDevice()) {
                    break;
                }

                // Input kept by savePendingPhone takes precedence over the device's stored number.
                // In the other case the device's number is loaded, and only then is
                // saveCurrentState called.
                if (((DeviceDetailViewModel) getViewModel()).hasPendingPhone()) {
                    ((DeviceDetailViewModel) getViewModel()).restorePhoneNumber();

                } else {
                    VoiceXMDevice phone = null;
                    VoiceIvrXMDevice ivrPhone = null;
                    String fullPhoneNumber = "";
                    if (device.getDeviceType() == DeviceType.VOICE) {
                        phone = (VoiceXMDevice) device;
                        fullPhoneNumber = phone.getPhoneNumber();

                    } else {
                        ivrPhone = (VoiceIvrXMDevice) device;
                        fullPhoneNumber = ivrPhone.getPhoneNumber();
                    }

                    // A number the parser rejects is logged as a warning. Loading continues, and
                    // saveCurrentState still runs.
                    try {
                        ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel()
                                .setCombinedPhoneNumber(fullPhoneNumber);
                    } catch (NumberParseException e) {
                        XLog.warn(TAG, "Phone number is invalid: " + fullPhoneNumber);
                    }
                    ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().saveCurrentState();
                }

                break;
            }

            case FAX: {
                // Details hidden and phone layout shown
                detailsLayout.setVisibility(View.GONE);
                phoneDetails.setVisibility(View.VISIBLE);
                // In case the configuration changed when the user is editing,
                // make sure that the country code and phone number are not disabled
                ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().setPhoneNumberEnabled(true);

                if (isNewDevice()) {
                    break;
                }

                if (((DeviceDetailViewModel) getViewModel()).hasPendingPhone()) {
                    ((DeviceDetailViewModel) getViewModel()).restorePhoneNumber();

                } else {
                    // Fax devices store the country and the number separately, so both are handed
                    // to the phone entry model together.
                    FaxXMDevice phone = (FaxXMDevice) device;
                    ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().setPhoneNumberWithCountry
                            (phone.getCountry(), phone.getPhoneNumber());
                    ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().saveCurrentState();
                }
                break;
            }

            case TEXT_PHONE: {
                // Details hidden and phone layout shown
                detailsLayout.setVisibility(View.GONE);
                phoneDetails.setVisibility(View.VISIBLE);
                // In case the configuration changed when the user is editing
                // make sure that the country code and phone number are not disabled
                ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().setPhoneNumberEnabled(true);

                if (isNewDevice()) {
                    break;
                }

                if (((DeviceDetailViewModel) getViewModel()).hasPendingPhone()) {
                    ((DeviceDetailViewModel) getViewModel()).restorePhoneNumber();

                } else {
                    TextPhoneXMDevice phone = (TextPhoneXMDevice) device;
                    ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().setPhoneNumberWithCountry
                            (phone.getCountry(), phone.getPhoneNumber());
                    ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().saveCurrentState();
                }
            }
        }
    }

    /**
     * Shows the email selector or enables the country selector component depending on the
     * device, unless any phone or email field is locked.
     */
    private void configureEmailSelector() {

        // If any phone field or the email field is locked, neither selector is offered, whatever
        // the device type.
        if (device.getLocked() != null && device.getLocked().length > 0) {

            List<String> lockedFields = Arrays.asList(device.getLocked());

            boolean isPhoneLocked = false;

            if (lockedFields.contains("country") || lockedFields.contains("phoneNumber") ||
                    lockedFields.contains("extension")) {
                isPhoneLocked = true;
            }

            boolean isEmailLocked = false;

            if (lockedFields.contains("emailAddress")) {
                isEmailLocked = true;
            }

            if (isPhoneLocked || isEmailLocked) {
                return;
            }
        }

        // Email devices get the account email picker. VOICE and TEXT_PHONE enable the country
        // selector, while FAX and VOICE_IVR keep it in whatever state it already has.
        if (device.getDeviceType() == DeviceType.EMAIL) {
            final View emailSelector = getView().findViewById(R.id.email_selector);
            emailSelector.setVisibility(View.VISIBLE);
            emailSelector.setOnClickListener(this);
        }

        else if (device.getDeviceType() == DeviceType.VOICE || device.getDeviceType() == DeviceType.TEXT_PHONE) {
            ((DeviceDetailViewModel) getViewModel()).getPhoneEntryViewModel().setCountrySelectorEnabled(true);
        }
    }

    /**
     * Configures a popup menu for the device name field.
     */
    private void setupDeviceNameMenu() {
        // Without names, the name field keeps the text initViews gave it.
        if (deviceNames == null || deviceNames.size() == 0) {
            return;
        }

        // A retained selection survives view recreation. Otherwise the first name is selected,
        // which for an existing device is its current name, so no rename is detected at the start.
        if (selectedDeviceName != null) {
            deviceNameView.setText(selectedDeviceName);
        } else {
            deviceNameView.setText(deviceNames.get(0));
            selectedDeviceName = deviceNames.get(0);
        }

        // With a single name the field is plain text, with no dropdown icon, click handler or
        // popup.
        if (deviceNames.size() < 2) {
            return;
        }

        // Tints the dropdown icon with the theme's colorOnBackground so it follows the current
        // theme.
        Drawable dropdown = getResources().getDrawable(R.drawable.ic_dropdown, getContext().getTheme());
        dropdown.setTint(ResourcesExtensionsKt.getAttributeColor(getContext().getTheme(), R.attr.colorOnBackground));
        deviceNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, dropdown, null);
        deviceNameView.setOnClickListener(this);
        deviceNamePopup = new PopupMenu(requireActivity(), deviceNameView);
        // Picking a name updates the field and the selection. For email it also swaps the allowed
        // domains and rechecks the address before Save is re-evaluated.
        deviceNamePopup.setOnMenuItemClickListener(item -> {

            deviceNameView.setText(item.getTitle());
            selectedDeviceName = item.getTitle().toString();

            if (device.getDeviceType() == DeviceType.EMAIL) {
                updateDomains(selectedDeviceName);
                showEmailError(!isEmailValid());
            }
            updateSaveButton();
            return true;
        });

        // Menu items follow the order of deviceNames.
        for (String deviceName : deviceNames) {
            deviceNamePopup.getMenu().add(deviceName);
        }
    }

    @Override
    public void onClick(final View view) {
        // Every click hides the keyboard first. This also takes focus from the edit text, so the
        // email focus check runs before the click is handled.
        hideKeyboard();

        switch (view.getId()) {
            case R.id.options_dropdown_button: {
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    animateOptions(false);
                } else {
                    animateOptions(true);
                }
            }
            break;

            // The lock icons and labels only register this listener when their field is locked, so
            // all of them just explain the lock.
            case R.id.lock_active:
            case R.id.label_active:
            case R.id.lock_usp:
            case R.id.label_usp:
            case R.id.lock_failsafe:
            case R.id.label_failsafe:
            case R.id.lock_device_details:
            case R.id.lock_priority:
            case R.id.priority_status_spinner:
            case R.id.lock_phone:
                showLockedDialog();
                break;

            case R.id.device_name: {
                if (deviceNamePopup != null) {
                    deviceNamePopup.show();
                }
                break;
            }

            case R.id.email_selector: {
                // Check that the accounts permission is granted. If not, ask for it now.
                boolean getAccountsAccess = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
                if (!getAccountsAccess) {
                    requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_AUTH);
                }
                // If we've got account access show the selector.
                if (getAccountsAccess) {
                    showEmailPicker();
                }
            }
            break;

            case R.id.button_save:

                Single<Boolean> valid;

                // Phone-like types are validated asynchronously by the view model. Email checks
                // the domain rules on the spot, and every other type passes.
                if (device.getDeviceType() == DeviceType.TEXT_PHONE || device.getDeviceType() == DeviceType.VOICE || device.getDeviceType() == DeviceType.VOICE_IVR || device.getDeviceType() == DeviceType.FAX) {

                    valid = ((DeviceDetailViewModel) getViewModel()).validatePhoneNumber();

                } else if (device.getDeviceType() == DeviceType.EMAIL && !isEmailValid()) {

                    showEmailError(true);
                    valid = Single.just(false);

                } else {
                    valid = Single.just(true);
                }

                // The result is observed on the main thread, and saveDevice runs only for true.
                // The subscription goes into disposables, so a pause cancels a pending save.
                Disposable disposable = valid.observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(isValid -> {
                            if (isValid) {
                                saveDevice();
                            }
                        }).subscribe();

                disposables.add(disposable);
                break;

            case R.id.button_cancel:

                // With unsaved changes the user confirms first. Otherwise the screen closes
                // directly.
                if (hasUnsavedChanges()) {
                    confirmDiscard();
                } else {
                    getFragmentManager().popBackStack();
                }

                break;

            case R.id.priority_status_spinner_layout:
                // Tapping the surrounding layout forwards the click to the control, but only while
                // the control is enabled, so locked controls stay inert.
                if (priorityLayout.isEnabled()) {
                    priorityLayout.performClick();
                }

                break;

            case R.id.usp_spinner_layout:

                if (uspSpinner.isEnabled()) {
                    uspSpinner.performClick();
                }

                break;

            case R.id.email_validation_info: {
                final String dialogTitle;
                final String dialogMessage;

                // The dialog's text depends on the domain count: none, one, or several. The list
                // view is filled only when there are domains to show.
                if (domains.isEmpty()) {
                    dialogTitle = getString(R.string.available_domain_title);
                    dialogMessage = getString(R.string.no_domain_validation_message);
                } else if (domains.size() == 1) {
                    dialogTitle = getString(R.string.available_domain_title);
                    dialogMessage = getString(R.string.available_domain_message);
                } else {
                    dialogTitle = getString(R.string.available_domains_title);
                    dialogMessage = getString(R.string.available_domains_message);
                }

                final MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(requireActivity(), 0)
                        .setTitle(dialogTitle)
                        .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                final View dialogLayout = requireActivity().getLayoutInflater().inflate(
                        R.layout.available_domain_dialog, null);
                ((TextView) dialogLayout.findViewById(R.id.tv_dialog_message)).setText(dialogMessage);
                alertBuilder.setView(dialogLayout);

                if (!domains.isEmpty()) {
                    ((ListView) dialogLayout.findViewById(R.id.lv_domain_names))
                            .setAdapter(new ArrayAdapter<>(requireActivity(), R.layout.simple_dialog_list_item,
                                    domains));
                }

                alertBuilder.create().show();
                break;
            }

            case R.id.add_timeframes_button:
                editTimeFrame(null);
                break;

            case R.id.default_device_info: {
                // Reuses the dialog built on the first tap. onPause dismisses it without clearing
                // the field, so it can be shown again later.
                if (defaultDeviceDialog != null) {
                    defaultDeviceDialog.show();
                } else {

                    MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(
                            requireActivity(), 0);
                    alertBuilder.setMessage(R.string.default_device_info_text);
                    alertBuilder.setTitle(R.string.failsafe_device_title);
                    alertBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                    defaultDeviceDialog = alertBuilder.create();
                    defaultDeviceDialog.show();
                }
            }
        }
    }

    /**
     * Shared by every locked-field tap, whether it comes from a lock icon, a label or a locked
     * edit text.
     */
    final void showLockedDialog() {
        new MaterialAlertDialogBuilder(requireActivity(), 0).setTitle(R.string.field_locked)
                .setMessage(R.string.field_locked_message)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Yes pops this screen without saving, and No leaves the form as it is.
     */
    public void confirmDiscard() {
        new MaterialAlertDialogBuilder(requireActivity(), 0).setTitle(R.string.discard_changes_title)
                .setMessage(R.string.edit_device_discard_changes_message)
                .setPositiveButton(R.string.text_caps_yes, (dialog, id) -> getFragmentManager().popBackStack())
                .setNegativeButton(R.string.text_caps_no, (dialog, id) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Phone-like types use the phone entry component, so there is no details field to focus. Other
     * types focus the details field and request the keyboard with SHOW_IMPLICIT.
     */
    public void showDetailsKeyboard() {

        if (device.getDeviceType() == DeviceType.TEXT_PHONE || device.getDeviceType() == DeviceType.FAX
                || device.getDeviceType() == DeviceType.VOICE_IVR || device.getDeviceType() == DeviceType.VOICE) {
            return;
        }

        final View detailsEditText = this.detailsEditText;
        detailsEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(detailsEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void showLoading() {
        // Called by the view model, which shares the same progress spinner as the network calls in
        // this class.
        SpinnerUtil.show(requireActivity());
    }

    @Override
    public void hideLoading() {
        SpinnerUtil.hide(requireActivity());
    }

    @Override
    public void showNetworkError() {

        prefsManager.getCurrentAccount();
        LoggedOutDialog loggedOutDialog = new LoggedOutDialog();
        // The view model reports a network error here by showing the logged-out dialog for the
        // current account.
        loggedOutDialog.show(prefsManager.getCurrentAccount(), requireActivity());
    }

    @Override
    public void showError(String mensaje) {

        // Shows the message, then leaves the screen by popping this fragment.
        Toast.makeText(requireActivity(), mensaje, Toast.LENGTH_LONG).show();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showPremiumNumberError() {
        // The dialog cannot be cancelled by Back or an outside tap, so the user has to dismiss it
        // with OK.
        new MaterialAlertDialogBuilder(requireActivity(), 0).setTitle(R.string.unable_to_save_number)
                .setMessage(R.string.premium_phone_number_not_allowed)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    @Override
    public void showInvalidPhoneError() {
        // Phone validation failures are reported as long toasts, and the form stays open for
        // correction.
        Toast.makeText(getContext(), R.string.invalid_phone_number, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPhoneEmptyError() {
        Toast.makeText(getContext(), R.string.phone_number_empty_validation_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showCountryCodeError() {
        Toast.makeText(getContext(), R.string.country_code_empty_validation_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showInvalidPhoneDialog(final Runnable positiveCallback,
                                       final Runnable negativeCallback) {
        // The dialog cannot be cancelled, so one of the two callbacks always runs, each after the
        // dialog closes.
        new MaterialAlertDialogBuilder(requireActivity(), 0).setTitle(R.string.invalid_phone_number_title)
                .setMessage(R.string.invalid_phone_number_body)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    dialog.dismiss();
                    positiveCallback.run();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    negativeCallback.run();
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onPermissionDenied() {
        // The Settings button opens this app's details page in system settings, where the contacts
        // permission can be granted by hand.
        new MaterialAlertDialogBuilder(requireActivity(), 0).setTitle(R.string.permission_denied_contacts)
                .setMessage(R.string.permission_denied_message_contacts)
                .setPositiveButton(R.string.settings, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
                    getContext().startActivity(intent);
                })
                .setNegativeButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onFieldsChanged() {
        // The phone entry fields report their edits here, so Save reacts to them just as it does
        // to the details text.
        updateSaveButton();
    }

    @Override
    public void onViewModelCreated(final ViewModel viewModel) {
        DeviceDetailViewModel deviceDetailViewModel = (DeviceDetailViewModel) viewModel;
        // Gives the phone entry model the same Retrofit factory and preferences this fragment
        // uses, so its lookups go through the current account.
        deviceDetailViewModel.getPhoneEntryViewModel().setRetrofitFactory(retrofitFactory);
        deviceDetailViewModel.getPhoneEntryViewModel()
                .setSharedPreferencesManager(prefsManager);
    }
}
