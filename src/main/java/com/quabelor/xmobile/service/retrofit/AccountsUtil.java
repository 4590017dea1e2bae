package com.quabelor.xmobile.service.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.model.devices.DeviceStatus;
import com.quabelor.xmobile.model.devices.DeviceType;
import com.quabelor.xmobile.model.devices.PushDevice;
import com.quabelor.xmobile.model.devices.xmdevices.DevicesWrapper;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.network.gcm.FirebaseTokenManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.DevicesResource;
import com.quabelor.xmobile.ui.resource.PeopleResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's push devices on the server: the list to pick this phone's device from,
 * saving a device, and deactivating this phone's device when its account logs out.
 */
public class AccountsUtil {

    private static final String TAG = "AccountsUtil";

    /** Status given to {@link CheckAndDeactivateCompleteCallback} when no request could be sent or it failed. */
    public static final int STATUS_NOT_SENT = -1;

    @Inject
    Context context;

    @Inject
    XSharedPreferencesManager sharedPreferencesManager;

    @Inject
    RetrofitFactory retrofitFactory;

    @Inject
    FirebaseTokenManager firebaseTokenManager;

    /** Told when {@link #checkAndDeactivate} is done, whatever its outcome. */
    public interface CheckAndDeactivateCompleteCallback {
        /**
         * @param status the HTTP status of the last request sent, or {@link #STATUS_NOT_SENT}
         */
        void onComplete(int status);
    }

    @Inject
    public AccountsUtil() {
    }

    /** The UUID of the current account's user, or null without a current account. */
    public String getLoggedInUserUUID() {
        return sharedPreferencesManager.getCurrentUserUuid();
    }

    /** How an account's user is named in the account list: the username, or the host when there is none. */
    public String getUserIdentifier(Account account) {
        return TextUtils.isEmpty(account.getUsername()) ? account.getHost() : account.getUsername();
    }

    /**
     * Loads the current user's Android push devices ({@code GET people/{uuid}/devices}). The callback
     * gets the ANDROID_PUSH devices of a successful reply; other replies keep their status. Without a
     * current account the callback gets a failure.
     */
    public void getCurrentPushDevices(final XmCallback<List<XMDevice>> callback) {
        Account account = sharedPreferencesManager.getCurrentAccount();
        if (account == null) {
            callback.onFailure(new IllegalStateException("No current account"));
            return;
        }
        String personId = sharedPreferencesManager.getUserUuid(account);
        retrofitFactory.createRetrofit(context, account, ResourcePath.MOBILE_API_VER_01, PeopleResource.class)
                .getPeopleDevices(personId, "timeframes")
                .enqueue(new Callback<DevicesWrapper>() {
                    @Override
                    public void onResponse(Call<DevicesWrapper> call, Response<DevicesWrapper> response) {
                        Response<List<XMDevice>> devicesResponse;
                        if (response.isSuccessful()) {
                            List<XMDevice> pushDevices = new ArrayList<>();
                            DevicesWrapper wrapper = response.body();
                            if (wrapper != null) {
                                for (XMDevice device : wrapper.getDevices()) {
                                    if (device.getDeviceType() == DeviceType.ANDROID_PUSH) {
                                        pushDevices.add(device);
                                    }
                                }
                            }
                            devicesResponse = Response.success(pushDevices, response.raw());
                        } else {
                            devicesResponse = Response.error(response.errorBody(), response.raw());
                        }
                        if (devicesResponse.code() == 401) {
                            callback.onResponseUnauthorized(devicesResponse);
                        } else {
                            callback.onResponse(devicesResponse);
                        }
                    }

                    @Override
                    public void onFailure(Call<DevicesWrapper> call, Throwable t) {
                        callback.onFailure(t);
                    }
                });
    }

    /** Creates or updates {@code device} on the account's server ({@code POST devices}). */
    public void saveDevice(XMDevice device, Account account, XmCallback<XMDevice> callback) {
        retrofitFactory.createRetrofit(context, account, ResourcePath.MOBILE_API_VER_01, DevicesResource.class)
                .postMyDevice(device)
                .enqueue(callback);
    }

    /**
     * Deactivates the push device this phone registered for {@code account}, if the server still has
     * it with this phone's registration id: the device is read back ({@code GET devices/{id}}) and
     * sent with status INACTIVE ({@code POST devices}). The callback is always told, with the status
     * of the last request (or {@link #STATUS_NOT_SENT}).
     */
    public void checkAndDeactivate(final Account account, final CheckAndDeactivateCompleteCallback callback) {
        XMDevice savedDevice = sharedPreferencesManager.getDevice(account);
        if (savedDevice == null || savedDevice.getId() == null || account.getOAuth2Token() == null) {
            XLog.logInfo(TAG, "No push device to deactivate for account " + account.getId());
            callback.onComplete(STATUS_NOT_SENT);
            return;
        }
        final String savedRegistrationId = savedDevice instanceof PushDevice
                ? ((PushDevice) savedDevice).getRegistrationId() : null;
        final DevicesResource devicesResource =
                retrofitFactory.createRetrofit(context, account, ResourcePath.MOBILE_API_VER_01, DevicesResource.class);

        devicesResource.getDevice(savedDevice.getId()).enqueue(new Callback<XMDevice>() {
            @Override
            public void onResponse(Call<XMDevice> call, Response<XMDevice> response) {
                XMDevice serverDevice = response.body();
                if (!response.isSuccessful() || serverDevice == null) {
                    XLog.logWarning(TAG, "Push device not deactivated, the server returned " + response.code());
                    callback.onComplete(response.code());
                    return;
                }
                String serverRegistrationId = serverDevice instanceof PushDevice
                        ? ((PushDevice) serverDevice).getRegistrationId() : null;
                if (savedRegistrationId != null && !savedRegistrationId.equals(serverRegistrationId)) {
                    // Another phone registered this device since; it keeps receiving.
                    XLog.logInfo(TAG, "Push device " + serverDevice.getId() + " now belongs to another phone; not deactivated");
                    callback.onComplete(response.code());
                    return;
                }
                serverDevice.setStatus(DeviceStatus.INACTIVE);
                devicesResource.postMyDevice(serverDevice).enqueue(new Callback<XMDevice>() {
                    @Override
                    public void onResponse(Call<XMDevice> call, Response<XMDevice> postResponse) {
                        XLog.logInfo(TAG, "Deactivating push device returned " + postResponse.code());
                        callback.onComplete(postResponse.code());
                    }

                    @Override
                    public void onFailure(Call<XMDevice> call, Throwable t) {
                        XLog.logWarningThrowable(TAG, "Unable to deactivate push device", t);
                        callback.onComplete(STATUS_NOT_SENT);
                    }
                });
            }

            @Override
            public void onFailure(Call<XMDevice> call, Throwable t) {
                XLog.logWarningThrowable(TAG, "Unable to read push device before deactivating it", t);
                callback.onComplete(STATUS_NOT_SENT);
            }
        });
    }
}
