/*
 * Plays the system account manager against the app's authenticator: Robolectric builds the
 * service, binds it with the authenticator intent, and wraps the binder as IAccountAuthenticator.
 * Each call answers through the response stub, which stores the bundle in result. One test follows
 * the Intent that addAccount returns into the login. There, Back must add no account, and a full
 * login must add exactly one account of type "com.quabelor". The other test checks that removing
 * an account is refused. A StubServer is started before each test and stopped after it.
 */
package com.quabelor.xmobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.authentication.AccountAuthenticatorService;
import com.quabelor.xmobile.login.mvvm.ShowHostnameFragment;
import com.quabelor.xmobile.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 35: Android's Settings → Accounts → Add account. The test plays the system's part: it binds the app's
 * authenticator service as the account manager does and calls the authenticator through its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAccountFromSettingsTest {

    private StubServer server;
    private IAccountAuthenticator authenticator;
    /**
     * A one-slot array lets the anonymous stub store the answer; each test reads result[0] right
     * after the authenticator call, so the answer must have arrived by then.
     */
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
            // Any error the authenticator reports fails the test at once, carrying the code and
            // message.
            throw new AssertionError(errorCode + " " + errorMessage);
        }
    };

    @Before
    public void bindAuthenticator() throws Exception {
        server = StubServer.start();
        // the account manager (the system) holds this permission when it calls an authenticator
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // Binding with ACTION_AUTHENTICATOR_INTENT mirrors how the account manager reaches an
        // authenticator; a null binder would mean the service refused that intent.
        IBinder binder = Robolectric.buildService(AccountAuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        assertNotNull(binder);
        authenticator = IAccountAuthenticator.Stub.asInterface(binder);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addAccountOpensTheLoginWhereLoggingInAddsTheAccount() throws Exception {
        // Asks for an account of type "com.quabelor" with no token type, no required features and
        // empty options; the answer must carry the login Intent under KEY_INTENT.
        authenticator.addAccount(response, "com.quabelor", null, null, new Bundle());
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertNotNull(intent);
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Back leaves the login and adds nothing
        Activity screen = AppDriver.launch(intent, 5_000);
        // The Intent must open the login on the hostname screen before anything is typed.
        assertTrue(AppDriver.describe(screen), shown(screen) instanceof ShowHostnameFragment);
        screen.onBackPressed();
        AppDriver.follow(screen, 1_000);
        // After Back, the login activity must be finishing and no account of the type may exist
        // yet.
        assertTrue(screen.isFinishing());
        assertEquals(0, accounts.getAccountsByType("com.quabelor").length);

        // A second activity is started from the same Intent, so the Back run leaves nothing behind
        // for the login run.
        screen = AppDriver.follow(AppDriver.start(intent), 5_000);
        AppDriver.type(screen, 0, server.hostForLogin());
        AppDriver.click(screen, screen.getString(R.string.continue_button));
        screen = AppDriver.follow(screen, 20_000);
        // Field 0 takes the user name and field 1 the password.
        AppDriver.type(screen, 0, "ada");
        AppDriver.type(screen, 1, "secret1");
        AppDriver.click(screen, screen.getString(R.string.log_in_button));
        AppDriver.follow(screen, 30_000);
        // Exactly one account, so the login adds it once and does not add a duplicate.
        assertEquals(1, accounts.getAccountsByType("com.quabelor").length);
    }

    @Test
    public void removingTheAccountFromSettingsIsRefused() throws Exception {
        // The account name joins user and host with "@"; the server is not contacted for this
        // call.
        authenticator.getAccountRemovalAllowed(response, new Account("ada@http://127.0.0.1", "com.quabelor"));

        // The default of true makes a missing result key fail the assertion, so only an explicit
        // false passes.
        assertFalse(result[0].getBoolean(AccountManager.KEY_BOOLEAN_RESULT, true));
    }

    private static androidx.fragment.app.Fragment shown(Activity screen) {
        return ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }
}
