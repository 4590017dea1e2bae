/*
 * Robolectric tests that log in as two users with different permissions and read the visibility of
 * the navigation drawer's menu items. They then use the drawer to move between the events and
 * alerts screens. A fresh stub server runs for each test.
 */
package com.quabelor.xmobile.alerts;

import android.app.Activity;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.events.view.EventsActivity;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The navigation drawer shows the items the access token's permission bits allow, and its items open their screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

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
    public void aUserWithoutTheMenuBitsSeesNoSendEventsOrContacts() {
        Activity screen = Session.login(server, "bob", "secret2");
        // bob has no push device: the app says so before it opens the inbox
        Ui.confirm(screen.getString(R.string.push_notifications_not_configured));
        // Following after the confirm waits for the alerts screen it leads to.
        screen = AppDriver.follow(screen, 3_000);
        assertTrue(AppDriver.describe(screen), screen instanceof AlertsActivityMvvm);
        Menu menu = drawerMenu(screen);

        // Items that the permission bits do not allow stay in the menu but are hidden, so findItem
        // still finds them.
        assertFalse(menu.findItem(R.id.nav_send).isVisible());
        assertFalse(menu.findItem(R.id.nav_events).isVisible());
        assertFalse(menu.findItem(R.id.nav_contacts).isVisible());
        // Alerts and my devices are shown to bob even without the menu bits.
        assertTrue(menu.findItem(R.id.nav_alerts).isVisible());
        assertTrue(menu.findItem(R.id.nav_my_devices).isVisible());
    }

    @Test
    public void aUserWithTheMessagingBitReachesEventsThroughTheDrawer() {
        Activity screen = Session.login(server, "ada", "secret1");
        Menu menu = drawerMenu(screen);
        assertTrue(menu.findItem(R.id.nav_send).isVisible());
        assertTrue(menu.findItem(R.id.nav_contacts).isVisible());

        // drawer opens the item from the current screen and returns the screen it leads to.
        screen = AppDriver.drawer(screen, R.id.nav_events, 3_000);
        assertTrue(AppDriver.describe(screen), screen instanceof EventsActivity);

        // The events screen has the same drawer, which leads back to the alerts.
        screen = AppDriver.drawer(screen, R.id.nav_alerts, 3_000);
        assertTrue(AppDriver.describe(screen), screen instanceof AlertsActivityMvvm);
    }

    private static Menu drawerMenu(Activity screen) {
        // Reads the menu without opening the drawer; visibility is the item's own flag, not
        // whether the drawer is showing.
        NavigationView drawer = screen.findViewById(R.id.navigation_view);
        return drawer.getMenu();
    }
}
