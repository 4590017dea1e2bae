/*
 * Logs in as Ada against a StubServer, opens the on-call reminders screen from settings and checks
 * what it loaded, then saves a changed rotation and reads the result from the server's JSON state.
 * The tier is left as the server sets it, so the text-device row must show Upgrade with room for
 * each of its parts. The saved record must keep the loaded 30-minute reminder and the e-mail
 * device while switching the rotation to ALL.
 */
package com.quabelor.xmobile.schedule;

import android.app.Activity;
import android.widget.RadioButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
import com.quabelor.xmobile.settings.OnCallReminderActivity;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** On-call reminders (job 26): loaded from the server on the settings' reminder screen and saved back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OnCallReminderTest {

    /**
     * The key of Ada's record under onCallReminderConfigs.
     */
    private static final String ADA = "0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a51";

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
    public void remindersAreLoadedAndTheChosenRotationIsSaved() {
        Activity screen = Session.login(server, "ada", "secret1");
        // Keeps following while the screen is still the login activity, for up to 30 seconds.
        long end = System.currentTimeMillis() + 30_000;
        while (screen instanceof LoginActivityMvvm && System.currentTimeMillis() < end) screen = AppDriver.follow(screen, 5_000);
        screen = AppDriver.drawer(screen, R.id.nav_settings, 8_000);
        AppDriver.tap(screen, screen.getString(R.string.on_call_reminders));
        screen = AppDriver.follow(screen, 5_000);

        assertTrue(AppDriver.describe(screen), screen instanceof OnCallReminderActivity);
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("ada@example.org"));
        // Ada has an e-mail device: the no-device line stays hidden
        assertFalse(texts.toString(), texts.contains(screen.getString(R.string.no_devices_available_message)));
        // A line starting with "30 " shows that the 30-minute reminder was loaded from the server.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("30 ")));
        // free tier: the text-device row shows its label, the Upgrade word and its arrow, each with room
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.upgrade)));
        // A non-zero width shows that the label, the upgrade layout and the dropdown each got
        // space when the row was laid out.
        for (int id : new int[] {R.id.label_sms, R.id.sms_upgrade_layout, R.id.dropdown_sms})
            assertTrue(screen.getResources().getResourceEntryName(id), screen.findViewById(id).getWidth() > 0);
        // Primary is the loaded rotation before the change.
        assertTrue(((RadioButton) screen.findViewById(R.id.primary)).isChecked());

        // Clicks the All radio by its own text, so the test does not depend on that label's
        // wording.
        AppDriver.click(screen, ((RadioButton) screen.findViewById(R.id.all)).getText().toString());
        AppDriver.click(screen, screen.getString(R.string.save));
        AppDriver.follow(screen, 3_000);

        // Read from the server rather than from the screen, proving that Save sent the data.
        JsonNode saved = server.state.path("onCallReminderConfigs").path(ADA);
        assertEquals(saved.toString(), "ALL", saved.path("rotationPosition").asText());
        assertEquals(saved.toString(), 30, saved.path("remindMinutes").path(0).asInt());
        assertEquals(saved.toString(), "d0000000-0000-4000-8000-000000000001", saved.path("deviceIds").path(0).asText());
    }
}
