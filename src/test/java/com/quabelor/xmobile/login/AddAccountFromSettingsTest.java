package com.quabelor.xmobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.quabelor.xmobile.authentication.AccountAuthenticatorService;
import com.quabelor.xmobile.authentication.XmAuthenticatorActivity;
import com.quabelor.xmobile.start.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 35: Android's Settings → Accounts → Add account. The test plays the system's part: it binds the app's
 * authenticator service as the account manager does and calls the authenticator through its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAccountFromSettingsTest {

    private IAccountAuthenticator authenticator;
    private final Bundle[] result = new Bundle[1];
    private final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
        @Override
        public void onResult(Bundle value) {
            result[0] = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            throw new AssertionError(errorCode + " " + errorMessage);
        }
    };

    @Before
    public void bindAuthenticator() {
        // the account manager (the system) holds this permission when it calls an authenticator
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IBinder binder = Robolectric.buildService(AccountAuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        assertNotNull(binder);
        authenticator = IAccountAuthenticator.Stub.asInterface(binder);
    }

    @Test
    public void addAccountOpensTheAuthenticatorScreen() throws Exception {
        authenticator.addAccount(response, "com.quabelor", null, null, new Bundle());

        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertNotNull(intent);
        assertEquals("com.quabelor", intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        Activity screen = AppDriver.start(intent);
        assertEquals(XmAuthenticatorActivity.class, screen.getClass());
        View content = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("layout/authenticator_activity_0", content.getTag());
    }

    @Test
    public void removingTheAccountFromSettingsIsRefused() throws Exception {
        authenticator.getAccountRemovalAllowed(response, new Account("ada@http://127.0.0.1", "com.quabelor"));

        assertFalse(result[0].getBoolean(AccountManager.KEY_BOOLEAN_RESULT, true));
    }
}
