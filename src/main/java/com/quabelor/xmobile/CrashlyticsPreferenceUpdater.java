/*
 * Mirrors chosen preference values into Crashlytics custom keys and keeps them current. The
 * constructor collects the keys flagged for crash reports, then listens on the main preferences
 * and on each active account's preferences file, which is named by the account id.
 * reportCurrentAccount sends a full snapshot: the Firebase token as user id, the current account
 * id, and each included key read from that account's file. onSharedPreferenceChanged then sends
 * single updates, including a switch to a new current account.
 */
package com.quabelor.xmobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabelor.xmobile.network.gcm.FirebaseTokenManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CrashlyticsPreferenceUpdater implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = CrashlyticsPreferenceUpdater.class.getSimpleName();
    private final Context context;
    private final SharedPreferences preferences;
    private final FirebaseTokenManager tokenManager;
    /**
     * Key strings of XSharedPreferences entries flagged for crash reports, resolved through the
     * context once in the constructor.
     */
    private final Set<String> includedKeys = new HashSet<>();

    public CrashlyticsPreferenceUpdater(Context context, FirebaseTokenManager firebaseTokenManager,
            SharedPreferences preferences, XSharedPreferencesManager xSharedPreferencesManager) {

        // A null context, token manager or main preferences fails at construction; the preferences
        // manager is not checked but is used right away below.
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;

        if (firebaseTokenManager == null) {
            throw new NullPointerException();
        }
        this.tokenManager = firebaseTokenManager;

        if (preferences == null) {
            throw new NullPointerException();
        }
        this.preferences = preferences;

        List<Account> accounts = xSharedPreferencesManager.getActiveAccounts();

        includedKeys.clear();
        for (XSharedPreferences pref : XSharedPreferences.values()) {
            if (pref.getIncludeInCrashReports()) {
                includedKeys.add(pref.getKeyString(this.context));
            }
        }

        // The main file holds the current account key; the account files hold the per-account
        // values.
        preferences.registerOnSharedPreferenceChangeListener(this);

        for (Account account : accounts) {
            context.getSharedPreferences(account.getId(), Context.MODE_PRIVATE)
                    .registerOnSharedPreferenceChangeListener(this);
        }
    }

    private void reportPreference(SharedPreferences preferences, String key) {
        // Reading through getAll lets the stored type pick the setCustomKey overload; a missing
        // key yields null, and then nothing is sent, as with a string set or any other type.
        Object prefValue = preferences.getAll().get(key);

        if (prefValue instanceof Boolean) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, (Boolean) prefValue);
        } else if (prefValue instanceof Integer) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, (Integer) prefValue);
        } else if (prefValue instanceof Long) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, (Long) prefValue);
        } else if (prefValue instanceof Double) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, (Double) prefValue);
        } else if (prefValue instanceof Float) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, (Float) prefValue);
        } else if (prefValue instanceof String) {
            setCrashlyticsKey(key, (String) prefValue);
        }
    }

    public void reportCurrentAccount() {
        // The token arrives through a subscription; a failure only logs a warning, and the rest of
        // the report still runs.
        tokenManager.getCachedToken()
                .subscribe(
                        token -> FirebaseCrashlytics.getInstance().setUserId(token),
                        error -> XLog.logWarningThrowable(TAG,
                                "Unable to set Crashlytics user identifier. Could not get Firebase instance ID.", error));

        String name = XSharedPreferences.PREF_KEY_CURRENT_ACCOUNT.getKeyString(this.context);
        // Falls back to an empty string when no current account is stored.
        String accountId = preferences.getString(name, "");

        setCrashlyticsKey(name, accountId);

        SharedPreferences accountSpecificPreferences =
            context.getSharedPreferences(accountId, Context.MODE_PRIVATE);

        // Each included key is looked up in the account's file, not in the main preferences.
        for (String key : includedKeys) {
            reportPreference(accountSpecificPreferences, key);
        }
    }

    /**
     * Every string value and every blanked key is sent through here.
     */
    void setCrashlyticsKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A change of current account registers on the new account's file and reports that file's
        // included keys; for example, switching to account id A opens the file named A.
        if (XSharedPreferences.PREF_KEY_CURRENT_ACCOUNT.getKeyString(context).equals(key)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefs.getString(key, ""),
                    Context.MODE_PRIVATE);

            sharedPreferences.registerOnSharedPreferenceChangeListener(this);

            for (String includedKey : includedKeys) {
                // The account key itself is skipped, so this branch does not send the new account
                // id.
                if (!includedKey.equals(key)) {
                    reportPreference(sharedPreferences, includedKey);
                }
            }
        } else if (includedKeys.contains(key)) {
            // An included key that was removed is blanked with an empty string, so the old value
            // does not linger in reports.
            if (prefs.contains(key)) {
                reportPreference(prefs, key);
            } else {
                setCrashlyticsKey(key, "");
            }
        } else if (!prefs.contains(key)) {
            setCrashlyticsKey(key, "");
        }
    }
}
