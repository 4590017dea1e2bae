/*
 * Drives the events screens end to end under Robolectric, each test against a fresh StubServer
 * that is started before it and stopped after it. Each test logs in as ada through EventScreens
 * and reaches the event list, and most then open the "Database Outage" report. A test may first
 * edit the server's JSON state to set up its case. It then acts through taps and waits, and checks
 * both what the screen shows and what the server recorded, either in its state tree or in its
 * request log. The helpers event, choose and waitForStatus read the server state by event number
 * and drive the report's Manage popup.
 */
package com.quabelor.xmobile.events;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.PopupMenu;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.TrackingDrillDownFragment;
import com.quabelor.xmobile.events.view.EventCommentsListFragment;
import com.quabelor.xmobile.events.view.SuppressedEventDetailsFragment;
import com.quabelor.xmobile.events.view.SuppressedEventsListFragment;
import com.quabelor.xmobile.events.view.TrackingReportFragment;
import com.quabelor.xmobile.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 14-18: my events, the tracking report and its drill-down, managing an event, its comments, suppressed events. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * The submitter id ada's event list request must carry; the request log is checked for
     * "submitter=" followed by this value.
     */
    private static final String ADA = "0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a51";

    /**
     * Replaced for every test, so state edits made in one test never reach another.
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

    /**
     * Returns the live node from the server state, not a copy, so tests can both read it and
     * change it; fails the test instead of returning null when no eventId matches.
     */
    private JsonNode event(long number) {
        for (JsonNode e : server.state.path("events")) if (e.path("eventId").asLong() == number) return e;
        throw new AssertionError("no event " + number);
    }

    /** Job 14: the drawer's Events lists the messages I sent in the last seven days, not older ones nor others'. */
    @Test
    public void myEventsListsWhatISentInTheLastSevenDays() {
        ((ObjectNode) event(9004)).put("created", Instant.now().minus(8, ChronoUnit.DAYS).toString());
        // a system event the service sent to my device is named by its kind
        ObjectNode system = ((ObjectNode) event(9001)).deepCopy().put("id", "e5000000-0000-4000-8000-000000009006")
                .put("eventId", 9006).put("systemEventType", "DEVICE_NOTIFICATION");
        ((com.fasterxml.jackson.databind.node.ArrayNode) server.state.path("events")).add(system);

        // Event 9004 was made eight days old, and a copy of 9001 renumbered 9006 with a system
        // type was added, both before login so that the first list load sees them.
        Activity screen = EventScreens.openEvents(server, "ada", "secret1");
        EventScreens.waitFor(screen, "Database Outage", 10_000);
        // The added system event is named by the string for its DEVICE_NOTIFICATION kind rather
        // than by a title.
        assertTrue(AppDriver.describe(screen), EventScreens.shows(screen, screen.getString(R.string.event_type_device_notification)));

        assertFalse("an event older than seven days", EventScreens.shows(screen, "General Announcement"));
        assertFalse("bob's event", EventScreens.shows(screen, "Bridge Call"));
        // Besides what shows, the request log must hold a GET of the events endpoint whose query
        // names ada's id as submitter.
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(q -> q.startsWith("GET /api/xm/1/events?") && q.contains("submitter=" + ADA)));
    }

    /** Job 15: a tap on an event opens its tracking report; a tap on a delivery status lists those recipients. */
    @Test
    public void trackingReportCountsTheRecipientsAndDrillsDownToThem() {
        Activity screen = EventScreens.openEvents(server, "ada", "secret1");
        EventScreens.tap(screen, "Database Outage");
        // Waiting on the total-users count gives the report time to load; the other counts are
        // read only once it shows 3: one responded, two delivered and none failed.
        EventScreens.waitForText(screen, R.id.eventTotalUsers, "3", 10_000);
        assertEquals("1", EventScreens.text(screen, R.id.eventResponded));
        assertEquals("2", EventScreens.text(screen, R.id.eventDelivered));
        assertEquals("0", EventScreens.text(screen, R.id.eventFailed));

        // The delivered status opens a drill-down that shows Ada but not Bob, who already
        // responded.
        EventScreens.tapId(screen, R.id.tracking_report_status_delivered);
        EventScreens.waitFor(screen, "Ada Lovelace", 10_000);
        assertNotNull(EventScreens.visible(screen, TrackingDrillDownFragment.class));
        assertFalse("bob responded, so is not among the delivered", EventScreens.shows(screen, "Bob Babbage"));

        // a tap on a response lists only those who gave it
        screen.onBackPressed();
        // After going back, the report's "Total users" label is awaited so the list below is the
        // report's and not the drill-down's.
        EventScreens.waitFor(screen, "Total users", 10_000);
        // The response rows sit at the end of the report's RecyclerView, off screen, so the list
        // is scrolled to its last position before "Acknowledge" can be found and tapped.
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(android.R.id.list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the user's swipe down to the responses
        EventScreens.waitFor(screen, "Acknowledge", 10_000);
        EventScreens.tap(screen, "Acknowledge");
        EventScreens.waitFor(screen, "Bob Babbage", 10_000);
        assertFalse("ada has not acknowledged", EventScreens.shows(screen, "Ada Lovelace"));
    }

    /** Job 16: Manage suspends, resumes and (after confirming) terminates the event on the server. */
    @Test
    public void manageSuspendsResumesAndTerminatesTheEvent() {
        Activity screen = EventScreens.openEvents(server, "ada", "secret1");
        EventScreens.tap(screen, "Database Outage");
        EventScreens.waitForText(screen, R.id.eventTotalUsers, "3", 10_000);
        // Manage reads on the toolbar it sits in
        android.widget.TextView manage = (android.widget.TextView) EventScreens.view(screen, R.id.manage_button);
        // Climbs the parent chain from Manage until it reaches the enclosing Toolbar, whose
        // background is read as a plain ColorDrawable.
        android.view.View bar = manage;
        while (!(bar instanceof androidx.appcompat.widget.Toolbar)) bar = (android.view.View) bar.getParent();
        // Manage must stay legible: its text color may not equal the toolbar's background color.
        assertNotEquals(((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor(), manage.getCurrentTextColor());

        // Suspend is checked on the report first and then in the server state, so the screen and
        // the server agree.
        choose(screen, R.id.suspend);
        EventScreens.waitForText(screen, R.id.eventStatusText, screen.getString(R.string.suspended), 10_000);
        assertEquals("SUSPENDED", event(9001).path("status").asText());

        choose(screen, R.id.resume);
        // Resume is checked on the server alone, by polling until the event's status turns ACTIVE.
        waitForStatus(9001, "ACTIVE");

        choose(screen, R.id.terminate);
        // Choosing Terminate only asks for confirmation: the server still holds ACTIVE until the
        // latest dialog's positive button is clicked.
        assertEquals("ACTIVE", event(9001).path("status").asText());
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EventScreens.waitForText(screen, R.id.eventStatusText, screen.getString(R.string.terminated), 10_000);
        assertEquals("TERMINATED", event(9001).path("status").asText());
        // A terminated event's report has no visible Manage view, so view() returns null.
        assertEquals("no Manage for a terminated event", null, EventScreens.view(screen, R.id.manage_button));
    }

    /** Job 16's rule: without the event-administration permission bits (145, 152) the report offers no Manage. */
    @Test
    public void manageIsHiddenWithoutEventAdministrationPermission() {
        ((ObjectNode) server.state.path("users").get(0)).putArray("permissions").add(171);

        // Before login, ada's permissions were replaced by a list holding only 171, which lacks
        // both bits named above.
        Activity screen = EventScreens.openEvents(server, "ada", "secret1");
        EventScreens.tap(screen, "Database Outage");
        EventScreens.waitForText(screen, R.id.eventTotalUsers, "3", 10_000);

        // The report itself must be showing, so the missing Manage cannot come from a report that
        // never opened.
        assertNotNull(EventScreens.visible(screen, TrackingReportFragment.class));
        assertEquals(null, EventScreens.view(screen, R.id.manage_button));
    }

    /** Job 17: the event's comments are listed and a new one is added; a blank comment can't be sent. */
    @Test
    public void commentsAreListedAndANewOneIsAdded() {
        Activity screen = EventScreens.openEvents(server, "ada", "secret1");
        EventScreens.tap(screen, "Database Outage");
        // The report counts one comment before the list opens, and that list must then show the
        // stored comment.
        EventScreens.waitForText(screen, R.id.comments_count, "1", 10_000);
        EventScreens.tapId(screen, R.id.report_comments);
        EventScreens.waitFor(screen, "Looking into it now.", 10_000);
        assertNotNull(EventScreens.visible(screen, EventCommentsListFragment.class));

        // Spaces only: after a second of settling, the submit button stays disabled, so whitespace
        // counts as blank.
        com.quabelor.xmobile.start.AppDriver.type(screen, 0, "   ");
        EventScreens.settle(1000);
        assertFalse("a blank comment", EventScreens.view(screen, R.id.submit_comment_button).isEnabled());

        com.quabelor.xmobile.start.AppDriver.type(screen, 0, "On my way");
        EventScreens.settle(1000);
        assertTrue(EventScreens.view(screen, R.id.submit_comment_button).isEnabled());
        EventScreens.tapId(screen, R.id.submit_comment_button);
        EventScreens.waitFor(screen, "On my way", 10_000);

        // Once the sent comment shows, event 9001 has two annotations on the server, and the new
        // one comes second with ada's id as author.
        JsonNode comments = event(9001).path("annotations");
        assertEquals(2, comments.size());
        assertEquals("On my way", comments.get(1).path("comment").asText());
        assertEquals(ADA, comments.get(1).path("authorId").asText());
    }

    /** Job 18: the event's suppressed events are listed, and a tap shows one's details. */
    @Test
    public void suppressedEventsAreListedWithTheirDetails() {
        Activity screen = EventScreens.openEvents(server, "ada", "secret1");
        EventScreens.tap(screen, "Database Outage");
        // The report counts one suppressed event; its list shows a "Monitoring" row, and a tap on
        // that row opens details that include "Database Team".
        EventScreens.waitForText(screen, R.id.suppressed_events_count, "1", 10_000);
        EventScreens.tapId(screen, R.id.report_suppressed_events);
        EventScreens.waitFor(screen, "Monitoring", 10_000);
        assertNotNull(EventScreens.visible(screen, SuppressedEventsListFragment.class));

        EventScreens.tap(screen, "Monitoring");
        EventScreens.waitFor(screen, "Duplicate database alerts", 10_000);
        assertNotNull(EventScreens.visible(screen, SuppressedEventDetailsFragment.class));
        assertTrue(EventScreens.shows(screen, "Database Team"));
    }

    /** Opens the report's Manage popup and picks the item, as the user's taps do. */
    private void choose(Activity screen, int itemId) {
        // Robolectric's ShadowPopupMenu hands back the most recently shown popup, which is the one
        // this tap on Manage opens.
        EventScreens.tapId(screen, R.id.manage_button);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // The item must be visible in the menu, so an action the event's current status does not
        // offer fails here rather than at the click.
        assertTrue(screen.getResources().getResourceEntryName(itemId) + " offered", menu.findItem(itemId).isVisible());
        // Calls the popup's own item-click listener with the menu item, which is what a tap on
        // that item triggers.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(itemId));
        EventScreens.settle(300);
    }

    /**
     * Polls the server state rather than the screen, letting the main looper run for 100 ms
     * between checks and failing after 10 seconds with the status last seen.
     */
    private void waitForStatus(long number, String status) {
        long end = System.currentTimeMillis() + 10_000;
        while (!event(number).path("status").asText().equals(status)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("event " + number + " is " + event(number).path("status").asText());
            EventScreens.settle(100);
        }
    }
}
