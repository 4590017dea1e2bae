package com.quabelor.xmobile.login;

import android.app.Activity;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.alerts.AlertsActivityMvvm;
import com.quabelor.xmobile.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        screen = AppDriver.follow(screen, 20_000);

        AppDriver.type(screen, 0, "ada");
        AppDriver.type(screen, 1, "secret1");
        AppDriver.click(screen, screen.getString(com.quabelor.xmobile.R.string.log_in_button));
        screen = AppDriver.follow(screen, 30_000);

        assertTrue(screen.getClass().getName(), screen instanceof AlertsActivityMvvm);
    }
}
