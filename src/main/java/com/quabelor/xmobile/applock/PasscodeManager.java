/*
 * Decides whether the PIN lock applies and whether it has timed out. It scans the organization
 * configs of all active accounts and picks the one with the shortest PIN timeout. That strictest
 * config can require a lock even when the current config does not, and its timeout alone decides
 * whether an earlier PIN entry has expired.
 */
package com.quabelor.xmobile.applock;

import com.google.common.base.Optional;
import com.quabelor.xmobile.model.xm.XMOrganizationConfig;
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.utils.AccountLogoutUtil;

import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * The AccountLogoutUtil constructor argument is not kept.
 */
public class PasscodeManager {

    private final Account account;
    private final XSharedPreferencesManager sharedPreferencesManager;
    private final AppLevelSharedPreferencesManager appLevelSharedPreferencesManager;


    public PasscodeManager(Account account, XSharedPreferencesManager sharedPreferencesManager, AppLevelSharedPreferencesManager appLevelSharedPreferencesManager, AccountLogoutUtil accountLogoutUtil) {
        this.account = account;
        this.sharedPreferencesManager = sharedPreferencesManager;
        this.appLevelSharedPreferencesManager = appLevelSharedPreferencesManager;
    }


    public boolean isPinLockEnabled(XMOrganizationConfig orgConfig) {
        return orgConfig != null && orgConfig.isMobilePINLockEnabled();
    }

    /**
     * Keeps the enabled config with the smallest timeout, and the first one wins a tie. For
     * example, enabled timeouts of 15, 5 and 5 minutes give the first 5-minute config. If no
     * active account has PIN lock enabled, the result is absent.
     */
    public Optional<XMOrganizationConfig> findStrictestPinLockConfig() {
        XMOrganizationConfig strictestPinLockConfig = null;
        for (Account androidAccount : sharedPreferencesManager.getActiveAccounts()) {
            XMOrganizationConfig config = androidAccount.getOrganizationConfig();
            if (isPinLockEnabled(config)) {
                if (!isPinLockEnabled(strictestPinLockConfig) || strictestPinLockConfig.getMobilePINLockTimeout() > config.getMobilePINLockTimeout()) {
                    strictestPinLockConfig = config;
                }
            }
        }
        return Optional.fromNullable(strictestPinLockConfig);
    }

    public boolean isLockRequired(XMOrganizationConfig orgConfig) {
        // A lock is needed when the given config or any active account enables PIN lock, and only
        // when this account holds an OAuth2 token.
        return (isPinLockEnabled(orgConfig) || isPinLockEnabled(findStrictestPinLockConfig().orNull())) && account.getOAuth2Token() != null;
    }

    /**
     * Never reports expiry unless device security has been authenticated. A null
     * pinAuthenticatedTime also counts as not expired.
     */
    public boolean isPinLockExpired(Instant pinAuthenticatedTime) {
        boolean isExpired = false;
        if (appLevelSharedPreferencesManager.isDeviceSecurityAuthenticated()) {
            Optional<XMOrganizationConfig> strictestPinLockConfig = findStrictestPinLockConfig();
            boolean isEnabled = isPinLockEnabled(strictestPinLockConfig.orNull());
            // The timeout is in minutes. A PIN entered 12 minutes ago with a 10-minute strictest
            // timeout is expired, and one entered 8 minutes ago is not.
            if (isEnabled = isEnabled ? (pinAuthenticatedTime != null && pinAuthenticatedTime.plus(strictestPinLockConfig.get().getMobilePINLockTimeout(), ChronoUnit.MINUTES).isBefore(Instant.now())) : false) {
                isExpired = true;
            }

        }
        return isExpired;
    }
}
