/*
 * Serves an account's organization config from what is stored on the account, refetching from the
 * server when its expiry is missing or past. A successful fetch is written onto the account with
 * an expiry 180 seconds ahead and saved through the preferences manager. A failed or unauthorized
 * fetch leaves the stored values alone. When a callback is given, each path hands it the config as
 * read back from the saved account, if one exists.
 */
package com.quabelor.xmobile.service.retrofit;

import android.content.Context;

import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.model.xm.XMOrganizationConfig;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.OrganizationResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Response;

public class OrganizationConfigCache {

    private final Context context;
    private final RetrofitFactory retrofitFactory;
    private final XSharedPreferencesManager preferencesManager;

    public OrganizationConfigCache(Context context) {
        this.context = context;
        // The application context must be an QuabeLorApplication, otherwise this cast throws
        // ClassCastException.
        final QuabeLorApplication application = (QuabeLorApplication) context.getApplicationContext();
        this.retrofitFactory = application.getRetrofitFactory();
        this.preferencesManager = application.getSharedPreferencesManager();
    }

    /**
     * Called either from the Retrofit callback after a fetch or directly when the cache is still
     * fresh.
     */
    public interface CacheCallback {
        void onConfigReady(XMOrganizationConfig config);
    }

    /**
     * A null expiry counts as stale. Only now.after(expiry) marks the cache stale, so a call at
     * exactly the expiry instant is still fresh. For example, config stored at time t is served
     * from the cache through t + 180 s and refetched after that.
     */
    public void fetchConfig(final Account account, final CacheCallback cacheCallback) {

        // By default, we have an expired cache.
        boolean cacheExpired = true;

        // Check if the cache is not expired.
        if(account.getOrganizationConfigExpiry() != null) {
            Date now = new Date();
            if(!now.after(account.getOrganizationConfigExpiry())) {
                cacheExpired = false;
            }
        }

        if(cacheExpired) {

            XmCallback<XMOrganizationConfig> callback = new XmCallback<XMOrganizationConfig>() {
                @Override
                public void onResponseUnauthorized(Response<XMOrganizationConfig> response) {
                    XLog.logError("OrganizationConfigCache", "Failed to retrieve organization config due to unauthorized request");
                    if (cacheCallback != null) {
                        cacheCallback.onConfigReady(getCachedConfig(account));
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    XLog.logErrorThrowable("OrganizationConfigCache", "Failed to retrieve organization config", t);
                    if (cacheCallback != null) {
                        cacheCallback.onConfigReady(getCachedConfig(account));
                    }
                }

                @Override
                public void onResponse(Response<XMOrganizationConfig> response) {

                    // On success the body replaces the account's config before the callback reads
                    // it back, so the callback receives the new value.
                    if (response.isSuccessful()) {
                        storeConfig(response.body(), account);
                    } else {
                        XLog.logError("OrganizationConfigCache", "Failed to retrieve organization config with HTTP code: " + response.code());
                    }

                    if (cacheCallback != null) {
                        cacheCallback.onConfigReady(getCachedConfig(account));
                    }
                }
            };

            // The request runs asynchronously, so fetchConfig returns before any of the callback
            // methods run.
            retrofitFactory.createRetrofit(context, account, ResourcePath.MOBILE_API_VER_01, OrganizationResource.class)
                    .getOrganizationConfig()
                    .enqueue(callback);
        } else {
            if (cacheCallback != null) {
                cacheCallback.onConfigReady(getCachedConfig(account));
            }
        }
    }

    /**
     * Return the config last stored for the given account. If no config has been stored, returns the config attached to the account model.
     * @param account The account whose configuration will be retrieved.
     * @return The cached config for the given account, or the config within the account model if there is no cached config.
     */
    private XMOrganizationConfig getCachedConfig(final Account account) {
        // The saved copy takes precedence over the passed object, so a caller holding an older
        // Account still gets the latest persisted config. The passed account is used only when
        // nothing is stored under its id.
        Account storedAccount = preferencesManager.getAccount(account.getId());
        if (storedAccount != null) {
            return storedAccount.getOrganizationConfig();
        } else {
            return account.getOrganizationConfig();
        }
    }

    private void storeConfig(final XMOrganizationConfig config, final Account account) {
        // Config and expiry are both set before saveAccount, so the persisted copy that
        // getCachedConfig reads carries them together.
        account.setOrganizationConfig(config);

        // Reset the account expiry
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.SECOND, 180);
        account.setOrganizationConfigExpiry(expiry.getTime());

        // Store the organization config
        preferencesManager.saveAccount(account.getId(), account);
    }
}
