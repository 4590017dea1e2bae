/*
 * Drives the app under Robolectric against a stub server to fill one form with a boolean, a
 * multi-select, a hierarchy, a number and a password property. It first checks that a number
 * outside the form's range blocks the send, then corrects it and checks the stored event. A fresh
 * server is started before and stopped after each test, so `sent()` sees only events posted during
 * that test. `sent()` filters those events by this form's id.
 */
package com.quabelor.xmobile.send;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12 for the property kinds a form can hold besides text and single select: boolean, multi-select, hierarchy, number, password. */
@RunWith(RobolectricTestRunner.class)
public class SendPropertyKindsTest {

    /**
     * The form id that `sent()` matches against each event's formId.
     */
    private static final String SITE_INSPECTION = "4f000000-0000-4000-8000-000000000006";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<JsonNode> sent() {
        List<JsonNode> found = new ArrayList<>();
        // This reads `server.state` anew on every call, so it reflects events posted so far. A
        // missing "events" node iterates as empty, which gives an empty list.
        for (JsonNode e : server.state.path("events")) if (SITE_INSPECTION.equals(e.path("formId").asText())) found.add(e);
        return found;
    }

    /** Taps the dialog's list row that shows the text, as a finger does. */
    private static void tapRow(AlertDialog dialog, String text) {
        ListView list = dialog.getListView();
        // Only rows currently laid out as children are searched, so the text must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(text)) {
                // Child index i counts from the first visible row, so the adapter position adds
                // `getFirstVisiblePosition()`; with first visible 2 and i = 1, position 3 is
                // clicked.
                list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(list.getFirstVisiblePosition() + i));
                return;
            }
        }
        // The failure lists the dialog's visible texts to show which rows were there.
        throw new AssertionError("no row " + text + " in " + AppDriver.visibleTexts(dialog.getWindow().getDecorView()));
    }

    @Test
    @Config(qualifiers = "w360dp-h960dp") // a tall phone: the whole forms list and form on one screen
    public void eachPropertyKindTakesItsValueAndTheEventHoldsThem() {
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_send, 10_000);
        AppDriver.tap(screen, screen.getString(R.string.forms_tab));
        screen = AppDriver.follow(screen, 1000);
        AppDriver.tap(screen, "Site Inspection");
        screen = AppDriver.follow(screen, 3000);

        // The later check that Resolved is "true" depends on this press on R.id.button.
        AppDriver.press(screen.findViewById(R.id.button));
        AppDriver.press(screen.findViewById(R.id.multiselect_dialog));
        // `getLatestDialog()` is the multi-select dialog opened by the press just before.
        AlertDialog systems = (AlertDialog) ShadowDialog.getLatestDialog();
        tapRow(systems, "Power");
        tapRow(systems, "Cooling");
        // Confirming keeps both picks, and the event later lists them in tap order as
        // ["Power","Cooling"].
        systems.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Each hierarchy level opens as its own screen, so each tap is followed to the next
        // activity.
        AppDriver.tap(screen, screen.getString(R.string.not_selected));
        Activity levels = AppDriver.follow(screen, 1000);
        AppDriver.tap(levels, "Europe");
        levels = AppDriver.follow(levels, 1000);
        AppDriver.tap(levels, "London");
        AppDriver.menu(levels, R.id.done_link);
        screen = AppDriver.follow(levels, 1000);
        // Done returns to the form, which shows the chosen path joined by an arrow.
        assertTrue(AppDriver.describe(screen), AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains("Europe → London"));

        AppDriver.press(screen.findViewById(R.id.number));
        AppDriver.type(screen, 2, "40");
        AppDriver.press(screen.findViewById(R.id.txtPassword));
        AppDriver.type(screen, 3, "4711");
        // 40 floors is out of the form's range 1..20: the send is refused
        AppDriver.menu(screen, 1);
        screen = AppDriver.follow(screen, 1500);
        assertEquals(screen.getString(R.string.validation_error), ShadowToast.getTextOfLatestToast());
        // Nothing reached the server, so the refusal happened before sending.
        assertTrue(sent().isEmpty());

        AppDriver.press(screen.findViewById(R.id.number));
        // 3 lies inside 1..20, so this send passes validation.
        AppDriver.type(screen, 2, "3");
        AppDriver.menu(screen, 1);
        // the send itself, not the tracking report it opens next (job 15's)
        for (long end = System.currentTimeMillis() + 10_000; sent().isEmpty() && System.currentTimeMillis() < end; AppDriver.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(1, sent().size());
        // The properties object is keyed by each property's name.
        JsonNode values = sent().get(0).path("properties");
        assertEquals("true", values.path("Resolved").asText());
        // Arrays are compared as JSON text, so order and quoting must match exactly.
        assertEquals("[\"Power\",\"Cooling\"]", values.path("Systems").toString());
        assertEquals("[\"Europe\",\"London\"]", values.path("Location").toString());
        assertEquals(3, values.path("Floors").asInt());
        assertEquals("4711", values.path("Door code").asText());
    }
}
