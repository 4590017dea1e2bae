/*
 * Runs two end-to-end logins from the launcher against a StubServer started before each test. In
 * the first, the user types the host, continues, enters user and password, and must end in the
 * alerts inbox. In the second, the user goes back from the password screen to the hostname screen,
 * retypes the host, and continues again. A wrong password must then bring a toast naming the user
 * name or password while the password screen stays.
 */
package com.quabelor.xmobile.login;

import android.app.Activity;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.alerts.AlertsActivityMvvm;
import com.quabelor.xmobile.login.mvvm.ShowHostnameFragment;
import com.quabelor.xmobile.login.mvvm.ShowQuabeLorLoginFragment;
import com.quabelor.xmobile.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void passwordLoginFromTheLauncherEndsOnTheAlertsInbox() {
        Activity screen = AppDriver.launch(20_000);
        AppDriver.type(screen, 0, server.hostForLogin());
        AppDriver.click(screen, screen.getString(com.quabelor.xmobile.R.string.continue_button));
        // Continuing must reach the password screen, whose fields the next steps fill.
        screen = AppDriver.follow(screen, 20_000);

        AppDriver.type(screen, 0, "ada");
        AppDriver.type(screen, 1, "secret1");
        AppDriver.click(screen, screen.getString(com.quabelor.xmobile.R.string.log_in_button));
        // Login gets the longest limit of the run, since it includes the server round trip and the
        // switch to the inbox.
        screen = AppDriver.follow(screen, 30_000);

        // The failure message is the class name of the activity actually reached.
        assertTrue(screen.getClass().getName(), screen instanceof AlertsActivityMvvm);
    }

    @Test
    public void continueWorksAgainAfterBackAndAWrongPasswordIsNamedAsSuch() {
        Activity screen = AppDriver.launch(20_000);
        AppDriver.type(screen, 0, server.hostForLogin());
        AppDriver.click(screen, screen.getString(R.string.continue_button));
        screen = AppDriver.follow(screen, 20_000);
        assertTrue(AppDriver.describe(screen), shown(screen) instanceof ShowQuabeLorLoginFragment);

        // Back from the password screen must return to the hostname screen inside the same
        // activity.
        screen.onBackPressed();
        AppDriver.follow(screen, 1_000);
        assertTrue(AppDriver.describe(screen), shown(screen) instanceof ShowHostnameFragment);
        // the field shows the host without its scheme, and the stand-in serves http only: type the address again
        AppDriver.type(screen, 0, server.hostForLogin());
        // Continue must work a second time after the return, reaching the password screen again.
        AppDriver.click(screen, screen.getString(R.string.continue_button));
        screen = AppDriver.follow(screen, 20_000);
        assertTrue(AppDriver.describe(screen), shown(screen) instanceof ShowQuabeLorLoginFragment);

        AppDriver.type(screen, 0, "ada");
        // "secret2" differs from the "secret1" that the first test logs in with, so the server
        // rejects it.
        AppDriver.type(screen, 1, "secret2");
        AppDriver.click(screen, screen.getString(R.string.log_in_button));
        screen = AppDriver.follow(screen, 5_000);
        // The toast's own text is the failure message, so a different error shows up in the
        // report.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("user name or password"));
        assertTrue(AppDriver.describe(screen), shown(screen) instanceof ShowQuabeLorLoginFragment);
    }

    /**
     * Reads the fragment in main_content_frame, where the login activity swaps its screens.
     */
    private static androidx.fragment.app.Fragment shown(Activity screen) {
        return ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }
}
