/*
 * Decides whether the user must pick a device for push notifications, and registers devices with
 * the server. checkPlayServicesAndDevices runs a Play Services availability check alongside a
 * comparison of the current push token with the account's devices fetched through AccountsUtil,
 * then combines both into one DevicePickerRationale. registerDeviceWhenTokenReady waits for the
 * token and then calls registerDevice. registerDevice sends an active Android push device record
 * to the server and, only if the server accepts it, stores it in preferences. Failures to load the
 * device list become an empty list, while a failure to get the token becomes Required.
 */
package com.quabelor.xmobile.network.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.common.base.Preconditions;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.activity.ShowFreeTierDialog;
import com.quabelor.xmobile.model.devices.DeviceStatus;
import com.quabelor.xmobile.model.devices.DeviceType;
import com.quabelor.xmobile.model.devices.PushDevice;
import com.quabelor.xmobile.model.devices.xmdevices.AndroidPushXMDevice;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.service.retrofit.AccountsUtil;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

@ShowFreeTierDialog(
    show = false
)
public class PushDeviceRegistrar
{
    /**
     * Supplies the current push token as a Single, which both checkPlayServicesAndDevices and
     * registerDeviceWhenTokenReady subscribe to.
     */
    final FirebaseTokenManager tokenManager;

    private final XSharedPreferencesManager preferences;
    /**
     * Holds the subscriptions made by registerDeviceWhenTokenReady, so that pending token lookups
     * are tracked by this instance.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Performs the server calls that load the current push devices and save a device.
     */
    final AccountsUtil accountsUtil;
    /**
     * Static and non-final, so reassigning it changes the thread used by every instance; by
     * default registerDevice runs on the RxJava IO scheduler after the token arrives.
     */
    static Scheduler scheduler = Schedulers.io();



    /**
     * preferences and tokenManager fail fast with a NullPointerException, while accountsUtil is
     * stored as given.
     */
    public PushDeviceRegistrar(XSharedPreferencesManager preferences,
                               AccountsUtil accountsUtil,
                               FirebaseTokenManager tokenManager)
    {
        this.preferences = Objects.requireNonNull(preferences);
        this.accountsUtil = accountsUtil;
        this.tokenManager = Objects.requireNonNull(tokenManager);
    }

    /**
     * Checks for Google Play Services and loads the user's devices from the server.
     * When Google Play Services are not available:
     * Emits NotRequiredPlayServicesNotWorking.
     *
     * When the current push token already belongs to one of the devices:
     * The device is registered again if it is inactive.
     * Emits NotRequiredDeviceChosen.
     *
     * When the current account has no devices:
     * Emits NotRequiredNoDevices.
     *
     * When the current account has exactly one device and it has no registration ID:
     * Call to registerDevice.
     * Emits NotRequiredDeviceChosen.
     *
     * Otherwise, or when the token cannot be acquired:
     * Emits Required, so the caller can do UI interaction to let user choose device
     *
     * @param account the account whose devices are checked
     * @param activity the launching activity
     * @return the requirement for choosing a new device
     */
    public Single<DevicePickerRationale> checkPlayServicesAndDevices(final Account account, final Activity activity)
    {
        Objects.requireNonNull(account);
        Objects.requireNonNull(activity);

        // zip subscribes to both sources together and emits only after both have succeeded. With a
        // recoverable Play Services error, the whole Single therefore stays pending until the
        // error dialog is dismissed.
        return Single.zip(
                new Single<Boolean>() {
                  @Override
                  protected void subscribeActual(@NotNull SingleObserver<? super Boolean> observer) {

                    // Only ConnectionResult.SUCCESS counts as working; any other code emits false,
                    // either after the dialog or at once.
                    int result= GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                    if(result == ConnectionResult.SUCCESS)
                    {
                      XLog.logDebug(TAG, "google play is up to date");
                      observer.onSuccess(Boolean.TRUE);
                    }
                    else if (GooglePlayServicesUtil.isUserRecoverableError(result))
                    {
                      Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, activity, 9000);
                      // Any dismissal of the dialog emits false, so even a fix made from the
                      // dialog is reported as not working for this check.
                      dialog.setOnDismissListener(dialogInterface -> {
                        XLog.logDebug(TAG, "google play is not installed or not up to date");
                        observer.onSuccess(false);
                      });
                      dialog.show();
                    }
                    else
                    {
                      XLog.logDebug(TAG, "google play is not installed or not up to date");
                      observer.onSuccess(false);
                    }
                  }
                },
                new Single<DevicePickerRationale>() {
                  @Override
                  protected void subscribeActual(@NotNull SingleObserver<? super DevicePickerRationale> observer) {

                    // Both sources are created on each subscription, so every subscription fetches
                    // the device list again and requests a token again.
                    Single<List<XMDevice>> devicesSingle = loadDeviceNames();
                    Single<String> tokenSingle = tokenManager.getToken();
                    Single.zip(tokenSingle, devicesSingle, (registrationId, xmDevices) -> {
                      // Only PushDevice entries are compared. The loop stops at the first device
                      // whose registration ID equals the current token.
                      boolean atLeastOneDeviceIsAlreadyInUse = false;
                      for (XMDevice device : xmDevices)
                      {
                        if (device instanceof PushDevice)
                        {
                          String deviceRegistrationId = ((PushDevice) device).getRegistrationId();
                          if (deviceRegistrationId != null && deviceRegistrationId.equals(registrationId))
                          {
                            XLog.logDebug(TAG, "Device is already registered with Alertline as " + device.getName());
                            atLeastOneDeviceIsAlreadyInUse = true;

                            if (device.getStatus() != null && device.getStatus().equals(DeviceStatus.INACTIVE)) {
                              XLog.logDebug(TAG, "Notifications was enabled from previous login, re-enabling notifications with Alertline: " + device.getName());
                              // The re-registration is sent asynchronously and its outcome does
                              // not change the rationale returned here.
                              registerDevice(account, device, registrationId);
                            }
                            break;
                          }
                        }
                      }
                      DevicePickerRationale rationale;
                      // A token match is checked before the device count. For example, two devices
                      // where one already holds the current token give NotRequiredDeviceChosen,
                      // not Required.
                      if (atLeastOneDeviceIsAlreadyInUse)
                        rationale = DevicePickerRationale.NotRequiredDeviceChosen;
                      else if (xmDevices.isEmpty())
                      {
                        XLog.logDebug(TAG, "No device names found; skipping device registration.");
                        rationale = DevicePickerRationale.NotRequiredNoDevices;
                      }
                      else if (xmDevices.size() > 1)
                        rationale = DevicePickerRationale.Required;
                      else
                      {
                        // Reached only with exactly one device that did not match the token. If it
                        // holds any other registration ID, the user must choose; if its ID is
                        // null, it is taken over.
                        XMDevice singleDevice = xmDevices.get(0);
                        if (((PushDevice) singleDevice).getRegistrationId() != null)
                        {
                          rationale = DevicePickerRationale.Required;
                        }
                        else
                        {
                          // Example: a single device with a null registration ID and a token "abc"
                          // is registered with "abc", and the result is NotRequiredDeviceChosen.
                          XLog.logDebug(TAG, "Only one device found, and it's not in use. Auto-registering as " + singleDevice
                                  .getName());
                          registerDevice(account, singleDevice, registrationId);
                          rationale = DevicePickerRationale.NotRequiredDeviceChosen;
                        }
                      }
                      return rationale;

                    // Falls back to letting the user choose when the token cannot be acquired
                    }).onErrorReturnItem(DevicePickerRationale.Required).subscribe(observer);
                  }
                },
                new BiFunction<Boolean, DevicePickerRationale, DevicePickerRationale>() {
                  // A Play Services failure overrides whatever the device branch decided, even
                  // though that branch still ran and may already have started a registration.
                  @Override
                  public DevicePickerRationale apply(Boolean isPlayServicesEnabled, DevicePickerRationale rationale) throws Exception {
                    if (isPlayServicesEnabled) {

                      XLog.logDebug(TAG, "Play services up to date. isPlayServicesEnabled = " + isPlayServicesEnabled);

                      return rationale;
                    } else {
                      XLog.logDebug(TAG, "Play services not working. isPlayServicesEnabled = " + isPlayServicesEnabled);
                      return DevicePickerRationale.NotRequiredPlayServicesNotWorking;
                    }
                  }
                }
        );
    }

    /**
     * Server errors, unauthorized responses and failed calls are already turned into an empty list
     * inside devicesObservable. This onErrorReturn also turns an exception thrown while starting
     * the request into an empty list, so the Single does not fail in any of these cases.
     */
    public Single<List<XMDevice>> loadDeviceNames() {
        return devicesObservable().onErrorReturn(PushDeviceRegistrar::loadDeviceNamesOrEmpty);
    }

    /**
     * Each subscription sends one request, and every callback path resolves the observer exactly
     * once.
     */
    private Single<List<XMDevice>> devicesObservable() {
        return new Single<List<XMDevice>>() {
          @Override
          protected void subscribeActual(@NotNull SingleObserver<? super List<XMDevice>> observer) {
            try {
              accountsUtil.getCurrentPushDevices(new XmCallback<List<XMDevice>>() {
                @Override
                public void onResponse(Response<List<XMDevice>> response) {
                  if (response.isSuccessful())
                    observer.onSuccess(response.body());
                  else {
                    XLog.logDebug(TAG, String.format("Unable to retrieve devices: %s", response.message()));
                    // A non-successful response yields an empty list, which
                    // checkPlayServicesAndDevices reports as NotRequiredNoDevices.
                    observer.onSuccess(new ArrayList<>());
                  }
                }

                @Override
                public void onFailure(Throwable t) {
                  XLog.logDebug(TAG, "Failed to retrieve device names from server; skipping device registration.");
                  observer.onSuccess(new ArrayList<>());
                }

                @Override
                public void onResponseUnauthorized(Response<List<XMDevice>> response) {
                  XLog.logDebug(TAG, "Failed to retrieve device names from server; unauthorized.");
                  observer.onSuccess(new ArrayList<>());
                }
              });
            } catch (Exception e) {
              // Catches only exceptions thrown synchronously while the request is being started;
              // loadDeviceNames turns these into an empty list.
              XLog.logErrorThrowable(TAG, "loadAvailableDeviceNames", e);
              observer.onError(e);
            }
          }
        };
    }

    /**
     * Declared with a raw List so that it fits onErrorReturn for a List<XMDevice> Single. It logs
     * the error and returns a new empty list each time.
     */
    static List loadDeviceNamesOrEmpty(Throwable t) throws Exception {
        XLog.logDebugThrowable(TAG, "error loading device names", t);
        return new ArrayList();
    }
    /**
     * Gets the FCM registration ID, then sends it to the server, asociating it with the device.
     * When the operation is succesful,
     * {@link com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager#saveDevice(com.quabelor.xmobile.sharedpreferences.model.Account, com.quabelor.xmobile.model.devices.xmdevices.XMDevice)} is called
     * @param device the device to register.
     */
    public void registerDeviceWhenTokenReady(XMDevice device)
    {
        // The device and the current account are checked before any asynchronous work, so a
        // missing one throws on the caller's thread.
        Objects.requireNonNull(device);

        Account account = preferences.getCurrentAccount();

        Preconditions.checkNotNull(account);

        // The token is handled on the scheduler. A null or empty token only logs an error, and a
        // failed token lookup goes to the global RxJava error handler.
        Disposable myDev = tokenManager.getToken()
                .observeOn(scheduler)
                .subscribe(registrationId -> {
                    if (TextUtils.isEmpty(registrationId))
                    {
                        XLog.logError(TAG, "Unable to acquire FCM token; Aborting device registration");
                    }
                    else
                    {
                        registerDevice(account, device, registrationId);
                    }
                }, RxJavaPlugins::onError);
        disposables.add(myDev);

    }

    /**
     * Builds a new AndroidPushXMDevice rather than changing the given device. It copies the name,
     * owner and id, and sets the type ANDROID_PUSH, the status ACTIVE and the given token.
     */
    private void registerDevice(Account account, XMDevice device, String registrationId) {
        XLog.logDebug(TAG, "Registering device with Alertline as " + device.getName() + " and registration ID " + registrationId);
        // A null registration ID throws here, after the log line but before anything is built or
        // sent.
        Objects.requireNonNull(registrationId);
        AndroidPushXMDevice xmDevice = new AndroidPushXMDevice();
        xmDevice.setDeviceType(DeviceType.ANDROID_PUSH);
        xmDevice.setName(device.getName());
        xmDevice.setOwner(device.getOwner());
        xmDevice.setRegistrationId(registrationId);
        // With a null account the account id is simply left unset on the record.
        if(account != null) {
            xmDevice.setAccountId(account.getId());
        }
        // The given device's id is kept so the saved record refers to the device that was chosen
        // or matched.
        xmDevice.setId(device.getId());
        xmDevice.setStatus(DeviceStatus.ACTIVE);

        accountsUtil.saveDevice(xmDevice, account, new XmCallback<XMDevice>() {
            @Override
            public void onResponse(Response<XMDevice> response) {
                if (response.isSuccessful()) {
                    XLog.logDebug(TAG, "putPushDevice successful");
                    // The device is saved locally only after the server accepts it.
                    // Non-successful, unauthorized and failed calls are only logged, so no local
                    // state changes in those cases.
                    preferences.saveDevice(account, xmDevice);
                }
                else {
                    XLog.logDebug(TAG, String.format("putPushDevice failed: %d", response.code()));
                }
            }

            @Override
            public void onResponseUnauthorized(Response<XMDevice> response) {
                XLog.logDebug(TAG, String.format("putPushDevice failed: %d", response.code()));
            }

            @Override
            public void onFailure(Throwable t) {
                XLog.logErrorThrowable(TAG, String.format("Sending device %s for account %s", device.getId(), account.getId()), t);
            }
        });

    }

    /**
     * Describes why the caller may need to do something except for calling
     * {@link com.quabelor.xmobile.network.gcm.PushDeviceRegistrar#registerDeviceWhenTokenReady(com.quabelor.xmobile.model.devices.xmdevices.XMDevice)}
     * any time soon.
     */
    public static enum DevicePickerRationale
    {
        /**Caller must let user select a device name.*/
        Required,
        /**Calling {@link PushDeviceRegistrar#registerDeviceWhenTokenReady(com.quabelor.xmobile.model.devices.xmdevices.XMDevice)} is futile:
         * user has no devices, so caller should probably display a message.*/
        NotRequiredNoDevices,
        /**A device is already registered, or was registered automatically, so nothing to do.*/
        NotRequiredDeviceChosen,
        /**Google Play Services are not working (missing or wrong version).*/
        NotRequiredPlayServicesNotWorking,
        NotRequiredPushDisabled
    }

    /**
     * Tag used by every log call in this class.
     */
    private final static String TAG = "PushDeviceRegistrar";
}
