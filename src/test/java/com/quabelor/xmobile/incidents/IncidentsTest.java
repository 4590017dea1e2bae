/*
 * Runs the incident jobs end to end under Robolectric, each test against its own StubServer:
 * listing and filtering incidents, creating one, and editing one from its overview. Tests act
 * through AppDriver taps, typing and menu items, wait through Screen, and then check both the
 * screen and the server's JSON state. That state is read back through incident, personId,
 * resolverOf and alerted. pickResolver and editText replay the contact-picker and text-input
 * screens a user passes through, and each ends with the step that leaves that screen.
 */
package com.quabelor.xmobile.incidents;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.contactpicker.ContactPickerFragment;
import com.quabelor.xmobile.incidents.view.CreateIncidentFragment;
import com.quabelor.xmobile.incidents.view.IncidentFilterFragment;
import com.quabelor.xmobile.incidents.view.IncidentOverviewFragment;
import com.quabelor.xmobile.incidents.view.IncidentsActivity;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;
import com.quabelor.xmobile.textinput.view.TextInputFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 19-21: the incident list with its filter, creating an incident, and the incident overview. */
@RunWith(RobolectricTestRunner.class)
public class IncidentsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity openIncidents() {
        Activity screen = AppDriver.drawer(Session.login(server, "ada", "secret1"), R.id.nav_incidents, 3_000);
        assertTrue(AppDriver.describe(screen), screen instanceof IncidentsActivity);
        return screen;
    }

    private static boolean showing(Activity screen, Class<? extends Fragment> type) {
        return Screen.showing(((FragmentActivity) screen).getSupportFragmentManager(), type);
    }

    private static void waitForFragment(Activity screen, Class<? extends Fragment> type) {
        Screen.waitFor(screen, type.getSimpleName(), () -> showing(screen, type), 10_000);
    }

    private ObjectNode incident(String summary) {
        // Matches on summary and returns the live node as an ObjectNode; when nothing matches, the
        // failure message carries the whole incidents array so it shows what the server does hold.
        for (JsonNode i : server.state.path("incidents")) if (summary.equals(i.path("summary").asText())) return (ObjectNode) i;
        throw new AssertionError("the server has no incident \"" + summary + "\": " + server.state.path("incidents"));
    }

    private String personId(String targetName) {
        // Maps a targetName to that person's id in the server's people list; the test fails with
        // the name if the person is absent.
        for (JsonNode p : server.state.path("people")) if (targetName.equals(p.path("targetName").asText())) return p.path("id").asText();
        throw new AssertionError(targetName);
    }

    private boolean resolverOf(ObjectNode incident, String personId) {
        // True when any resolver entry's nested resolver.id equals the given id; an incident with
        // no resolvers gives false.
        for (JsonNode r : incident.path("resolvers")) if (personId.equals(r.path("resolver").path("id").asText())) return true;
        return false;
    }

    /** Whether the person has an alert of an event that notifies about the incident. */
    private boolean alerted(String personId, ObjectNode incident) {
        // Joins events to alerts: an event counts when its incident field equals the incident's
        // id, and an alert counts when it names the person and that event's id as eventUuid; for
        // example, an alert for Bob carrying the eventUuid of an event whose incident is the new
        // incident's id gives true.
        for (JsonNode e : server.state.path("events")) {
            if (!incident.path("id").asText().equals(e.path("incident").asText())) continue;
            for (JsonNode a : server.state.path("alerts")) {
                if (a.path("personId").asText().equals(personId) && a.path("eventUuid").asText().equals(e.path("id").asText())) return true;
            }
        }
        return false;
    }

    /** Picks a person in the contact picker the way the user does: search, tap the row, go back. */
    private static void pickResolver(Activity screen, String search, String row) {
        waitForFragment(screen, ContactPickerFragment.class);
        AppDriver.type(screen, 0, search);
        // Waits until the row shows and ada's own row no longer does, so the tap lands on a list
        // already narrowed by the search.
        Screen.waitFor(screen, "search result " + row,
                () -> Screen.shows(screen, row) && !Screen.shows(screen, "Ada Lovelace (ada)"), 10_000);
        AppDriver.tap(screen, row);
        // The selected-resolvers heading must show after the tap before the picker is left with
        // back.
        Screen.waitForText(screen, screen.getString(R.string.selected_resolvers), 5_000);
        Screen.back(screen);
    }

    /** Edits the text on the text-input screen and saves it. */
    private static void editText(Activity screen, String text) {
        waitForFragment(screen, TextInputFragment.class);
        AppDriver.type(screen, 0, text);
        // Waits for Save to be enabled and for the counter to show the text's length followed by
        // "/"; for example, "Payments API slow" has 17 characters and gives "17/".
        Screen.waitFor(screen, "Save enabled", () -> screen.findViewById(R.id.button_save).isEnabled()
                && Screen.shows(screen, text.length() + "/"), 5_000);
        Screen.idle(800); // the screen takes what was typed once typing pauses
        AppDriver.click(screen, screen.getString(R.string.save));
    }

    // ------------------------------------------------------------------ job 19

    @Test
    public void incidentListShowsTheIncidentsAndKeepsItsFilter() {
        Activity screen = openIncidents();
        Screen.waitForText(screen, "Payments API latency", 10_000);
        assertTrue(Screen.shows(screen, "Office Wi-Fi outage"));
        assertTrue(Screen.shows(screen, "INC-1001"));

        // Choosing Resolved on the filter screen and going back must bring the filter header and
        // only the resolved incident, plus a request carrying status=RESOLVED.
        AppDriver.menu(screen, R.id.filter);
        waitForFragment(screen, IncidentFilterFragment.class);
        AppDriver.tap(screen, screen.getString(R.string.incident_status_resolved));
        Screen.back(screen);

        String header = screen.getString(R.string.incident_filter_description, screen.getString(R.string.incident_status));
        // Lambdas need effectively final locals, and screen is reassigned later, so it is copied
        // here, as it is later into list and turned.
        Activity filtered = screen;
        Screen.waitFor(screen, "the filtered list", () -> Screen.shows(filtered, header)
                && Screen.shows(filtered, "Office Wi-Fi outage") && !Screen.shows(filtered, "Payments API latency"), 10_000);
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("GET /api/xm/1/incidents?") && r.contains("status=RESOLVED")));

        // the filter is kept: the list opened again from the drawer is still filtered
        screen = AppDriver.drawer(screen, R.id.nav_alerts, 3_000);
        screen = AppDriver.drawer(screen, R.id.nav_incidents, 3_000);
        Activity list = screen;
        Screen.waitFor(list, "the filtered list again", () -> Screen.shows(list, header)
                && Screen.shows(list, "Office Wi-Fi outage") && !Screen.shows(list, "Payments API latency"), 10_000);

        // and when the phone is turned
        Activity turned = AppDriver.rotate(list);
        Screen.waitFor(turned, "the filtered list turned", () -> Screen.shows(turned, header)
                && Screen.shows(turned, "Office Wi-Fi outage") && !Screen.shows(turned, "Payments API latency"), 10_000);
    }

    // ------------------------------------------------------------------ job 20

    @Test
    public void createIncidentWithDescriptionSeverityAndResolverNotifiesTheResolver() {
        Activity screen = openIncidents();
        Screen.waitForText(screen, "Payments API latency", 10_000);
        AppDriver.click(screen, screen.getString(R.string.initiate_incident_button));
        waitForFragment(screen, CreateIncidentFragment.class);

        AppDriver.type(screen, 0, "Printer on fire");
        Screen.idle(800); // the screen takes what was typed once typing pauses
        AutoCompleteTextView severity = screen.findViewById(R.id.severity);
        severity.getOnItemClickListener().onItemClick(null, null, 1, 1); // the second entry: high
        screen.findViewById(R.id.incident_description).performClick();
        editText(screen, "Smoke on the third floor");
        waitForFragment(screen, CreateIncidentFragment.class);
        Screen.waitForText(screen, "Smoke on the third floor", 5_000);

        // Resolvers are chosen in the contact picker, and each then shows on the form as a bullet
        // line such as "• Bob Babbage".
        screen.findViewById(R.id.incident_resolvers).performClick();
        pickResolver(screen, "Bob", "Bob Babbage (bob)");
        waitForFragment(screen, CreateIncidentFragment.class);
        Screen.waitForText(screen, "• Bob Babbage", 5_000);

        // Initiate leads to the new incident's overview; the server state must then hold the typed
        // description, HIGH severity, ada as owner, Bob as resolver and an alert to Bob.
        AppDriver.menu(screen, R.id.action_initiate);
        waitForFragment(screen, IncidentOverviewFragment.class);
        Screen.waitForText(screen, "Smoke on the third floor", 10_000);
        assertTrue(Screen.shows(screen, "Printer on fire"));

        ObjectNode created = incident("Printer on fire");
        assertEquals("Smoke on the third floor", created.path("description").asText());
        assertEquals("HIGH", created.path("severity").path("name").asText());
        assertEquals(personId("ada"), created.path("ownerId").asText());
        assertTrue(created.toString(), resolverOf(created, personId("bob")));
        assertTrue("Bob is notified", alerted(personId("bob"), created));
    }

    @Test
    public void anIncidentWithSummaryAndDescriptionOnlyIsCreatedOnce() {
        Activity screen = openIncidents();
        Screen.waitForText(screen, "Payments API latency", 10_000);
        AppDriver.click(screen, screen.getString(R.string.initiate_incident_button));
        waitForFragment(screen, CreateIncidentFragment.class);
        // Only a summary and a description are given here, with no severity or resolver.
        AppDriver.type(screen, 0, "Kettle tripped the fuse");
        Screen.idle(800); // the screen takes what was typed once typing pauses
        screen.findViewById(R.id.incident_description).performClick();
        editText(screen, "Second floor kitchen is dark");
        waitForFragment(screen, CreateIncidentFragment.class);
        Screen.waitForText(screen, "Second floor kitchen is dark", 5_000);
        // The extra idle lets the form settle after the description returns, before Initiate is
        // chosen.
        Screen.idle(800);

        AppDriver.menu(screen, R.id.action_initiate); // fails while Initiate is disabled
        waitForFragment(screen, IncidentOverviewFragment.class);
        Screen.waitForText(screen, "Kettle tripped the fuse", 10_000);
        // Counts the incidents with this summary in the server state; exactly one shows Initiate
        // did not create it twice, and no error dialog may be showing.
        int created = 0;
        for (JsonNode i : server.state.path("incidents")) if ("Kettle tripped the fuse".equals(i.path("summary").asText())) created++;
        assertEquals(1, created);
        android.app.Dialog error = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no error dialog", error == null || !error.isShowing());
    }

    // ------------------------------------------------------------------ job 21

    @Test
    public void overviewEditsSummaryAndStatusAndAddsResolvers() {
        Activity screen = openIncidents();
        Screen.waitForText(screen, "Payments API latency", 10_000);
        AppDriver.tap(screen, "Payments API latency");
        waitForFragment(screen, IncidentOverviewFragment.class);
        Screen.waitForText(screen, "INC-1001", 10_000);
        assertTrue(Screen.shows(screen, "In Progress"));
        assertTrue(Screen.shows(screen, "• Database Team"));
        assertTrue(Screen.shows(screen, "#inc-payments"));

        // The summary is edited on the text-input screen, and the overview must then show the new
        // text.
        screen.findViewById(R.id.incident_summary_edit).performClick();
        editText(screen, "Payments API slow");
        waitForFragment(screen, IncidentOverviewFragment.class);
        Screen.waitForText(screen, "Payments API slow", 10_000);

        AutoCompleteTextView status = screen.findViewById(R.id.incident_status_text);
        ListAdapter statuses = status.getAdapter();
        // The status dropdown's adapter builds the row view at position 2, and a click on that
        // view picks it; the wait needs both the first incident in the server's list to become
        // Mitigated and the success message to show.
        statuses.getView(2, null, (ViewGroup) status.getParent()).performClick(); // the third entry: mitigated
        Activity overview = screen;
        Screen.waitFor(screen, "status Mitigated on the server",
                () -> "Mitigated".equals(server.state.path("incidents").path(0).path("status").path("name").asText())
                        && Screen.shows(overview, screen.getString(R.string.incident_update_status_success)), 10_000);

        // Adding Grace from the resolvers card keeps the existing "• Database Team" line.
        screen.findViewById(R.id.incident_resolvers_card).performClick();
        pickResolver(screen, "Grace", "Grace Hopper (grace)");
        waitForFragment(screen, IncidentOverviewFragment.class);
        Screen.waitForText(screen, "• Grace Hopper", 10_000);
        assertTrue(Screen.shows(screen, "• Database Team"));

        // The incident is found again on the server by its new summary, which must hold Mitigated,
        // Grace as resolver and an alert to her.
        ObjectNode changed = incident("Payments API slow");
        assertEquals("Mitigated", changed.path("status").path("name").asText());
        assertTrue(changed.toString(), resolverOf(changed, personId("grace")));
        assertTrue("Grace is notified", alerted(personId("grace"), changed));
    }
}
