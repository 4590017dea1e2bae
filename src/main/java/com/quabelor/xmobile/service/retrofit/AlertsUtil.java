package com.quabelor.xmobile.service.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.model.Alert;
import com.quabelor.xmobile.model.AlertList;
import com.quabelor.xmobile.model.Home;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.AlertsResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import java.util.Arrays;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The alerts of an account's user: the inbox list, one alert, and the unread counts shown in the
 * account list.
 */
public class AlertsUtil {

    private static final String TAG = "AlertsUtil";

    private final Context context;
    private final RetrofitFactory retrofitFactory = new RetrofitFactory();

    public AlertsUtil(Context context) {
        this.context = context;
    }

    private AlertsResource alertsResource(Account account) {
        return retrofitFactory.createRetrofit(context, account, ResourcePath.MOBILE_API_VER_01, AlertsResource.class);
    }

    /**
     * Loads the inbox ({@code GET alerts?includeDeviceValidation=true&status=&deviceName=}):
     * {@code filter} is the status ("ACTIVE" or "ALL"); an empty device name is left out.
     */
    public void getAlertsForUsers2(String filter, Account account, XmCallback<AlertList> callback, String deviceName) {
        alertsResource(account)
                .getAlertsForUsers(filter, TextUtils.isEmpty(deviceName) ? null : deviceName)
                .enqueue(callback);
    }

    /** One alert of the account ({@code GET alerts/{id}}), fetched on the I/O scheduler. */
    public Single<Alert> getAlertById2(long alertId, Account account) {
        return alertsResource(account).getAlertById(alertId).subscribeOn(Schedulers.io());
    }

    /**
     * Refreshes the stored message count of every active, signed-in account whose server lists the
     * alertCount resource ({@code GET alertCount}). Failures are logged and leave the count as it was.
     */
    public void updateAlertCounts(final XSharedPreferencesManager preferencesManager) {
        for (final Account account : preferencesManager.getActiveAccounts()) {
            if (account == null || account.getOAuth2Token() == null || TextUtils.isEmpty(account.getHost())) {
                continue;
            }
            String resourceNames = preferencesManager.getString2(account, Home.SHARED_PREFS_KEY_DELIMITED_RESOURCE_NAMES, "");
            if (resourceNames == null || !Arrays.asList(resourceNames.split("\\|")).contains(Home.ALERT_COUNT_RESOURCE_SUPPORTED)) {
                continue;
            }
            // The disposable is not kept: the request is short and its result only updates preferences.
            alertsResource(account).getAlertCount()
                    .subscribeOn(Schedulers.io())
                    .subscribe(alertCount -> {
                        account.setMessageCount(alertCount.getTotal());
                        preferencesManager.putInt2(account,
                                XSharedPreferences.PREF_KEY_XM_MESSAGE_COUNT.getKeyString(context), alertCount.getTotal());
                    }, error -> XLog.logWarningThrowable(TAG, "Unable to update the alert count of account " + account.getId(), error));
        }
    }
}
