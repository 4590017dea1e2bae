/*
 * Drives group search and group details in Robolectric against a stub server started before each
 * test and stopped after it. The test switches the contacts screen to its group tab, filters by
 * typed text, opens a group, stars it through the menu and checks both the stored star and the
 * checkbox of the rebuilt menu, then walks from a shift to its members and on to one member's
 * details. Screen text and fragment checks come from TemporaryAbsencesTest's helpers and the menu
 * lookup from ContactSearchTest.
 */
package com.quabelor.xmobile.contacts;

import android.app.Activity;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.ContactDetailsTimelineFragment;
import com.quabelor.xmobile.GroupDetailsFragment;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.StarredGroup;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 23: group search, group details and the on-call timeline. */
@RunWith(RobolectricTestRunner.class)
public class GroupTimelineTest {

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
    public void aGroupFoundBySearchShowsWhoIsOnCallInItsShifts() {
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_contacts, 5_000);
        // Tapping the group tab label switches the search from people to groups before anything is
        // typed.
        AppDriver.tap(screen, screen.getString(R.string.group_label));
        screen = AppDriver.follow(screen, 1_000);
        AppDriver.type(screen, 0, "netw");
        screen = AppDriver.follow(screen, 1_500);
        List<String> texts = TemporaryAbsencesTest.texts(screen);
        assertTrue(AppDriver.describe(screen), texts.contains("Network Team"));
        assertFalse(AppDriver.describe(screen), texts.contains("Database Team"));

        AppDriver.tap(screen, "Network Team");
        screen = AppDriver.follow(screen, 1_500);
        assertTrue(AppDriver.describe(screen), TemporaryAbsencesTest.shown(screen, GroupDetailsFragment.class));
        assertTrue(AppDriver.describe(screen), TemporaryAbsencesTest.texts(screen).contains("Network 24x7"));

        // the group is starred on the device
        AppDriver.menu(screen, 2);
        List<String> starred = new ArrayList<>();
        for (StarredGroup g : ((QuabeLorApplication) RuntimeEnvironment.getApplication()).getSharedPreferencesManager().getStarredGroups()) {
            starred.add(g.getGroupName());
        }
        // The stored list is compared as a whole, so a second star or a duplicate of this one
        // fails it.
        assertEquals(List.of("Network Team"), starred);
        // Forces the options menu to be built again, so the checkbox checked below is set from the
        // stored star and not left over from the tap.
        screen.invalidateOptionsMenu();
        AppDriver.follow(screen, 300);
        // and shows as starred when its menu is built again
        assertTrue(((android.widget.CheckBox) ContactSearchTest.menuItem(screen, 2).getActionView()).isChecked());

        // a shift opens on its members in escalation order; a member opens on their details
        AppDriver.tap(screen, "Network 24x7");
        screen = AppDriver.follow(screen, 1_000);
        texts = TemporaryAbsencesTest.texts(screen);
        // Both indexes are checked in one assertion: a missing first member gives -1 and fails the
        // first half, a missing second member gives -1 and fails the second; first at 2 and second
        // at 5 passes, second at 1 fails.
        assertTrue(AppDriver.describe(screen), texts.indexOf("Bob Babbage") >= 0 && texts.indexOf("Alan Turing") > texts.indexOf("Bob Babbage"));
        AppDriver.tap(screen, "Alan Turing");
        screen = AppDriver.follow(screen, 1_500);
        assertTrue(AppDriver.describe(screen), TemporaryAbsencesTest.shown(screen, ContactDetailsTimelineFragment.class));
        assertTrue(AppDriver.describe(screen), TemporaryAbsencesTest.texts(screen).contains("alan@example.org"));
    }
}
