/*
 * Drives the logged-in app under Robolectric against a stub server that is started for each test
 * and stopped after it, tapping through the settings screens as a user would. One test turns on
 * repeating notifications with a 2-minute frequency and two repeats. It then feeds alert pushes
 * straight into the messaging service and checks the posted notifications and the scheduled repeat
 * work. The other test checks the notification preferences page and that the repeat rows stay
 * disabled while their switch is off. The helpers share no state: settle runs due main-looper
 * tasks, waitFor polls a condition, and choose and dialog work the open list-preference dialog.
 */
package com.quabelor.xmobile.settings;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.network.gcm.XFirebaseMessagingService;
import com.quabelor.xmobile.settings.view.NotificationPrefFragment;
import com.quabelor.xmobile.settings.view.RepeatingNotificationFragment;
import com.quabelor.xmobile.settings.view.SettingsRootFragment;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 29: settings, notification preferences and repeating notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    /**
     * A fresh server for each test, so each login targets a server with its starting state.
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
    public void repeatingNotificationsSetInSettingsRepeatAnUrgentAlert() throws Exception {
        Activity screen = AppDriver.drawer(Session.login(server, "ada", "secret1"), R.id.nav_settings, 8_000);
        // Every assertion message is the screen description, so a failure shows where the app
        // actually ended up.
        assertTrue(AppDriver.describe(screen), screen instanceof SettingActivity);
        assertTrue(AppDriver.describe(screen), shows(screen, SettingsRootFragment.class));

        AppDriver.tap(screen, screen.getString(R.string.settings_repeating_notifications));
        // Settling after each tap lets the fragment transaction commit before the next check looks
        // for its fragment.
        settle();
        assertTrue(AppDriver.describe(screen), shows(screen, RepeatingNotificationFragment.class));
        AppDriver.tap(screen, screen.getString(R.string.settings_repeating_enable));
        settle();
        // This has to come after enabling the switch, because frequency and times are disabled
        // while it is off, as the second test asserts.
        choose(screen, R.string.settings_repeating_frequency, "2 minutes");
        choose(screen, R.string.settings_repeating_times, "Twice");
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        // The row summaries must reflect the values just chosen, for example "2 minutes" becomes
        // "Repeat every 2 minutes".
        assertTrue(texts.toString(), texts.contains("Repeat every 2 minutes"));
        assertTrue(texts.toString(), texts.contains("Repeat twice"));

        // an urgent alert now repeats: shown at once, then twice more, 2 minutes apart
        QuabeLorApplication app = (QuabeLorApplication) screen.getApplication();
        Account account = app.getSharedPreferencesManager().getCurrentAccount();
        // A HIGH-priority alert for the current account, with notification id 1001 and event id
        // 9001 sent as collapse_key.
        receive(alertPush(account.getId(), "1001", "9001", "HIGH"));
        // The message is handled off the main looper, so this polls. The two repeats are the work
        // items tagged QuabeLorRepeatingAlarm, matching the "Twice" setting.
        waitFor(() -> notifications(app).size() == 2 && repeats(app).size() == 2);
        // Both repeats must still be pending: neither fired yet nor cancelled.
        for (WorkInfo work : repeats(app)) assertFalse(work.getState().isFinished());

        // one of low priority does not (the minimum priority to repeat is High)
        receive(alertPush(account.getId(), "1007", "9002", "LOW"));
        // The LOW alert adds a third notification, but the repeat count stays at 2, so it
        // scheduled no repeats.
        waitFor(() -> notifications(app).size() == 3);
        assertEquals(2, repeats(app).size());
    }

    @Test
    public void notificationSettingsShowThePushDeviceAndRepeatsAreOffUntilSwitchedOn() {
        Activity screen = AppDriver.drawer(Session.login(server, "ada", "secret1"), R.id.nav_settings, 8_000);
        QuabeLorApplication app = (QuabeLorApplication) screen.getApplication();
        // The device name is stored asynchronously after login, so the page is opened only once it
        // is present.
        waitFor(() -> "Android Phone".equals(app.getSharedPreferencesManager().getCurrentDeviceName()));
        AppDriver.tap(screen, screen.getString(R.string.settings_notifications));
        settle();
        assertTrue(AppDriver.describe(screen), shows(screen, NotificationPrefFragment.class));
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        // the device this phone receives on, as registered at login
        assertTrue(texts.toString(), texts.contains("Android Phone"));
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.settings_custom_sound)));
        // switching custom sounds on installs them: the installer reads each raw sound's file descriptor
        AppDriver.tap(screen, screen.getString(R.string.settings_custom_sound));
        settle();
        // The switch state is read from the preference itself rather than from the screen text.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationPrefFragment) assertTrue(((androidx.preference.TwoStatePreference) ((NotificationPrefFragment) f)
                    .findPreference(screen.getString(R.string.pref_key_notification_custom_sound_enable))).isChecked());
        }

        // Goes back to the settings root so the repeating-notifications row can be tapped.
        screen.onBackPressed();
        settle();
        AppDriver.tap(screen, screen.getString(R.string.settings_repeating_notifications));
        settle();
        // frequency and times depend on the switch, which is off: their rows are disabled, a tap opens nothing
        boolean tapped = true;
        // A tap on a disabled row is expected to fail with an AssertionError from AppDriver.tap;
        // if the tap goes through, tapped stays true and the test fails.
        try {
            AppDriver.tap(screen, screen.getString(R.string.settings_repeating_frequency));
        } catch (AssertionError disabled) {
            tapped = false;
        }
        settle();
        assertFalse(tapped);
        // Besides the failed tap, no dialog may be showing.
        assertEquals(null, dialog(screen));
    }

    /**
     * Matches on the description text, so it depends on describe listing each fragment as
     * "fragment: " followed by its full class name.
     */
    private static boolean shows(Activity screen, Class<? extends Fragment> type) {
        return AppDriver.describe(screen).contains("fragment: " + type.getName());
    }

    /** Taps the list preference with that title and the entry in the dialog it opens, as the user does. */
    private static void choose(Activity screen, int title, String entry) {
        AppDriver.tap(screen, screen.getString(title));
        settle();
        // dialog returns null when no dialog is showing, so a tap that opened nothing ends here
        // with a NullPointerException.
        AlertDialog dialog = (AlertDialog) dialog(screen).getDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are compared as text, one position at a time.
            if (entry.contentEquals((CharSequence) list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        // Reached only when no entry's text matches.
        throw new AssertionError("no entry " + entry);
    }

    /**
     * Returns the first DialogFragment whose dialog exists and is showing, or null when there is
     * none.
     */
    private static DialogFragment dialog(Activity screen) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getParentFragmentManager().getFragments()) {
                if (child instanceof DialogFragment && ((DialogFragment) child).getDialog() != null
                        && ((DialogFragment) child).getDialog().isShowing()) return (DialogFragment) child;
            }
        }
        return null;
    }

    private static RemoteMessage alertPush(String accountId, String notificationId, String eventId, String priority) {
        // A data-only message with the fields the service reads. Title and body come from the
        // notification id, so id 1001 gives "Alert 1001".
        return new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("notification_type", "alert")
                .addData("accountId", accountId)
                .addData("notification_id", notificationId)
                .addData("collapse_key", eventId)
                .addData("priority", priority)
                .addData("title", "Alert " + notificationId)
                .addData("body", "Body " + notificationId)
                .build();
    }

    private static void receive(RemoteMessage message) {
        // Each message goes to a newly created service instance and calls onMessageReceived
        // directly, without any Firebase delivery.
        Robolectric.buildService(XFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    private static List<Notification> notifications(Context context) {
        // The notifications posted so far, as recorded by Robolectric's NotificationManager
        // shadow.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static List<WorkInfo> repeats(Context context) {
        try {
            // get() blocks on the query's future. Its checked exceptions are wrapped so that
            // lambdas passed to waitFor can call this.
            return WorkManager.getInstance(context).getWorkInfosByTag("QuabeLorRepeatingAlarm").get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void settle() {
        // Runs the main-looper tasks that are due now; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // At most 150 rounds, each a settle plus a 50 ms sleep, so roughly 7.5 s before the final
        // check fails with "timed out".
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            settle();
            AppDriver.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
