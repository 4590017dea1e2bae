/*
 * Loads and edits the user's on-call reminder device settings. fetchConfigurations gets the saved
 * server configuration, then chains into fetchDevices for the person's devices. On success, the
 * configured device ids are split into email and text-phone lists and the fragment is told through
 * the callback. User toggles are kept as overrides against those server lists: setDeviceEnabled
 * stores only toggles that differ from the server value, and isDeviceEnabled reads an override
 * first and falls back to the list. initialize must run before any fetch, since it creates the id
 * lists and override maps and takes the Retrofit factory and token manager from the application.
 */
package com.quabelor.xmobile.settings;

import android.text.TextUtils;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.databinding.OnCallReminderFragmentBinding;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.OnCallReminderConfig.OnCallReminderConfigurations;
import com.quabelor.xmobile.model.OnCallReminderConfig.OnCallReminderDeviceConfigObject;
import com.quabelor.xmobile.model.devices.DeviceStatus;
import com.quabelor.xmobile.model.devices.DeviceType;
import com.quabelor.xmobile.model.devices.PushDevice;
import com.quabelor.xmobile.model.devices.xmdevices.DevicesWrapper;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.mvvm.ViewModel;
import com.quabelor.xmobile.network.gcm.FirebaseTokenManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.OnCallReminderConfigResource;
import com.quabelor.xmobile.ui.resource.PeopleResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.utils.retrofit.RetrofitErrorConsumer;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import cz.kinst.jakub.viewmodelbinding.ViewInterface;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;

public class OnCallReminderFragmentViewModel
        extends ViewModel {

    /**
     * Configuration results are observed on this scheduler before they touch the view.
     */
    protected Scheduler mainScheduler = AndroidSchedulers.mainThread();
    protected int timeoutSeconds = 60;

    protected RetrofitFactory retrofitFactory;
    protected XSharedPreferencesManager preferencesManager;
    private FirebaseTokenManager tokenManager;

    /**
     * A separate copy of the configured devices from the last configuration fetch; splitDeviceIds
     * reads it.
     */
    protected List<OnCallReminderDeviceConfigObject> deviceConfigs;

    protected OnCallReminderConfigurations configurations;

    protected List<XMDevice> devices;
    /**
     * The device whose push registration matches this install's token, or null if none matches.
     */
    protected XMDevice currentDevice;

    // lists for devices configured on the server
    protected List<String> emailDeviceIds;
    protected List<String> textPhoneDeviceIds;

    // lists for changes to the text/email enable checkboxes
    protected HashMap<String, Boolean>  emailOverrides;
    /**
     * Keys are device ids. An entry exists only while its value differs from the id's membership
     * in the matching id list, so empty maps mean no unsaved toggles.
     */
    protected HashMap<String, Boolean>  textPhoneOverrides;

    /**
     * Second phase of loading. It requests the person's devices, passing "timeframes". On success
     * it stores them, finds the current device, splits the configured ids, clears the loading and
     * progress state and notifies the callback. A non-successful or bodiless response shows the
     * response message and reports failure.
     */
    private void fetchDevices(final OnCallReminderFragment.ConfigurationFetchCallback callback) {
        OnCallReminderFragmentView view = getView();
        view.showProgress();

        String personId = preferencesManager.getCurrentUserUuid();
        Account currentAccount = preferencesManager.getCurrentAccount();

        PeopleResource retrofitClient = retrofitFactory.createRetrofit(getActivity(), currentAccount, ResourcePath.MOBILE_API_VER_01, PeopleResource.class);

        retrofitClient.getPeopleDevices(personId, "timeframes").enqueue(
                new XmCallback<DevicesWrapper>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        // Logged before the attach check, so failures are recorded even after the
                        // view has gone.
                        XLog.logError(getClass().getName(), String.valueOf(throwable));
                        if (!getView().isAttached()) {
                            return;
                        }
                        OnCallReminderFragmentViewModel.this.getView().showError(throwable.getMessage());
                        callback.onConfigurationFailed();
                    }

                    @Override
                    public void onResponse(Response<DevicesWrapper> response) {
                        if (!getView().isAttached()) {
                            return;
                        } else if (response == null) {
                            return;
                        } else if (!response.isSuccessful() || response.body() == null) {
                            XLog.logError(getClass().getName(), response.message());
                            OnCallReminderFragmentViewModel.this.getView().showError(response.message());
                            callback.onConfigurationFailed();
                            return;
                        }

                        // devices must be set before findCurrentDevice runs, which returns null
                        // while devices is null.
                        devices = response.body().getDevices();
                        currentDevice = findCurrentDevice();
                        // Uses deviceConfigs from the first phase. This is why fetchDevices runs
                        // only after the configuration arrives.
                        splitDeviceIds();
                        getView().setLoading(false);
                        getView().hideProgress();
                        callback.onConfigurationFetched();
                    }

                    @Override
                    public void onResponseUnauthorized(Response<DevicesWrapper> response) {
                        if (!getView().isAttached()) {
                            return;
                        }
                        // For a 401-style reply, progress is hidden and the logged-out dialog
                        // opens for the current account; the callback is not told.
                        getView().hideProgress();

                        new LoggedOutDialog().show(preferencesManager.getCurrentAccount(), getActivity());
                    }
                }
        );
    }

    /**
     * True when the toggle disagrees with list membership. Example: an id in the list with toggle
     * false gives true; an id in the list with toggle true gives false; an id absent with toggle
     * true gives true.
     */
    private boolean differsFromDefault(List<String> defaults, String deviceId, boolean toggle) {
        if ((defaults.contains(deviceId) && !toggle) || (!defaults.contains(deviceId) && toggle)) {
            return true;
        }
        return false;
    }

    @Override
    public void bindView(ViewInterface<?, ? extends cz.kinst.jakub.viewmodelbinding.ViewModel> view) {
        super.bindView(view);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * First phase of loading. The single request becomes a Maybe so a successful fetch emits once.
     * The error consumer is built with codes 403 and 401, handled by onForbidden and
     * onUnauthorized; other failures go to onOtherError.
     */
    protected void fetchConfigurations(final OnCallReminderFragment.ConfigurationFetchCallback callback) {
        getView().showProgress();

        String personId = preferencesManager.getCurrentUserUuid();
        Account currentAccount = preferencesManager.getCurrentAccount();

        OnCallReminderConfigResource retrofitClient = retrofitFactory.createRetrofit(
                getActivity(),
                currentAccount,
                ResourcePath.MOBILE_API_VER_01,
                OnCallReminderConfigResource.class);

        //Get configurations
        retrofitClient.getOnCallReminderConfigurations(personId)
                .toMaybe()
                // Make sure our data was returned on the main thread.
                .observeOn(mainScheduler)

                .doOnSuccess(configurations -> {
                    if (!getView().isAttached()) {
                        return;
                    }

                    // The lambda parameter shadows the field, so "this." is needed to store the
                    // fetched value.
                    this.configurations = configurations;
                    // Copied into its own ArrayList, so the list splitDeviceIds reads is separate
                    // from the one held by configurations.
                    deviceConfigs = new ArrayList<>(this.configurations.getOnCallReminderDeviceConfig());

                    // Progress is hidden here, and fetchDevices shows it again for the second
                    // phase.
                    getView().hideProgress();

                    // Time for phase two
                    fetchDevices(callback);
                })
                .doOnError(new RetrofitErrorConsumer(403, 401) {
                    @Override
                    protected void onOtherError(final Throwable throwable) {
                        // Can't get user config, show user friendly error msg
                        getView().showError(getString(R.string.connection_error));
                        callback.onConfigurationFailed();
                    }

                    @Override
                    protected void onForbidden(final HttpException e) throws Exception {
                        getView().showError(getString(R.string.unauthorized_access_on_call_reminder));
                        callback.onConfigurationFailed();
                    }

                    @Override
                    protected void onUnauthorized(final HttpException e) {
                        getView().showError(getString(R.string.invalid_settings));
                        callback.onConfigurationFailed();
                        if (!getView().isAttached()) {
                            return;
                        }
                        new LoggedOutDialog().show(preferencesManager.getCurrentAccount(), getActivity());
                    }
                })
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Blocks the calling thread until the token manager yields a token. Only ANDROID_PUSH devices
     * are compared, by registration id; the first match wins.
     */
    protected XMDevice findCurrentDevice() {
        if (devices == null) return null;

        String currentToken = tokenManager.getToken().blockingGet();
        for (XMDevice device : devices) {
            if (device.getDeviceType() == DeviceType.ANDROID_PUSH) {                    // if device is FCM push...
                PushDevice pushDevice = (PushDevice) device;
                if (TextUtils.equals(currentToken, pushDevice.getRegistrationId())) {   // ...and its token matches currentToken
                    return device;                                                      // match found
                }
            }
        }
        return null;
    }

    /**
     * Needs devices to be non-null, unlike findCurrentDevice. It keeps the server's order and uses
     * equals on the device type.
     */
    protected List<XMDevice> getDevicesOfType(final DeviceType deviceType) {
        List<XMDevice> devicesOfType = new ArrayList<>();
        for (XMDevice device : devices) {
            if (device.getDeviceType().equals(deviceType)) {
                devicesOfType.add(device);
            }
        }
        return devicesOfType;
    }

    @Override
    public OnCallReminderFragmentView getView() {
        return (OnCallReminderFragmentView) super.getView();
    }

    /**
     * The id lists are recreated on each call. The override maps are created only when both are
     * null, so toggles survive a second call.
     */
    protected void initialize() {
        QuabeLorApplication application = (QuabeLorApplication) getActivity().getApplication();
        retrofitFactory = application.getRetrofitFactory();
        application.getNotificationManager();
        tokenManager = application.getFirebaseTokenManager();

        emailDeviceIds = new ArrayList<>();
        textPhoneDeviceIds = new ArrayList<>();
        if (emailOverrides == null && textPhoneOverrides == null) {
            emailOverrides = new HashMap<>();
            textPhoneOverrides = new HashMap<>();
        }
    }

    /**
     * Clearing first keeps repeat fetches from duplicating ids. Devices that are neither EMAIL nor
     * TEXT_PHONE are ignored. It needs deviceConfigs to be non-null.
     */
    protected void splitDeviceIds() {
        // clear out any existing values
        emailDeviceIds.clear();
        textPhoneDeviceIds.clear();
        for (OnCallReminderDeviceConfigObject deviceConfig : deviceConfigs) {
          XMDevice device = deviceConfig.getDevice();

          if (device.getDeviceType() == DeviceType.EMAIL) {
              emailDeviceIds.add(device.getId());
          } else if  (device.getDeviceType() == DeviceType.TEXT_PHONE) {
              textPhoneDeviceIds.add(device.getId());
          }
        }
    }

    /**
     * Reads the server configuration directly, not the deviceConfigs copy. It is false when the
     * list is null or no current device was found.
     */
    protected boolean isCurrentDeviceConfigured() {
        List<OnCallReminderDeviceConfigObject> configuredDevices = configurations.getOnCallReminderDeviceConfig();

        if (configuredDevices == null) return false;

        for (OnCallReminderDeviceConfigObject deviceConfig : configuredDevices) {
            if (currentDevice != null
                    && TextUtils.equals(deviceConfig.getDevice().getId(), currentDevice.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An override wins over server membership. Example: email "e1" is in emailDeviceIds with no
     * override, so the result is true; after setDeviceEnabled(false, e1) stores e1=false, the
     * result is false. Types other than EMAIL and TEXT_PHONE always give false.
     */
    protected boolean isDeviceEnabled(XMDevice device) {
        boolean isEnabled = false;

        String deviceId = device.getId();

        if (device.getDeviceType() == DeviceType.EMAIL) {
            isEnabled = emailOverrides.containsKey(deviceId) ?
                    emailOverrides.get(deviceId) :
                    emailDeviceIds.contains(deviceId);
        } else if (device.getDeviceType() == DeviceType.TEXT_PHONE) {
            isEnabled = textPhoneOverrides.containsKey(deviceId) ?
                    textPhoneOverrides.get(deviceId) :
                    textPhoneDeviceIds.contains(deviceId);
        }

        return isEnabled;
    }

    // utility method to determine whether user has any email device enabled
    protected boolean hasEnabledEmailDevice() {
        List<XMDevice> devices = getDevicesOfType(DeviceType.EMAIL);
        for (XMDevice device : devices) {
            boolean isEnabled =
                    (emailOverrides.containsKey(device.getId()) && emailOverrides.get(device.getId()))
                            || isDeviceEnabled(device);
            // Only devices whose status is ACTIVE count, so an enabled but inactive email device
            // does not satisfy this check.
            if (isEnabled && device.getStatus() == DeviceStatus.ACTIVE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the override maps minimal. Example: text phone "t1" is not in textPhoneDeviceIds;
     * enabling it stores t1=true; disabling it again matches the server, so the entry is removed.
     * Other device types are ignored.
     */
    protected void setDeviceEnabled(boolean enabled, XMDevice device) {
        String deviceId = device.getId();
        if (device.getDeviceType() == DeviceType.EMAIL) {
            if (differsFromDefault(emailDeviceIds,deviceId,enabled)) {
                emailOverrides.put(deviceId,enabled);
            } else {
                emailOverrides.remove(deviceId);
            }
        } else if (device.getDeviceType() == DeviceType.TEXT_PHONE) {
            if (differsFromDefault(textPhoneDeviceIds,deviceId,enabled)) {
                textPhoneOverrides.put(deviceId,enabled);
            } else {
                textPhoneOverrides.remove(deviceId);
            }
        }
    }

    /**
     * Contract the fragment fulfils for this view model. Callbacks check isAttached before
     * touching the other methods.
     */
    interface OnCallReminderFragmentView extends ViewInterface<OnCallReminderFragmentBinding, OnCallReminderFragmentViewModel> {
        Boolean isAttached();

        void setLoading(final boolean loading);

        void showError(final String message);

        void showProgress();

        void hideProgress();

        void clearForm();

        void showEmptyState();

        void refreshDeviceList();
    }

}
