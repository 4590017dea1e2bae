/*
 * Keeps the app's account records in step with Android AccountManager entries of one account type.
 * Each entry is tied to an app account through an ACCOUNT_ID user-data value, and findAccount
 * resolves that link before every add, update, refresh, migrate or remove. Writing stamps version
 * 1, stores the username, and saves the OAuth2 token as JSON with its access and refresh tokens
 * encrypted per account by CipherUtil. Reading reverses this for version-1 entries and falls back
 * to the stored values if decryption fails. For older entries it copies only the access token,
 * taken from the full-access token slot.
 */
package com.quabelor.xmobile.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.utils.CipherUtil;
import com.quabelor.xmobile.utils.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.NoSuchPaddingException;

public class XmAccountManagerHelper {

    private static final String USERNAME_KEY = "XM_USERNAME";
    private static final String ACCOUNT_MANAGER_VERSION_KEY = "ACCOUNT_VERSION";
    /**
     * This is the only version value ever written. Entries with no version, or with any other
     * number, are read as older entries.
     */
    private static final int ACCOUNT_MANAGER_VERSION_V1 = 1;
    /**
     * Token slot that holds the JSON token with encrypted fields in version-1 entries.
     */
    private static final String X_AUTHTOKEN_TYPE = "OAUTH2";
    /**
     * Token slot read for entries older than version 1.
     */
    private static final String X_AUTHTOKEN_FULL_ACCESS = "Full access";
    private static final String X_AUTHTOKEN_SSO = "SSO";
    private static final String X_ACCOUNT_TYPE = "com.quabelor";
    /**
     * User-data key that links an AccountManager entry to an app account id; isAccountMatch
     * compares on it.
     */
    private static final String X_ACCOUNT_ID = "ACCOUNT_ID";

    /**
     * Used by CipherUtil and to reach the application's shared preferences manager.
     */
    private final Context context;
    private final AccountManager accountManager;

    public XmAccountManagerHelper(Context context, AccountManager accountManager) {
        this.context = context;
        this.accountManager = Objects.requireNonNull(accountManager);
    }

    /**
     * Fills appAccount in place from the entry. usePreviousTokenCryptoSpecKey is passed to
     * CipherUtil as null when it is absent.
     */
    private void loadAccountManagerAttributes(AccountManager accountManager, Account account, com.quabelor.xmobile.sharedpreferences.model.Account appAccount, Optional<String> usePreviousTokenCryptoSpecKey) {
        appAccount.setUsername(accountManager.getUserData(account, USERNAME_KEY));
        // A stored "1" becomes 1 and takes the version-1 path. A non-numeric value such as "abc"
        // becomes -1 and is logged, and a missing value stays absent. Both of those take the
        // older-entry path.
        Optional<Integer> accountManagerAssumedVersion = Optional.fromNullable(accountManager.getUserData(account, ACCOUNT_MANAGER_VERSION_KEY))
                .transform((v) -> {
                    Integer versionNumber;
                    try {
                        versionNumber = Integer.parseInt(v);
                    } catch (NumberFormatException ex) {
                        versionNumber = -1;
                        XLog.logErrorThrowable(XmAccountManagerHelper.class.getName(), "Invalid ACCOUNT_VERSION: '" + v + "', but it should have been a number.", ex);
                    }
                    return versionNumber;
                });
        if (accountManagerAssumedVersion.isPresent() && accountManagerAssumedVersion.get() == ACCOUNT_MANAGER_VERSION_V1) {
            // The tokens are stored encrypted with a key tied to this account.
            String token = accountManager.peekAuthToken(account, X_AUTHTOKEN_TYPE);
            // If the slot is empty or does not parse, the result is null and the app account's
            // token is cleared.
            OAuth2Token oauthToken = ImageUtil.fromJson(token, OAuth2Token.class);
            if (oauthToken == null) {
                appAccount.setOAuth2Token(null);
            } else {
                // The decrypted values go into a copy, so the parsed originals stay available for
                // the fallback below.
                OAuth2Token oAuth2Token = new OAuth2Token(oauthToken);
                try {
                    oAuth2Token.setRefreshToken(CipherUtil.decrypt(context, appAccount, oauthToken.getRefreshToken(), usePreviousTokenCryptoSpecKey.orNull()));
                    oAuth2Token.setAccessToken(CipherUtil.decrypt(context, appAccount, oauthToken.getAccessToken(), usePreviousTokenCryptoSpecKey.orNull()));
                } catch (NoSuchAlgorithmException | UnsupportedEncodingException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException | NoSuchElementException ex) {
                    XLog.logErrorThrowable(XmAccountManagerHelper.class.getName(), "Exception occurred decrypting the token stored in Account Manager", ex);
                    // If decryption fails, the token keeps the values exactly as they were stored.
                    oAuth2Token.setRefreshToken(oauthToken.getRefreshToken());
                    oAuth2Token.setAccessToken(oauthToken.getAccessToken());
                }
                appAccount.setOAuth2Token(oAuth2Token);
            }
        } else {
            // This path writes into the app account's existing token object and needs that object
            // to be non-null. Any exception thrown here is caught and logged by
            // refreshAccountAttributes.
            appAccount.getOAuth2Token().setAccessToken(accountManager.peekAuthToken(account, X_AUTHTOKEN_FULL_ACCESS));
        }
    }

    /**
     * The version is stamped before anything else, so it stays at 1 even if the token write below
     * fails. A later load then finds an empty token slot and clears the app account's token.
     */
    private void updateAccountManagerAttributes(AccountManager accountManager, Account account, com.quabelor.xmobile.sharedpreferences.model.Account appAccount) {
        accountManager.setUserData(account, ACCOUNT_MANAGER_VERSION_KEY, Integer.toString(ACCOUNT_MANAGER_VERSION_V1));
        // For SSO accounts, any non-empty SSO token held by AccountManager is invalidated on every
        // update.
        if (appAccount.isSSOAccount()) {
            //invalidate the SSO token in the AccountManager if it's there.
            String ssoToken = accountManager.peekAuthToken(account, X_AUTHTOKEN_SSO);
            if (!Strings.isNullOrEmpty(ssoToken)) {
                accountManager.invalidateAuthToken(X_ACCOUNT_TYPE, ssoToken);
            }
        }
        accountManager.setUserData(account, USERNAME_KEY, appAccount.getUsername());
        OAuth2Token oauthToken = appAccount.getOAuth2Token();

        // If the app account has no token, only the version and username are written, and any
        // token already stored is left as it was.
        if (oauthToken != null) {
            try {
                // When JSON is already stored and parses, that stored token is what gets encrypted
                // and written back. The app account's token is used only when nothing parses.
                String accountToken = accountManager.peekAuthToken(account, X_AUTHTOKEN_TYPE);
                OAuth2Token accountOAuthToken = ImageUtil.fromJson(accountToken, OAuth2Token.class);

                if (accountOAuthToken == null) {
                    accountOAuthToken = new OAuth2Token(oauthToken);
                }

                accountOAuthToken.setRefreshToken(CipherUtil.encrypt(context, appAccount, accountOAuthToken.getRefreshToken()));
                accountOAuthToken.setAccessToken(CipherUtil.encrypt(context, appAccount, accountOAuthToken.getAccessToken()));
                accountManager.setAuthToken(account, X_AUTHTOKEN_TYPE, ImageUtil.toJson(accountOAuthToken));

                // Copies the per-account crypto-spec preference, defaulting to empty, into the
                // token-crypto preference for the same account.
                QuabeLorApplication application = (QuabeLorApplication) context.getApplicationContext();
                XSharedPreferencesManager sharedPrefManager = application.getSharedPreferencesManager();
                String usePreviousTokenCryptoSpecKey = sharedPrefManager.getString2(appAccount,
                        XSharedPreferences.PREF_KEY_XM_SSO_TOKEN_CRYPTO_SPEC.getKeyString(context), "");
                sharedPrefManager.putString(appAccount, XSharedPreferences.PREF_KEY_XM_SSO_TOKEN_CRYPTO.getKeyString(context), usePreviousTokenCryptoSpecKey);
            } catch (Exception ex) {
                XLog.logErrorThrowable(XmAccountManagerHelper.class.getName(), "updateAccountManagerAttributes: ", ex);
                accountManager.setAuthToken(account, X_AUTHTOKEN_TYPE, null);
                accountManager.setAuthToken(account, X_AUTHTOKEN_SSO, null);
            }
        }
    }

    //instance-specific methods
    public Account addAccount(com.quabelor.xmobile.sharedpreferences.model.Account appAccount) {
        // The app account id goes into the initial user data, so findAccount can match the new
        // entry at once. No password is stored.
        Account amAccount = new Account(Objects.requireNonNull(appAccount).generateAMDisplayName(), X_ACCOUNT_TYPE);
        Bundle userData = new Bundle();
        userData.putString(X_ACCOUNT_ID, appAccount.getId());
        accountManager.addAccountExplicitly(amAccount, null, userData);
        updateAccountManagerAttributes(accountManager, amAccount, appAccount);
        return amAccount;
    }

    /**
     * Does nothing when no entry matches the app account.
     */
    public void removeAccount(com.quabelor.xmobile.sharedpreferences.model.Account appAccount) {
        Account amAccount = findAccount(appAccount);
        if (amAccount != null) {
            accountManager.removeAccountExplicitly(amAccount);
        }
    }

    /**
     * Returns the distinct names of the device accounts that look like e-mail addresses.
     * @return the matching account names
     */
    public List<String> getEmailAddresses() {
        // The set removes duplicate names, and the order of the returned list is not defined.
        HashSet<String> emailAddresses = new HashSet<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Starts as an empty array, so a missing permission gives an empty list instead of an
        // error.
        Account[] accounts = new Account[0];
        try {
            accounts = accountManager.getAccounts();
        } catch(SecurityException se) {
            XLog.logWarningThrowable(XmAccountManagerHelper.class.getName(), "don't have permission to fetch accounts",se);
        }
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emailAddresses.add(account.name);
            }
        }
        return new ArrayList<>(emailAddresses);
    }

    /**
     * Returns the first entry of this account type whose ACCOUNT_ID equals the app account id, or
     * null if none matches. A null appAccount throws NullPointerException.
     */
    public Account findAccount(com.quabelor.xmobile.sharedpreferences.model.Account appAccount) {
        Objects.requireNonNull(appAccount);
        return Arrays.asList(accountManager.getAccountsByType(X_ACCOUNT_TYPE)).stream()
                .filter(amAccount -> this.isAccountMatch(appAccount, amAccount))
                .findFirst().orElse(null);
    }

    public boolean isAccountMatch(com.quabelor.xmobile.sharedpreferences.model.Account appAccount, Account account) {
        // Objects.equals makes a null app id match an entry that has no ACCOUNT_ID value.
        return Objects.equals(accountManager.getUserData(account, X_ACCOUNT_ID), appAccount.getId());
    }

    /**
     * Updates appAccount in place. When no entry matches, appAccount is left unchanged, and any
     * failure while loading is logged and swallowed.
     */
    public void refreshAccountAttributes(com.quabelor.xmobile.sharedpreferences.model.Account appAccount, Optional<String> usePreviousTokenCryptoSpecKey) {
        Account account = findAccount(appAccount);
        if (account != null) {
            try {
                loadAccountManagerAttributes(accountManager, account, appAccount, usePreviousTokenCryptoSpecKey);
            } catch(Exception ex) {
                // The attributes may not be readable; ignore the failure and continue.
                XLog.logErrorThrowable(XmAccountManagerHelper.class.getName(), "Unable to fetch account manager attributes. Ignoring and continuing.", ex);
            }
        }
    }

    /**
     * Brings the account's AccountManager entry to version 1: an entry written by an older version
     * gets its token stored as JSON with fields encrypted by the current cipher. An entry that is
     * already version 1, or a missing entry, is left as it is.
     */
    public void migrateOAuthToken(com.quabelor.xmobile.sharedpreferences.model.Account appAccount) {
        Account account = findAccount(appAccount);
        if (account == null) {
            return;
        }
        String version = accountManager.getUserData(account, ACCOUNT_MANAGER_VERSION_KEY);
        // Compares as text, so only an exact "1" skips the rewrite. A missing value, "01" or "abc"
        // all trigger updateAccountManagerAttributes.
        if (!Integer.toString(ACCOUNT_MANAGER_VERSION_V1).equals(version)) {
            updateAccountManagerAttributes(accountManager, account, appAccount);
        }
    }

    /**
     * Returns the entry it created or found. An existing entry gets its attributes rewritten on
     * every call.
     */
    public Account addOrUpdateAccount(com.quabelor.xmobile.sharedpreferences.model.Account appAccount){
        if(findAccount(appAccount) == null){
            return addAccount(appAccount);
        } else {
            // This is a second lookup. If it comes back null, Preconditions throws
            // NullPointerException before any attributes are written.
            Account account = findAccount(appAccount);
            Preconditions.checkNotNull(account);
            updateAccountManagerAttributes(accountManager, account, appAccount);
            return account;
        }
    }
}
