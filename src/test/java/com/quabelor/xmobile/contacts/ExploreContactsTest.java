package com.quabelor.xmobile.contacts;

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
public class ExploreContactsTest {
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
    public void explore() {
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_contacts, 10_000);
        AppDriver.type(screen, 0, "bob");
        screen = AppDriver.follow(screen, 1_000);
        AppDriver.tap(screen, "Bob Babbage");
        screen = AppDriver.follow(screen, 1_000);
        AppDriver.menu(screen, 2);
        System.out.println("=== details bob starred\n" + AppDriver.describe(screen));
        screen.onBackPressed();
        screen = AppDriver.follow(screen, 1_000);
        AppDriver.tap(screen, "Group");
        screen = AppDriver.follow(screen, 1_000);
        AppDriver.tap(screen, "Database Team");
        screen = AppDriver.follow(screen, 1_000);
        System.out.println("=== group details\n" + AppDriver.describe(screen));
        AppDriver.menu(screen, 2);
        AppDriver.tap(screen, "Business Hours");
        screen = AppDriver.follow(screen, 1_000);
        System.out.println("=== expanded\n" + AppDriver.describe(screen));
        screen = AppDriver.drawer(screen, R.id.nav_starred, 5_000);
        System.out.println("=== starred\n" + AppDriver.describe(screen));
        AppDriver.tap(screen, "Group");
        screen = AppDriver.follow(screen, 1_000);
        System.out.println("=== starred groups\n" + AppDriver.describe(screen));
    }
}
