package com.quabelor.xmobile.service.retrofit;

import com.quabelor.xmobile.sharedpreferences.model.Account;

/**
 * Utility class for common network tasks, such as refreshing configuration from the server.
 */
public class NetworkHelper {

    private final FeatureToggleUtil featureToggleUtil;
    private final OrganizationConfigCache organizationConfigCache;

    /**
     * @param featureToggleUtil The feature toggle utility to make server calls for values.
     * @param organizationConfigCache The organization config cache to make server calls and cache remote config.
     */
    public NetworkHelper(FeatureToggleUtil featureToggleUtil, OrganizationConfigCache organizationConfigCache) {
        this.featureToggleUtil = featureToggleUtil;
        this.organizationConfigCache = organizationConfigCache;
    }

    /**
     * Refresh the configuration for the given account.
     *
     * @param account The account for which to refresh configuration.
     */
    public void refresh(Account account) {

        // The two refreshes start independently and neither waits for the other. Each skips its
        // request while its data is still fresh.
        featureToggleUtil.refreshFeatureToggles(account);

        organizationConfigCache.fetchConfig(account, null);
    }

    /**
     * Refresh the configuration for the given account, then pass the organization config to the cache callback.
     *
     * @param account The account for which to refresh configuration.
     * @param featureToggleCallback Not invoked; feature toggles are refreshed without a callback.
     * @param cacheCallback A callback to receive the organization config once it is available, or null.
     */
    public void refreshWithCallback(Account account, FeatureToggleUtil.FeatureToggleCallback featureToggleCallback, OrganizationConfigCache.CacheCallback cacheCallback) {

        // The cache callback may run before the feature toggles are applied, since the toggle
        // request is not awaited.
        featureToggleUtil.refreshFeatureToggles(account);

        if (cacheCallback == null) {
            organizationConfigCache.fetchConfig(account, null);
        } else {
            organizationConfigCache.fetchConfig(account, cacheCallback);
        }
    }

}
