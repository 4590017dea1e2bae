/*
 * Checks the starred picker reached from a send form's recipients. Stars are written straight into
 * the account preferences after login; the test then opens the send screen's forms tab, picks a
 * form, opens its recipient search and asks for starred people. It checks that people and groups
 * sit on separate tabs, that a picked person is saved back, and that the form then lists them
 * among its recipients.
 */
package com.quabelor.xmobile.contacts;

import android.app.Activity;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.StarredContactsActivity;
import com.quabelor.xmobile.model.StarredContact;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 36: the starred contacts and groups kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class StarredContactsTest {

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
    public void theStarredPickerOfTheSendFormsRecipientsAddsThePickedPeople() {
        Activity screen = Session.login(server, "ada", "secret1");
        // as the stars of contact and group details store them
        XSharedPreferencesManager preferences = ((QuabeLorApplication) RuntimeEnvironment.getApplication()).getSharedPreferencesManager();
        // Seeding comes after login and before the send screen opens, so whatever the picker lists
        // must come from these stored entries.
        preferences.addStarredContact(new StarredContact("0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a53", "Grace", "Hopper", "grace", "New York Office"));
        preferences.addStarredGroup("Facilities", "9a000000-0000-4000-8000-000000000003");

        // Send message → a form → its recipients → the starred contacts
        screen = AppDriver.drawer(screen, R.id.nav_send, 10_000);
        // The forms tab is chosen by its label text before a form is tapped by name.
        AppDriver.tap(screen, screen.getString(R.string.forms_tab));
        screen = AppDriver.follow(screen, 3_000);
        AppDriver.tap(screen, "General Announcement");
        Activity form = AppDriver.follow(screen, 3_000);
        AppDriver.press(form.findViewById(R.id.recipient_search_bar));
        AppDriver.click(form, form.getString(R.string.select_starred_people));
        screen = AppDriver.follow(form, 3_000);
        assertTrue(AppDriver.describe(screen), screen instanceof StarredContactsActivity);
        assertTrue(AppDriver.describe(screen), TemporaryAbsencesTest.texts(screen).contains("Grace Hopper"));
        // The people tab comes up first: the starred person is listed and the starred group is
        // not.
        assertFalse(AppDriver.describe(screen), TemporaryAbsencesTest.texts(screen).contains("Facilities"));

        AppDriver.tap(screen, screen.getString(R.string.group_label));
        AppDriver.follow(screen, 500);
        assertTrue(AppDriver.describe(screen), TemporaryAbsencesTest.texts(screen).contains("Facilities"));
        assertFalse(AppDriver.describe(screen), TemporaryAbsencesTest.texts(screen).contains("Grace Hopper"));

        // Save hands the picked people back to the form's recipients
        AppDriver.tap(screen, screen.getString(R.string.people_label));
        // Back on the people tab, the person is tapped to pick them before saving.
        AppDriver.follow(screen, 500);
        AppDriver.tap(screen, "Grace Hopper");
        AppDriver.click(screen, screen.getString(R.string.save));
        // Save finishes the picker; returnResult then hands its result to the form and gives back
        // the form as the screen to check.
        assertTrue(screen.isFinishing());
        form = AppDriver.returnResult(screen);
        // A contains match rather than an exact entry, so recipient text with more than the name
        // still passes.
        assertTrue(AppDriver.describe(form), TemporaryAbsencesTest.texts(form).stream().anyMatch(t -> t.contains("Grace Hopper")));
    }
}
