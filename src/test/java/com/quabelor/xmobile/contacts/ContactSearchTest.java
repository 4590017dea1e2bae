/*
 * Drives the contacts screens in Robolectric against a stub server that is started before each
 * test and stopped after it, so each test logs in anew and sees only the server's seeded state.
 * The tests type into the first text field to search, tap a result to open its details, then check
 * what the details screen shows, what its menu stores in the account's preferences, which intent a
 * tapped address starts and whether a menu item is visible. The menuItem helper finds a toolbar
 * menu item by id, and the group tests use it as well.
 */
package com.quabelor.xmobile.contacts;

import android.app.Activity;
import android.content.Intent;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.ContactDetailsTimelineFragment;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.StarredContact;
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
import static org.robolectric.Shadows.shadowOf;

/** Job 22: contact search and contact details (devices, star, send to a device). */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

    /**
     * Server of the running test; assertions read its request log and its state.
     */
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
    public void searchFindsAPersonWhoseDetailsShowTheirDevicesToStarAndWriteTo() {
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_contacts, 5_000);

        // Index 0 picks the first editable field, which takes the search text; the two checks
        // below show one seeded contact matches it and another does not.
        AppDriver.type(screen, 0, "bab");
        screen = AppDriver.follow(screen, 1_500);
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(AppDriver.describe(screen), texts.contains("Bob Babbage"));
        // The negative check proves the list is filtered by the typed text rather than showing
        // every contact.
        assertFalse(AppDriver.describe(screen), texts.contains("Grace Hopper"));

        AppDriver.tap(screen, "Bob Babbage");
        screen = AppDriver.follow(screen, 1_500);
        // Details count as open when a ContactDetailsTimelineFragment is visible, checked with the
        // helper from TemporaryAbsencesTest.
        assertTrue(AppDriver.describe(screen), TemporaryAbsencesTest.shown(screen, ContactDetailsTimelineFragment.class));
        texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(AppDriver.describe(screen), texts.contains("Head Office"));
        assertTrue(AppDriver.describe(screen), texts.contains("bob@example.org"));

        // the star keeps him on the device
        AppDriver.menu(screen, 2);
        // Identifiers are collected in stored order, so comparing with a one-element list also
        // fails on a duplicate or an extra star.
        List<String> starred = new ArrayList<>();
        for (StarredContact c : ((QuabeLorApplication) RuntimeEnvironment.getApplication()).getSharedPreferencesManager().getStarredContacts()) {
            starred.add(c.getIdentifier());
        }
        assertEquals(List.of("bob"), starred);

        // tapping his e-mail device writes to it
        AppDriver.tap(screen, "bob@example.org");
        // getNextStartedActivity takes the next intent the app started; the tap on the address is
        // expected to have started it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto", started.getData().getScheme());
        // For a mailto URI the scheme-specific part is the address itself, so this checks the
        // recipient without further parsing.
        assertEquals("bob@example.org", started.getData().getSchemeSpecificPart());
    }

    /** Only the contact themself and their supervisors (or the supervisors of the group they are seen from) get the absences item. */
    @Test
    public void onlyTheContactAndTheirSupervisorsMayOpenTheirAbsences() {
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_contacts, 5_000);
        // Alan's supervisor is Bob, not Ada
        AppDriver.type(screen, 0, "alan");
        screen = AppDriver.follow(screen, 1_500);
        AppDriver.tap(screen, "Alan Turing");
        screen = AppDriver.follow(screen, 1_500);
        assertTrue(AppDriver.describe(screen), TemporaryAbsencesTest.texts(screen).contains("alan@example.org"));
        // menuItem throws when no toolbar menu has id 3, so passing this line means the item
        // exists but is hidden.
        assertFalse(menuItem(screen, 3).isVisible());
        // The request log holds a GET for the supervisors of the shown person id, so the details
        // screen asked the stub server for them.
        assertTrue(server.requests.contains("GET /api/xm/1/people/0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a54/supervisors"));
        // Going back returns to the search list, where the next search starts.
        screen.onBackPressed();
        screen = AppDriver.follow(screen, 500);

        // Ada supervises Bob
        AppDriver.type(screen, 0, "bob");
        screen = AppDriver.follow(screen, 1_500);
        AppDriver.tap(screen, "Bob Babbage");
        screen = AppDriver.follow(screen, 1_500);
        assertTrue(AppDriver.describe(screen), TemporaryAbsencesTest.texts(screen).contains("bob@example.org"));
        assertTrue(menuItem(screen, 3).isVisible());
    }

    /**
     * Searches the view tree breadth first from the decor view and returns the item with the given
     * menu id from the first Toolbar whose menu holds it; for example, if a toolbar at depth 2 and
     * another at depth 5 both hold the id, the one at depth 2 is returned. When none holds it the
     * test fails with a description of the screen.
     */
    static android.view.MenuItem menuItem(Activity screen, int id) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(screen.getWindow().getDecorView());
        // Unlike the hint search in TemporaryAbsencesTest, views are visited whatever their
        // visibility, so a hidden toolbar still counts; a view tree has no cycles, so each view is
        // queued once and the loop ends.
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof androidx.appcompat.widget.Toolbar && ((androidx.appcompat.widget.Toolbar) v).getMenu().findItem(id) != null) {
                return ((androidx.appcompat.widget.Toolbar) v).getMenu().findItem(id);
            }
            if (v instanceof android.view.ViewGroup) {
                // Children are queued in index order, which keeps the search level by level.
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no menu item " + id + ": " + AppDriver.describe(screen));
    }
}
