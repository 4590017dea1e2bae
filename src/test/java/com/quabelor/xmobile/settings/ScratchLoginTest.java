package com.quabelor.xmobile.settings;

import android.app.Activity;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchLoginTest {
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
    public void explore() throws Exception {
        Activity screen = Session.login(server, "ada", "secret1");
        System.out.println("AFTER LOGIN\n" + AppDriver.describe(screen));
        Activity accounts = AppDriver.drawer(screen, R.id.nav_accounts, 8000);
        System.out.println("ACCOUNTS\n" + AppDriver.describe(accounts));
        Activity about = AppDriver.drawer(accounts, R.id.nav_about, 8000);
        System.out.println("ABOUT\n" + AppDriver.describe(about));
        System.out.println(server.requests);
    }
}
