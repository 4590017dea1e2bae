/*
 * Account authenticator for this app's account type. addAccount answers with an intent that opens
 * the login screen with account switching allowed. The intent carries the requested account type
 * and the authenticator response, so the login flow can report back through that response.
 * getAccountRemovalAllowed always answers false, and every other operation returns null.
 */
package com.quabelor.xmobile.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
import com.quabelor.xmobile.utils.AndroidObjectFactory;

/**
 * Adding an account means launching the login for a new account; the other operations return no result
 * bundle.
 */
public class XmAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;
    /**
     * Supplies the result bundles, so tests can replace how they are created.
     */
    private final AndroidObjectFactory objectFactory;

    public XmAuthenticator(Context context) {
        super(context);
        this.context = context;
        objectFactory = new AndroidObjectFactory();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Bundle resultBundle = objectFactory.newBundle();
        // The caller starts this login intent itself; nothing is launched from here.
        resultBundle.putParcelable(AccountManager.KEY_INTENT, new LoginActivityMvvm.IntentBuilder(context).setAllowAccountSwitching(true).build()
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response));
        return resultBundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Credentials are never confirmed here. The methods below that also return null give no
        // result bundle in the same way.
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    /**
     * The refusal applies to removal requests routed through the authenticator.
     * XmAccountManagerHelper.removeAccount uses removeAccountExplicitly instead.
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        //account removal through the AccountManager is not allowed.
        Bundle resultBundle = objectFactory.newBundle();
        // Reports false whatever the account or response.
        resultBundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return resultBundle;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }
}
