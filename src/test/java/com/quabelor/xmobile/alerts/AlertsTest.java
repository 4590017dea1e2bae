/*
 * Robolectric tests that drive the alerts flows through the UI against a stub server started fresh
 * for each test. They cover picking a device, the inbox and its filter, alert details, the respond
 * dialogs, the conference call-back and a notification's response link. Tests log in, tap rows and
 * buttons through Ui and AppDriver, then check the outcome on screen and in the server's JSON
 * state, chiefly its devices, alerts and recorded responses. Some tests edit that state before or
 * during the run to set up a case, such as the product tier or an alert removed elsewhere. The
 * helpers look up state records by id and fail with an AssertionError when one is missing.
 */
package com.quabelor.xmobile.alerts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.blur.BlurOverlayActivity;
import com.quabelor.xmobile.common.response.ResponseOption;
import com.quabelor.xmobile.model.gcm.GcmMessage;
import com.quabelor.xmobile.network.gcm.FcmIntentActionFactory;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;
import com.quabelor.xmobile.widget.joinconference.JoinConferenceFragment;
import com.quabelor.xmobile.widget.respondcomment.RespondCommentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 5-9 and 11: device picker, alerts inbox, alert details, responses, conference bridge, notification link. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * ada's person id in the stub's state; myAlertOf uses it to pick her alert out of other
     * people's alerts of the same event.
     */
    private static final String ADA = "0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a51";

    private StubServer server;

    /**
     * Each test gets its own server, and several tests edit its state, so no edit carries over to
     * the next test.
     */
    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ------------------------------------------------------------------ job 5

    @Test
    public void devicePickerRegistersThisPhoneAsTheChosenDevice() {
        // grace logs in to the device picker rather than the inbox, and the picker offers her two
        // devices by name.
        Activity screen = Session.login(server, "grace", "secret3");
        assertTrue(AppDriver.describe(screen), screen instanceof com.quabelor.xmobile.DevicePickerActivity);
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Work Android") && texts.contains("Personal Android"));

        Ui.clickRow(screen, "Personal Android");
        // The longer wait covers registering the chosen device before the alerts screen opens.
        screen = AppDriver.follow(screen, 8_000);

        assertTrue(AppDriver.describe(screen), screen instanceof AlertsActivityMvvm);
        JsonNode device = find("devices", "d0000000-0000-4000-8000-000000000006");
        assertEquals("ACTIVE", device.path("status").asText());
        // Any non-empty registration id is enough; asText("") turns a missing field into the empty
        // string.
        assertFalse(device.path("registrationId").asText("").isEmpty());
        // Choosing one device leaves the other one inactive.
        assertEquals("INACTIVE", find("devices", "d0000000-0000-4000-8000-000000000005").path("status").asText());
    }

    // ------------------------------------------------------------------ job 6

    @Test
    public void inboxShowsTheActiveAlertsAndAllOnRequest() {
        Activity screen = Session.login(server, "ada", "secret1");

        assertTrue(Ui.hasRow(screen, "Database down"));
        assertTrue(Ui.hasRow(screen, "Payments bridge"));
        assertFalse("a terminated event's alert is not active", Ui.hasRow(screen, "Disk almost full"));

        // The filter switches the inbox from active alerts to all alerts.
        AppDriver.click(screen, screen.getString(R.string.all_alerts_filter));
        screen = AppDriver.follow(screen, 1_500);

        // The completed alert appears only under the all filter.
        assertTrue(AppDriver.describe(screen), Ui.hasRow(screen, "Disk almost full"));
        assertTrue(Ui.hasRow(screen, "Database down"));
    }

    // ------------------------------------------------------------------ job 7

    @Test
    public void tappingAnAlertShowsItsDetailsAndResponseOptions() {
        Activity screen = Session.login(server, "ada", "secret1");

        Ui.clickRow(screen, "Payments bridge");
        screen = AppDriver.follow(screen, 1_500);

        // The details open as a fragment in the activity's main frame, not as a new activity;
        // current reads that frame.
        assertTrue(AppDriver.describe(screen), current(screen) instanceof AlertDetailsFragment);
        assertTrue(shows(screen, "Payments bridge"));
        assertTrue(AppDriver.describe(screen), shows(screen, "Alert by Bob Babbage"));
        assertTrue(shows(screen, "Join bridge"));
        assertTrue(shows(screen, "Decline"));
        assertTrue(shows(screen, screen.getString(R.string.respond)));
    }

    // ------------------------------------------------------------------ job 8

    @Test
    public void respondNowRecordsTheResponseAndTheInboxShowsItAnswered() {
        Activity screen = Session.login(server, "ada", "secret1");
        Ui.clickRow(screen, "Database down");
        screen = AppDriver.follow(screen, 1_500);

        // Tapping a response option opens a dialog asking how to respond; the short follow lets it
        // show before choose searches the showing dialogs.
        AppDriver.click(screen, "Acknowledge");
        AppDriver.follow(screen, 300);
        Ui.choose(screen.getString(R.string.respond_now));
        screen = AppDriver.follow(screen, 2_000);

        assertEquals(screen.getString(R.string.response_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.describe(screen), current(screen) instanceof AlertsInboxFragment);
        // The server records the response on ada's alert of that event.
        assertEquals("Acknowledge", myAlertOf("e0000000-0000-4000-8000-000000009001").path("lastRecipientResponse").asText());
        // The row's status icon reports the answer through its content description.
        assertEquals(screen.getString(R.string.responded),
                Ui.row(screen, "Database down").findViewById(R.id.alertStatus).getContentDescription().toString());
    }

    /** "Respond with comment" opens the comment screen; its send item posts the response with the comment. */
    @Test
    public void respondWithCommentSendsTheComment() {
        Activity screen = Session.login(server, "ada", "secret1");
        Ui.clickRow(screen, "Database down");
        screen = AppDriver.follow(screen, 1_500);
        AppDriver.click(screen, "Escalate");
        AppDriver.follow(screen, 300);
        // Respond with comment leads to the comment fragment instead of sending at once.
        Ui.choose(screen.getString(R.string.respond_with_comment));
        screen = AppDriver.follow(screen, 1_000);
        assertTrue(AppDriver.describe(screen), current(screen) instanceof RespondCommentFragment);

        // The typed comment has surrounding spaces, and the recorded comment must be trimmed.
        AppDriver.type(screen, 0, "  Paging the DBA now  ");
        AppDriver.menu(screen, 1);
        screen = AppDriver.follow(screen, 2_000);

        JsonNode response = lastResponse();
        assertEquals("Escalate", response.path("response").asText());
        assertEquals("Paging the DBA now", response.path("comment").asText());
        assertTrue(AppDriver.describe(screen), current(screen) instanceof AlertsInboxFragment);
    }

    /**
     * An alert removed elsewhere leaves the inbox at the next poll, which then lists exactly the server's remaining
     * alerts (the removed one was the newest, on top). An alert whose event offers no responses can only be removed:
     * its one button sends REMOVE and it leaves the inbox.
     */
    @Test
    public void anAlertWithoutResponsesCanBeRemoved() {
        ((ObjectNode) find("events", "e0000000-0000-4000-8000-000000009001")).putArray("responseOptions");
        // Logged in only after event 9001 lost its response options, so its alert, Database down,
        // offers only a dismiss button.
        Activity screen = Session.login(server, "ada", "secret1");
        assertTrue(Ui.hasRow(screen, "Payments bridge"));

        ((ObjectNode) myAlertOf("e0000000-0000-4000-8000-000000009005")).put("removed", true);
        // Advances the main looper by 30 seconds so the inbox's next poll runs and picks up the
        // alert just marked removed.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        screen = AppDriver.follow(screen, 2_000);
        assertFalse(AppDriver.describe(screen), Ui.hasRow(screen, "Payments bridge"));
        assertTrue(Ui.hasRow(screen, "Database down"));
        // Exactly one row: nothing but the server's remaining alert is listed.
        assertEquals(1, Ui.list(screen.getWindow().getDecorView()).getAdapter().getCount());

        Ui.clickRow(screen, "Database down");
        screen = AppDriver.follow(screen, 1_500);
        assertFalse(shows(screen, "Acknowledge"));
        AppDriver.click(screen, screen.getString(R.string.dismiss));
        screen = AppDriver.follow(screen, 2_000);

        assertEquals("REMOVE", lastResponse().path("response").asText());
        assertTrue(AppDriver.describe(screen), current(screen) instanceof AlertsInboxFragment);
        assertFalse(AppDriver.describe(screen), Ui.hasRow(screen, "Database down"));
    }

    /** The alert of a terminated event is complete: its buttons only say so, nothing is sent. */
    @Test
    public void aCompletedAlertTakesNoResponse() {
        Activity screen = Session.login(server, "ada", "secret1");
        AppDriver.click(screen, screen.getString(R.string.all_alerts_filter));
        screen = AppDriver.follow(screen, 1_500);
        Ui.clickRow(screen, "Disk almost full");
        screen = AppDriver.follow(screen, 1_500);
        // Clearing the request log lets the check below see only what the tap triggers.
        server.requests.clear();

        // The options are still shown, but tapping one only shows a toast.
        AppDriver.click(screen, "Acknowledge");
        AppDriver.follow(screen, 500);

        assertEquals(screen.getString(R.string.alert_message_response_not_allowed), ShadowToast.getTextOfLatestToast());
        assertNull("no response options are offered", Ui.dialog(screen.getString(R.string.respond_now)));
        assertTrue(server.requests.toString(), server.requests.stream().noneMatch(r -> r.contains("responses")));
        assertTrue(server.state.path("responses").size() == 0);
    }

    // ------------------------------------------------------------------ job 9

    @Test
    public void joinBridgeAsksForANumberAndTheServerCallsBack() {
        // The tier is set in the stub's state before logging in; without it the join option is a
        // plain response, as the free-tier test shows.
        setProductTier("enterprise");
        Activity screen = Session.login(server, "ada", "secret1");
        Ui.clickRow(screen, "Payments bridge");
        screen = AppDriver.follow(screen, 1_500);
        AppDriver.click(screen, "Join bridge");
        AppDriver.follow(screen, 300);
        Ui.choose(screen.getString(R.string.respond_now));
        screen = AppDriver.follow(screen, 2_000);

        assertTrue(AppDriver.describe(screen), current(screen) instanceof JoinConferenceFragment);
        assertTrue("the site's country is chosen: " + AppDriver.describe(screen), shows(screen, "44"));
        assertTrue("the field asks for the user's number: " + AppDriver.describe(screen),
                shows(screen, screen.getString(R.string.phone_number_hint)) && !shows(screen, screen.getString(R.string.bridge_number)));

        AppDriver.type(screen, 0, "7400 123456");
        AppDriver.follow(screen, 200);
        AppDriver.click(screen, screen.getString(R.string.join));
        // Joining opens the blur overlay activity rather than returning straight to the inbox.
        Activity overlay = AppDriver.follow(screen, 1_500);
        assertTrue(AppDriver.describe(overlay), overlay instanceof BlurOverlayActivity);

        JsonNode response = lastResponse();
        assertEquals("Join bridge", response.path("response").asText());
        // The typed 7400 123456 is sent with the site's +44 prefix and the space removed:
        // +447400123456.
        assertEquals("+447400123456", response.path("callMeAt").asText());

        // the phone is turned while the overlay shows: it is created again, and still ends in the inbox
        overlay = AppDriver.rotate(overlay);
        // The longer wait lets the overlay's countdown run out.
        screen = AppDriver.follow(overlay, 8_000);
        assertTrue("the countdown ends in the inbox: " + AppDriver.describe(screen), screen instanceof AlertsActivityMvvm);
    }

    /** A number the phone library cannot validate is only called back once the user confirms it. */
    @Test
    public void anUnvalidatedCallBackNumberNeedsConfirmation() {
        setProductTier("enterprise");
        Activity screen = Session.login(server, "ada", "secret1");
        Ui.clickRow(screen, "Payments bridge");
        screen = AppDriver.follow(screen, 1_500);
        AppDriver.click(screen, "Join bridge");
        AppDriver.follow(screen, 300);
        Ui.choose(screen.getString(R.string.respond_now));
        screen = AppDriver.follow(screen, 2_000);

        AppDriver.type(screen, 0, "7700 900123");
        AppDriver.follow(screen, 200);
        AppDriver.click(screen, screen.getString(R.string.join));
        AppDriver.follow(screen, 500);

        assertNotNull("a confirmation is asked for", Ui.dialog(screen.getString(R.string.invalid_phone_number_title)));
        assertEquals("nothing is sent before confirming", 0, server.state.path("responses").size());

        // Confirming presses the dialog's positive button.
        Ui.confirm(screen.getString(R.string.invalid_phone_number_title));
        AppDriver.follow(screen, 1_500);
        // Once confirmed, the number is sent in the same form, with the country code prepended and
        // the space removed.
        assertEquals("+447700900123", lastResponse().path("callMeAt").asText());
    }

    /** On the free tier a join-conference option is a plain response: no number is asked for. */
    @Test
    public void onTheFreeTierJoinBridgeIsAPlainResponse() {
        // No tier is set here, so the stub's default tier applies.
        Activity screen = Session.login(server, "ada", "secret1");
        Ui.clickRow(screen, "Payments bridge");
        screen = AppDriver.follow(screen, 1_500);
        AppDriver.click(screen, "Join bridge");
        AppDriver.follow(screen, 300);
        Ui.choose(screen.getString(R.string.respond_now));
        screen = AppDriver.follow(screen, 2_000);

        // The response is sent straight from the dialog, with no join screen in between.
        assertTrue(AppDriver.describe(screen), current(screen) instanceof AlertsInboxFragment);
        JsonNode response = lastResponse();
        assertEquals("Join bridge", response.path("response").asText());
        assertTrue(response.path("callMeAt").isMissingNode());
    }

    // ------------------------------------------------------------------ job 11

    @Test
    public void aNotificationsResponseLinkOpensTheAlertWithThatResponseChosen() {
        Activity screen = Session.login(server, "ada", "secret1");
        JsonNode alert = myAlertOf("e0000000-0000-4000-8000-000000009001");
        Bundle data = new Bundle();
        // These keys mirror a push message's data for ada's alert of event 9001; parseBundle
        // builds the GcmMessage from them.
        data.putString("notification_id", alert.path("id").asText());
        data.putString("collapse_key", "9001");
        data.putString("notification_type", "alert");
        // Ties the message to the account that is logged in.
        data.putString("accountId", ((QuabeLorApplication) screen.getApplication()).getSharedPreferencesManager().getCurrentAccount().getId());
        data.putString("title", "Database down");
        // The notification's response options travel as a JSON array string.
        data.putString("user_responses", "[\"Acknowledge\",\"Escalate\",\"Decline\"]");
        GcmMessage message = GcmMessage.Companion.parseBundle(screen, data);

        // the intent of the notification's "Escalate" action, delivered as the system does: resolved by its filter
        Intent link = FcmIntentActionFactory.Companion.createIntent(message, new ResponseOption("Escalate", "Escalate"));
        // Resolving through the package manager checks that the manifest's intent filter matches
        // the link; setClassName then makes the intent explicit for start.
        ResolveInfo target = screen.getPackageManager().resolveActivity(link, 0);
        assertNotNull("no activity handles " + link, target);
        link.setClassName(screen, target.activityInfo.name);
        screen = AppDriver.follow(AppDriver.start(link), 2_000);

        assertTrue(AppDriver.describe(screen), current(screen) instanceof AlertDetailsFragment);
        assertTrue(shows(screen, "Database down"));
        // Escalate arrives already chosen, so the dialog asking how to respond shows at once.
        assertNotNull("the response's options are offered", Ui.dialog(screen.getString(R.string.respond_now)));
        Ui.choose(screen.getString(R.string.respond_now));
        AppDriver.follow(screen, 2_000);
        assertEquals("Escalate", lastResponse().path("response").asText());
    }

    // ------------------------------------------------------------------ helpers

    private static boolean shows(Activity screen, String text) {
        // True when any visible view in the window shows exactly this text.
        return AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(text);
    }

    private static androidx.fragment.app.Fragment current(Activity screen) {
        // Returns the fragment in the main content frame; the cast assumes an AndroidX
        // FragmentActivity.
        return ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    private JsonNode find(String list, String id) {
        // Linear scan of a top-level state array by id; a missing entry fails the test instead of
        // returning null.
        for (JsonNode n : server.state.path(list)) if (n.path("id").asText().equals(id)) return n;
        throw new AssertionError("no " + list + " " + id);
    }

    private JsonNode myAlertOf(String eventUuid) {
        // Several people can hold alerts of one event, so the person id narrows the match to ada's
        // alert.
        for (JsonNode a : server.state.path("alerts")) {
            if (a.path("eventUuid").asText().equals(eventUuid) && a.path("personId").asText().equals(ADA)) return a;
        }
        throw new AssertionError("ada has no alert of " + eventUuid);
    }

    private JsonNode lastResponse() {
        JsonNode responses = server.state.path("responses");
        assertTrue("no response was recorded: " + server.requests, responses.size() > 0);
        // Responses are appended, so the last element is the newest; the assertion message carries
        // the request log for diagnosis.
        return responses.get(responses.size() - 1);
    }

    private void setProductTier(String tier) {
        for (JsonNode toggle : server.state.path("featureToggles")) {
            // Every toggle named PRODUCT_TIER is changed; with none present the call does nothing.
            if (toggle.path("name").asText().equals("PRODUCT_TIER")) ((ObjectNode) toggle).put("value", tier);
        }
    }
}
