/*
 * Drives the app end to end against a StubServer that is started before each test and stopped
 * after it, checking what happens when a logged-in user's tokens stop working. One test ends the
 * server's sessions so that the refresh also fails. It then expects the stored OAuth2 token to be
 * cleared and a login dialog to appear, and a second login through the login screens must land
 * back on the alerts screen as the same user. The other test only expires access tokens, so a
 * refresh_token request must yield a new access token, with no login dialog, and the my-devices
 * screen must still be reached.
 */
package com.quabelor.xmobile.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.alerts.AlertsActivityMvvm;
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 34: an ended session (401 that a refresh cannot mend) → the logged-out dialog → log in again. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    /**
     * Fresh per test; its requests list records each call as a method and path string, which the
     * assertions search.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        // Runs in @After even when an assertion fails, so no server outlives its test.
        server.stop();
    }

    /**
     * Goes through the given screen's application, so it works for whichever activity the test
     * holds at that moment.
     */
    private static Account current(Activity screen) {
        return ((QuabeLorApplication) screen.getApplication()).getSharedPreferencesManager().getCurrentAccount();
    }

    @Test
    public void anEndedSessionAsksToLogInAgainAndTheLoginIsPrefilled() {
        Activity inbox = Session.login(server, "ada", "secret1");

        // Ended before the drawer navigation, so the request that navigation makes and the refresh
        // that follows both fail.
        server.endSessions();
        Activity screen = AppDriver.drawer(inbox, R.id.nav_my_devices, 10_000);

        // The refresh must have been tried before the app gave up; the request log is the failure
        // message, so a miss shows what was called instead.
        assertTrue(server.requests.toString(), server.requests.contains("POST " + StubServer.MOBILE + "oauth2/token?grant_type=refresh_token"));
        // A null token shows the app dropped its credentials rather than keeping the stale ones.
        assertNull(current(screen).getOAuth2Token());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppDriver.describe(screen), dialog);
        assertTrue(dialog.isShowing());
        // The dialog is identified by the text of its AppCompat title view, so any other dialog
        // fails here.
        assertEquals(screen.getString(R.string.dialog_title_login), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, the screen that follow returns must be the login activity.
        Activity login = AppDriver.follow(screen, 10_000);
        assertTrue(AppDriver.describe(login), login instanceof LoginActivityMvvm);
        // the hostname is prefilled without its scheme and the hosting suffix; the stand-in is reached over plain
        // http, so the user types the whole address again
        assertTrue(AppDriver.describe(login), AppDriver.visibleTexts(login.getWindow().getDecorView())
                .contains("127.0.0.1:" + server.port() + "/x"));
        // Field 0 takes the host in the form the stub gives for login, replacing the prefilled
        // text.
        AppDriver.type(login, 0, server.hostForLogin());
        AppDriver.click(login, login.getString(R.string.continue_button));
        // Once the host is accepted, the next login screen asks for the password in field 1; the
        // waits grow with each step, from 10 to 20 to 30 seconds.
        login = AppDriver.follow(login, 20_000);
        AppDriver.type(login, 1, "secret1");
        AppDriver.click(login, login.getString(R.string.log_in_button));
        Activity again = AppDriver.follow(login, 30_000);

        assertTrue(AppDriver.describe(again), again instanceof AlertsActivityMvvm);
        // The same username with a non-null token proves the second login restored the account.
        assertEquals("ada", current(again).getUsername());
        assertNotNull(current(again).getOAuth2Token());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedWithoutAskingTheUser() throws Exception {
        Activity inbox = Session.login(server, "ada", "secret1");
        String before = current(inbox).getOAuth2Token().getAccessToken();
        // Marks how many requests came before the expiry, so only later ones are searched for the
        // refresh.
        int seen = server.requests.size();

        // Only access tokens expire here; unlike endSessions in the other test, the refresh still
        // succeeds.
        server.expireAccessTokens();
        Activity screen = AppDriver.drawer(inbox, R.id.nav_my_devices, 5_000);

        assertTrue(server.requests.toString(), server.requests.subList(seen, server.requests.size())
                .contains("POST " + StubServer.MOBILE + "oauth2/token?grant_type=refresh_token"));
        assertNotNull(current(screen).getOAuth2Token());
        // A different access token shows the refresh actually replaced the old one.
        assertTrue(!before.equals(current(screen).getOAuth2Token().getAccessToken()));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes when there is no dialog, when the dialog is not showing, when it has no AppCompat
        // title, or when its title is not the login title, so only a visible login dialog fails.
        assertTrue(latest == null || !latest.isShowing() || latest.findViewById(androidx.appcompat.R.id.alertTitle) == null
                || !screen.getString(R.string.dialog_title_login).equals(
                        ((TextView) latest.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()));
        // Navigation must still reach My devices, with the refresh unseen by the user.
        assertTrue(AppDriver.describe(screen), screen instanceof com.quabelor.xmobile.mydevices.MyDevicesActivity);
    }
}
