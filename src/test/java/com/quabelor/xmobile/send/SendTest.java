/*
 * Robolectric tests for the Send message area against a fresh stub server per test. They cover
 * sending from a form or a scenario, starring, required-field validation, free-tier gating,
 * choosing a recipient's device or a conference bridge, and attaching an image. `openForm` and
 * `addRecipient` drive the common steps. `until` and `nextStartedActivity` poll with deadlines
 * while the app works. `eventsWithSubject` and `savedForm` read `server.state` directly to check
 * what the app sent. Tests that need the enterprise tier change the PRODUCT_TIER toggle in
 * `server.state` before logging in.
 */
package com.quabelor.xmobile.send;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 (send a message from a form) and 13 (star and unstar forms and scenarios), from the drawer's Send message. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

    /**
     * The formId expected in events sent from General Announcement, and the id `savedForm` looks
     * for.
     */
    private static final String GENERAL_ANNOUNCEMENT = "4f000000-0000-4000-8000-000000000002";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in, opens Send message from the drawer, then the Forms tab and the form. */
    private Activity openForm(String user, String password, String form) {
        Activity screen = Session.login(server, user, password);
        screen = AppDriver.drawer(screen, R.id.nav_send, 10_000);
        AppDriver.tap(screen, screen.getString(R.string.forms_tab));
        // The forms list loads from the server, so this waits for the form's name before tapping
        // it.
        screen = until(AppDriver.follow(screen, 1000), form, 10_000);
        AppDriver.tap(screen, form);
        return AppDriver.follow(screen, 3000);
    }

    /** Searches the recipients as the user does (tap the search bar, type) and picks the row. */
    private Activity addRecipient(Activity screen, String search, String row) {
        AppDriver.press(screen.findViewById(R.id.recipient_search_bar));
        // Typing goes to field 0, the search field the press just focused.
        AppDriver.type(screen, 0, search);
        screen = AppDriver.follow(screen, 1500);
        AppDriver.tap(screen, row);
        return AppDriver.follow(screen, 500);
    }

    /** Lets the app work until the screen shows the text (lists load from the server). */
    private static Activity until(Activity screen, String text, long timeoutMillis) {
        // The deadline uses wall time. Each round follows the screen for 200 ms and keeps the
        // newest activity. On timeout it returns the last screen without throwing, so the failure
        // shows at the caller's next step.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(text) && System.currentTimeMillis() < end) {
            screen = AppDriver.follow(screen, 200);
        }
        return screen;
    }

    /** Lets the app work until it asks for another activity; returns that intent (or null). */
    private static Intent nextStartedActivity(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // The main looper idles 50 ms in virtual time and the thread sleeps 50 ms in real
            // time, so both the looper and other threads get time between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Robolectric hands back the next recorded start request and removes it, so each
            // intent is returned only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            AppDriver.sleep(50);
        }
        // Callers that assert non-null turn a timeout into a failure; the others use the call only
        // as a wait.
        return null;
    }

    private List<JsonNode> eventsWithSubject(String subject) {
        List<JsonNode> found = new ArrayList<>();
        // Matches on exact subject across all recorded events, giving an empty list if none match.
        for (JsonNode e : server.state.path("events")) if (subject.equals(e.path("subject").asText())) found.add(e);
        return found;
    }

    private boolean savedForm(String formId) {
        // The preferences of one fixed user id are read; a missing path iterates as empty, so the
        // result is false.
        for (JsonNode id : server.state.path("preferences").path("0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a51").path("savedForms")) {
            if (id.asText().equals(formId)) return true;
        }
        return false;
    }

    @Test
    public void sendingAFormCreatesTheEventAndOpensItsTracking() {
        Activity screen = openForm("ada", "secret1", "General Announcement");
        // The asterisk marks Subject as required.
        assertTrue(AppDriver.describe(screen), AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains("Subject *"));

        AppDriver.type(screen, 0, "Lunch");
        AppDriver.type(screen, 1, "Pizza at noon in the kitchen");
        screen = addRecipient(screen, "bab", "Bob Babbage (bob)");
        AppDriver.menu(screen, 1);
        // the screen the app asks for next
        Intent next = nextStartedActivity(10_000);

        List<JsonNode> sent = eventsWithSubject("Lunch");
        assertEquals(1, sent.size());
        JsonNode event = sent.get(0);
        assertEquals("Pizza at noon in the kitchen", event.path("message").asText());
        assertEquals(GENERAL_ANNOUNCEMENT, event.path("formId").asText());
        // The first recipient reference names bob, the row picked by the search.
        assertEquals("bob", event.path("recipientRefs").path(0).path("targetName").asText());
        // ada may see tracking: the event's tracking report opens
        assertNotNull(AppDriver.describe(screen), next);
        assertEquals(EventsActivity.class.getName(), next.getComponent().getClassName());
        // The default -1 makes a missing EventId extra fail against the real id.
        assertEquals(event.path("eventId").asLong(), next.getLongExtra("com.quabelor.xmobile.EventId", -1));

        // the report counts the recipients; without response options, bob has not responded
        Activity report = until(AppDriver.start(next), "Total users", 10_000);
        int delivered = 0;
        // The expected delivered count comes from the server's tracking entries with status
        // DELIVERED.
        for (JsonNode t : event.path("tracking")) if (t.path("deliveryStatus").asText().equals("DELIVERED")) delivered++;
        // One recipient was added, so the total is 1.
        assertEquals(AppDriver.describe(report), "1", ((TextView) report.findViewById(R.id.eventTotalUsers)).getText().toString());
        assertEquals(String.valueOf(delivered), ((TextView) report.findViewById(R.id.eventDelivered)).getText().toString());
        androidx.recyclerview.widget.RecyclerView list = report.findViewById(android.R.id.list);
        // Scrolling to the last item lays out the response rows, so their texts become visible.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the user's swipe down to the responses
        report = until(report, "No response", 5_000);
        List<String> texts = AppDriver.visibleTexts(report.getWindow().getDecorView());
        // Visible texts list a row's count just before its name, so the entry before "No response"
        // is its count.
        assertEquals(AppDriver.describe(report), "1", texts.get(texts.indexOf("No response") - 1)); // a row's count shows before its name
    }

    @Test
    public void aScenarioOpensOnItsFilledInFormAndSends() {
        for (JsonNode toggle : server.state.get("featureToggles")) {
            // The toggle is changed before login so the app sees the enterprise tier and offers
            // scenarios.
            if (toggle.path("name").asText().equals("PRODUCT_TIER")) ((ObjectNode) toggle).put("value", "enterprise");
        }
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_send, 10_000);
        AppDriver.tap(screen, screen.getString(R.string.scenarios_tab));
        screen = until(AppDriver.follow(screen, 1000), "Primary database down", 10_000);
        AppDriver.tap(screen, "Primary database down");
        screen = AppDriver.follow(screen, 3000);
        // the form opens with the scenario's priority among the form's handling priorities
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        // The text right after the "Handling" label is the priority selected on the form.
        assertEquals(AppDriver.describe(screen), "High", texts.get(texts.indexOf("Handling") + 1));

        AppDriver.menu(screen, 1);
        assertNotNull(nextStartedActivity(10_000));
        List<JsonNode> sent = eventsWithSubject("Primary database down");
        assertEquals(1, sent.size());
        // The event stores the priority in upper case, unlike the label shown.
        assertEquals("HIGH", sent.get(0).path("priority").asText());
        assertEquals("5c000000-0000-4000-8000-000000000001", sent.get(0).path("scenarioId").asText());
    }

    @Test
    public void starringAFormKeepsItOnTheServerAndInFavourites() {
        Activity screen = openForm("ada", "secret1", "General Announcement");
        // The form starts unstarred for ada.
        assertFalse(savedForm(GENERAL_ANNOUNCEMENT));

        // Menu item 2 toggles the star; the same item pressed again below removes it.
        AppDriver.menu(screen, 2);
        screen = AppDriver.follow(screen, 1500);
        assertTrue(savedForm(GENERAL_ANNOUNCEMENT));

        screen.onBackPressed();
        screen = AppDriver.follow(screen, 500);
        AppDriver.tap(screen, screen.getString(R.string.starred_tab));
        screen = until(AppDriver.follow(screen, 1000), "General Announcement", 10_000);
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        // The sort label must appear once, without its prefix doubled.
        assertTrue(texts.toString(), texts.contains("Sort by My order") && texts.stream().noneMatch(t -> t.startsWith("Sort by Sort by")));
        AppDriver.tap(screen, "General Announcement");
        screen = AppDriver.follow(screen, 3000);

        AppDriver.menu(screen, 2);
        screen = AppDriver.follow(screen, 1500);
        assertFalse(savedForm(GENERAL_ANNOUNCEMENT));
    }

    @Test
    public void aRequiredPropertyLeftEmptyRefusesTheSend() {
        Activity screen = openForm("ada", "secret1", "General Announcement");
        AppDriver.type(screen, 1, "Pizza at noon");
        screen = addRecipient(screen, "bab", "Bob Babbage (bob)");
        // This snapshot lets the check below look only at requests made by the send attempt.
        int requests = server.requests.size();

        AppDriver.menu(screen, 1);
        screen = AppDriver.follow(screen, 1500);

        assertEquals(screen.getString(R.string.validation_error), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.describe(screen), AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.required)));
        // No POST to the engines path was made after the snapshot.
        for (String r : server.requests.subList(requests, server.requests.size())) assertFalse(r, r.startsWith("POST /api/mobile/v1/engines"));
        assertTrue(eventsWithSubject("Pizza at noon").isEmpty());

        // the phone is turned: the form is created again with its sections
        screen = AppDriver.rotate(screen);
        assertTrue(AppDriver.describe(screen), AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains("Subject *"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone tall enough to show the whole forms list
    public void theFreeTierHidesScenariosAndAsksBeforeSendingAConferenceBridgeForm() {
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_send, 10_000);
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // On the default tier only Starred and Forms appear, in that order, with no Scenarios tab.
        assertEquals(List.of(screen.getString(R.string.starred_tab), screen.getString(R.string.forms_tab)), titles);

        AppDriver.tap(screen, screen.getString(R.string.forms_tab));
        screen = until(AppDriver.follow(screen, 1000), "Bridge Call", 10_000);
        AppDriver.tap(screen, "Bridge Call");
        screen = AppDriver.follow(screen, 3000);
        // nor starred
        assertFalse(((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.xToolbar)).getMenu().findItem(2).getActionView().isEnabled());
        AppDriver.type(screen, 0, "Join the bridge");
        screen = addRecipient(screen, "bab", "Bob Babbage (bob)");
        // The snapshot scopes the request check below to the send attempt.
        int requests = server.requests.size();

        AppDriver.menu(screen, 1);
        screen = AppDriver.follow(screen, 1500);

        // the bridge is not available on the free tier: the user is asked first, nothing is sent yet
        Dialog asked = ShadowDialog.getLatestDialog();
        assertNotNull(asked);
        // The dialog is identified by its class's simple name.
        assertEquals("FormComponentsExcludedDialog", asked.getClass().getSimpleName());
        assertTrue(asked.isShowing());
        for (String r : server.requests.subList(requests, server.requests.size())) assertFalse(r, r.startsWith("POST /api/mobile/v1/engines"));
        assertTrue(eventsWithSubject("Join the bridge").isEmpty());
    }

    @Test
    public void aDeviceChosenForARecipientIsTheOneAlerted() {
        Activity screen = openForm("ada", "secret1", "General Announcement");
        AppDriver.type(screen, 0, "Mail only");
        AppDriver.type(screen, 1, "Check your inbox");
        AppDriver.press(screen.findViewById(R.id.recipient_search_bar));
        AppDriver.type(screen, 0, "tur");
        screen = until(AppDriver.follow(screen, 1500), "Alan Turing (alan)", 10_000);
        android.widget.ListView rows = screen.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View row = rows.getChildAt(i);
            // Each laid-out row is checked, and only Alan's row gets its device menu clicked.
            if (AppDriver.visibleTexts(row).contains("Alan Turing (alan)")) row.findViewById(R.id.device_menu).performClick();
        }
        // The device list is ready once "SMS Phone" shows.
        screen = until(AppDriver.follow(screen, 1000), "SMS Phone", 10_000);
        AppDriver.tap(screen, "Work Email");
        // Back returns to the form with the chosen device kept.
        screen.onBackPressed();
        screen = AppDriver.follow(screen, 1500);
        AppDriver.menu(screen, 1);
        nextStartedActivity(10_000);

        List<JsonNode> sent = eventsWithSubject("Mail only");
        assertEquals(1, sent.size());
        JsonNode reached = sent.get(0).path("tracking");
        // Exactly one recipient was tracked, and it had only the chosen Work Email device.
        assertEquals(reached.toString(), 1, reached.size());
        assertEquals("Work Email", reached.path(0).path("devices").path(0).path("deviceName").asText());
        assertEquals(1, reached.path(0).path("devices").size());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone tall enough to show the whole forms list
    public void onThePaidTierTheChosenConferenceBridgeIsSentWithTheEvent() {
        for (JsonNode toggle : server.state.path("featureToggles")) {
            if (toggle.path("name").asText().equals("PRODUCT_TIER")) ((ObjectNode) toggle).put("value", "enterprise");
        }
        Activity screen = openForm("ada", "secret1", "Bridge Call");
        // The paid tier shows the option to create a new bridge.
        assertTrue(AppDriver.describe(screen), AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.create_new_quabelor_bridge)));
        AppDriver.tap(screen, screen.getString(R.string.conf_bridge_section_label));
        // Tapping the bridge section label opens the bridge picker as its own screen.
        Activity bridges = AppDriver.follow(screen, 3000);
        android.widget.ListView rows = bridges.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.visibleTexts(rows.getChildAt(i)).contains("Operations bridge")) rows.getChildAt(i).performClick();
        }
        // Save is enabled only once a bridge row has been picked.
        assertTrue(bridges.findViewById(R.id.button_save).isEnabled());
        AppDriver.click(bridges, bridges.getString(R.string.save));
        // The picker returns its result to the form screen.
        screen = AppDriver.returnResult(bridges);
        AppDriver.type(screen, 0, "Bridge at ten");
        screen = addRecipient(screen, "bab", "Bob Babbage (bob)");
        AppDriver.menu(screen, 1);
        nextStartedActivity(10_000);

        List<JsonNode> sent = eventsWithSubject("Bridge at ten");
        assertEquals(1, sent.size());
        // The picked bridge's id appears under the event's conference.
        assertEquals("123456", sent.get(0).path("conference").path("bridgeId").asText());
    }

    @Test
    public void anAttachedImageIsUploadedAndSentWithTheEvent() throws Exception {
        // The package manager reports a camera for this test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        Activity screen = openForm("ada", "secret1", "Database Outage");
        AppDriver.type(screen, 0, "Disk full");
        android.widget.GridView grid = screen.findViewById(R.id.gridview);
        // The upload button sits in the grid's last cell.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.documentUploadImage).performClick();
        // The looper runs so the source-choice dialog is shown before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // an existing image
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker request asks for existing content.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        java.io.File picture = java.io.File.createTempFile("picture", ".jpg");
        // A real 64 by 48 JPEG is written so the app has a readable image to upload.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // The file's URI is delivered as if the user had picked it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        long end = System.currentTimeMillis() + 10_000;
        // `allMatch` on an empty stream is true, so the loop also keeps waiting while no
        // attachment exists; it ends when some fileNames is non-empty or after 10 s.
        while (server.state.path("attachments").findValues("fileNames").stream().allMatch(n -> n.size() == 0) && System.currentTimeMillis() < end) {
            screen = AppDriver.follow(screen, 200);
        }
        screen = AppDriver.follow(screen, 500);
        AppDriver.menu(screen, 1);
        nextStartedActivity(10_000);

        List<JsonNode> sent = eventsWithSubject("Disk full");
        assertEquals(1, sent.size());
        // The sent event carries the attachment flag.
        assertTrue(sent.get(0).toString(), sent.get(0).path("hasAttachments").asBoolean());
    }
}
