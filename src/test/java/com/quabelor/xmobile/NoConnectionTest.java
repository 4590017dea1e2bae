/*
 * Robolectric tests that log in, then cut both the emulated network and the stub server before
 * opening a screen that needs the server, and expect the no-connection screen. One test restores
 * both and taps retry, expecting a new home request and the screen to close. The other, with a
 * single account, expects logging out to lead to the login screen instead of an account switcher.
 */
package com.quabelor.xmobile;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 33: the no-connection screen, and "try again" once the server can be reached again. */
@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Replaces the active network that the ConnectivityManager shadow reports with a Wi-Fi network
     * that is connected or disconnected in both its detailed and its coarse state.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void withoutConnectionTheScreenOffersToTryAgainAndCloses() throws Exception {
        Activity inbox = Session.login(server, "ada", "secret1");

        // the phone goes offline and the server is out of reach; the next screen opened finds no connection
        setOnline(false);
        server.pause();
        // My devices is opened while offline, so the app lands on the no-connection screen
        // instead.
        Activity screen = AppDriver.drawer(inbox, R.id.nav_my_devices, 5_000);
        assertTrue(AppDriver.describe(screen), screen instanceof NoConnectionActivity);
        // The screen waits for the user rather than closing by itself.
        assertFalse(screen.isFinishing());

        setOnline(true);
        server.resume();
        // Only requests made after this count are checked, so requests sent during login cannot
        // satisfy the assertion.
        int before = server.requests.size();
        AppDriver.click(screen, screen.getString(R.string.retry));
        AppDriver.follow(screen, 3_000);

        assertTrue(server.requests.subList(before, server.requests.size()).contains("GET " + StubServer.MOBILE + "home"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withOneAccountTheScreenOffersLoginInsteadOfTheAccountSwitcher() {
        Activity inbox = Session.login(server, "ada", "secret1");
        setOnline(false);
        server.pause();
        Activity screen = AppDriver.drawer(inbox, R.id.nav_my_devices, 5_000);

        // With a single account there is no account list to switch to.
        assertFalse(AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.xm_accounts_title)));
        AppDriver.click(screen, screen.getString(R.string.log_out));
        Activity login = AppDriver.follow(screen, 5_000);

        assertTrue(screen.isFinishing());
        assertTrue(AppDriver.describe(login), login instanceof LoginActivityMvvm);
    }
}
