/*
 * Feeds FCM messages straight into the app's XFirebaseMessagingService and checks the
 * notifications recorded by Robolectric's NotificationManager shadow, against a StubServer whose
 * device list is read and changed as JSON. The first test plants an old FCM token both in the
 * app's preferences and on Ada's phone device, then expects an alert push to post a notification
 * with its text, channel and actions. It also expects the server device to get the current token
 * through a device POST, and a tap on the notification to open the alert details. The second test
 * expects a push for a signed-out account to ask for login, and a push for an unknown account to
 * show nothing.
 */
package com.quabelor.xmobile.network.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.alerts.AlertDetailsFragment;
import com.quabelor.xmobile.alerts.AlertsActivityMvvm;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.start.ShadowFirebaseInstanceId;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: an FCM message becomes a notification (and a changed FCM token reaches the server); job 11 opens it. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The id phone() looks for; the registrationId of this device is what the token update must
     * change.
     */
    private static final String ADA_PHONE = "d0000000-0000-4000-8000-000000000004";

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
    public void anAlertPushIsNotifiedAndOpensTheAlert() {
        Activity inbox = Session.login(server, "ada", "secret1");
        QuabeLorApplication app = (QuabeLorApplication) inbox.getApplication();
        Account account = app.getSharedPreferencesManager().getCurrentAccount();
        // Waits until a device is stored for the account before any token is changed.
        waitFor(() -> app.getSharedPreferencesManager().getDevice(account) != null);
        // Firebase has issued this install a new token since the app last stored one: the phone is still registered
        // on the server under the old one
        app.getSharedPreferences("XGcmCommunicationsService", Context.MODE_PRIVATE).edit().putString("registration_id", "old-fcm-token").commit();
        // Changes the server's record in place, so the server and the app agree on the old token.
        phone().put("registrationId", "old-fcm-token");

        // A HIGH-priority alert for Ada's account, with notification id 1001 and event 9001.
        receive(alertPush(account.getId(), "1001", "9001", "HIGH"));

        Notification shown = waitForNotification(app, "Database down");
        assertEquals("The primary database is not answering.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel id joins the account id, the alert kind and the priority, which gives
        // "<account id>:alert:HIGH" for this push.
        assertEquals(account.getId() + ":alert:HIGH", shown.getChannelId());
        // Two actions, one for each of the two user_responses in the push.
        assertEquals(2, shown.actions.length);
        assertEquals("Acknowledge", shown.actions[0].title.toString());
        // the phone's device now carries the new token, and the app keeps it
        waitFor(() -> ShadowFirebaseInstanceId.TOKEN.equals(phone().path("registrationId").asText()));
        assertTrue(server.requests.contains("POST /api/mobile/v1/devices"));
        assertEquals(ShadowFirebaseInstanceId.TOKEN,
                app.getSharedPreferences("XGcmCommunicationsService", Context.MODE_PRIVATE).getString("registration_id", null));

        // the user taps the notification: the alert opens
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        tapped.setComponent(app.getPackageManager().resolveActivity(tapped, 0).getComponentInfo().getComponentName());
        // Starting that intent and following it for up to 15 seconds must end on the alerts
        // screen, showing the detail fragment with the pushed title.
        Activity screen = AppDriver.follow(AppDriver.start(tapped), 15_000);
        assertTrue(AppDriver.describe(screen), screen instanceof AlertsActivityMvvm);
        assertTrue(AppDriver.describe(screen), AppDriver.describe(screen).contains("fragment: " + AlertDetailsFragment.class.getName()));
        assertTrue(AppDriver.describe(screen), AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains("Database down"));
    }

    @Test
    public void aPushForASignedOutAccountAsksToLogInAndOneForNoKnownAccountIsDropped() {
        Activity inbox = Session.login(server, "ada", "secret1");
        QuabeLorApplication app = (QuabeLorApplication) inbox.getApplication();
        Account account = app.getSharedPreferencesManager().getCurrentAccount();

        // Sent while logged in, to an account id the app does not hold.
        receive(alertPush("no-such-account", "1007", "9002", "LOW"));
        // Clearing the stored token signs the account out without going through the UI, so the
        // next push reaches a signed-out account.
        app.getSharedPreferencesManager().clearOAuth2Token(account);
        receive(alertPush(account.getId(), "1001", "9001", "HIGH"));

        Notification shown = waitForNotification(app, app.getString(R.string.notification_title_login_to_view_notification));
        assertEquals(app.getString(R.string.notification_body_login_to_view_notification),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // one alert and its group summary: nothing for the unknown account
        assertEquals(2, notifications(app).size());
    }

    private ObjectNode phone() {
        // Returned as an ObjectNode so that callers can change the server's record in place.
        for (JsonNode d : server.state.path("devices")) if (d.path("id").asText().equals(ADA_PHONE)) return (ObjectNode) d;
        throw new AssertionError("no device " + ADA_PHONE);
    }

    private static RemoteMessage alertPush(String accountId, String notificationId, String eventId, String priority) {
        // A data-only message: the title, the body and the JSON array of responses all travel in
        // the data map.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("notification_type", "alert")
                .addData("accountId", accountId)
                .addData("notification_id", notificationId)
                .addData("collapse_key", eventId)
                .addData("priority", priority)
                .addData("title", "Database down")
                .addData("body", "The primary database is not answering.")
                .addData("user_responses", "[\"Acknowledge\",\"Escalate\"]")
                .build();
    }

    /** The host's part: Google Play services hands the message to the app's messaging service. */
    private static void receive(RemoteMessage message) {
        // Builds and creates a fresh service for each message and calls onMessageReceived
        // directly.
        XFirebaseMessagingService service = Robolectric.buildService(XFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message);
    }

    private static List<Notification> notifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return new ArrayList<>(shadowOf(manager).getAllNotifications());
    }

    private static Notification waitForNotification(Context context, String title) {
        // A one-element array lets the lambda keep its match; a later matching notification
        // replaces an earlier one.
        Notification[] found = new Notification[1];
        waitFor(() -> {
            for (Notification n : notifications(context)) {
                CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
                if (t != null && t.toString().equals(title)) found[0] = n;
            }
            return found[0] != null;
        });
        // Guards the use of found[0] after waitFor has passed.
        assertNotNull(found[0]);
        return found[0];
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Up to 150 rounds of idling the main looper and sleeping 50 ms, about 7.5 seconds plus
        // idle time, stopping early once the condition holds.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppDriver.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
