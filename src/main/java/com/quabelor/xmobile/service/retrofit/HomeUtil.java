/*
 * Writes the fields of a server home resource into the given account's preferences: user
 * identifiers, versions, supported resource names, upload size limit, the scenarios flag and a
 * tracking id. A null home does nothing. Once a home is given, the account must not be null,
 * because it is dereferenced directly.
 */
package com.quabelor.xmobile.service.retrofit;

import android.content.Context;

import com.google.common.base.Joiner;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.model.Home;
import com.quabelor.xmobile.model.ServerResource;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;

public class HomeUtil {

    private final Context context;
    private final XSharedPreferencesManager preferencesManager;

    public HomeUtil(Context context, XSharedPreferencesManager preferencesManager) {
        this.context = context;
        this.preferencesManager = preferencesManager;
    }

    public void updateHome(Home home, Account account) {
        if (home == null) {
            return;
        }

        XLog.logInfo("HomeUtil", "Attempting Update Home Resource.");

        // Store the user id, home version and user uuid
        preferencesManager.putString(account, XSharedPreferences.PREF_KEY_XM_USER_ID.getKeyString(context), home.getUserId());
        preferencesManager.putString(account, "com.quabelor.xmobile.model.Home.version", home.getVersion());
        preferencesManager.putString(account, XSharedPreferences.PREF_KEY_XM_USER_UUID.getKeyString(context), home.getUserUuid());
        account.setDisplayCompanyName(home.getCompanyName());

        // Create a List of the server resources names and store it
        final String resourceNames = Joiner.on("|").join(home.getSupportedServerResourceNames());
        // Names are joined with "|", so names a and b are stored as "a|b".
        preferencesManager.putString(account, "com.quabelor.xmobile.model.Home.resources", resourceNames);

        if (home.getResourcesList() != null) {
            for (ServerResource resource : home.getResourcesList()) {
                // Each resource version is stored under the resource's own name as its key,
                // alongside the fixed keys above.
                preferencesManager.putLong(account, resource.getName(), resource.getVersion());
            }
        }

        // Store the allowable file upload size for attachments
        if (home.getSettings() != null) {
            // The fileUploadSizeLimit setting must be a String holding a decimal integer. Another
            // type throws ClassCastException and non-numeric text throws NumberFormatException,
            // either of which leaves the later fields unwritten.
            preferencesManager.putInt2(account, "com.quabelor.xmobile.model.Home.uploadSizeLimit", Integer.parseInt((String) home.getSettings().get("fileUploadSizeLimit")));
        }

        // Store whether scenarios is enabled
        boolean serverSupportsScenarios = home.getSupportedServerResourceNames().contains("engine/form/scenarios");
        // True only when the exact name "engine/form/scenarios" is among the supported names.
        preferencesManager.putBoolean(account, "com.quabelor.xmobile.model.Home.serverSupportsScenarios", serverSupportsScenarios);

        preferencesManager.putString(account, "com.quabelor.xmobile.model.Home.googleTrackingId", home.getGoogleTrackingId());

        QuabeLorApplication application = (QuabeLorApplication) context.getApplicationContext();
        if (application == null) {
            throw null;
        }
    }
}
