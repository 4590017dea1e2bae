/*
 * Checks the rules and failure paths of the incident screens under Robolectric, each test against
 * its own StubServer, whose JSON state it may change first. openIncidents logs in as ada, opens
 * the drawer's incidents item and waits for a known incident, so that every test starts on a
 * loaded list. The helpers check for or wait on a fragment in the support fragment manager, read
 * the texts of the newest dialog that is showing, and read the Initiate menu item. Tests cover
 * refusing Initiate when no plan keeps the RESERVED type, the form's required fields with a failed
 * notification, and the collaboration card's icon and bridge numbers.
 */
package com.quabelor.xmobile.incidents;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.incidents.view.CreateIncidentFragment;
import com.quabelor.xmobile.incidents.view.IncidentListFragment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the incident jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class IncidentRulesTest {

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
        // The drawer must lead to the incidents activity; the describe text explains any other
        // screen it landed on.
        assertTrue(AppDriver.describe(screen), screen instanceof IncidentsActivity);
        Screen.waitForText(screen, "Payments API latency", 10_000);
        return screen;
    }

    private static boolean showing(Activity screen, Class<? extends Fragment> type) {
        return Screen.showing(((FragmentActivity) screen).getSupportFragmentManager(), type);
    }

    private static void waitForFragment(Activity screen, Class<? extends Fragment> type) {
        Screen.waitFor(screen, type.getSimpleName(), () -> showing(screen, type), 10_000);
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list when no dialog was ever shown or the latest one is dismissed, so
        // waiting loops can call it repeatedly without null checks.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : AppDriver.visibleTexts(dialog.getWindow().getDecorView());
    }

    private static boolean initiateEnabled(Activity screen) {
        // Reads the enabled flag from the options menu Robolectric holds for the activity; callers
        // first wait until that menu exists.
        return shadowOf(screen).getOptionsMenu().findItem(R.id.action_initiate).isEnabled();
    }

    @Test
    public void initiatingAnIncidentNeedsTheIncidentWorkflow() {
        // Before login, every plan of type RESERVED is relabeled STANDARD so that none keeps that
        // type; Initiate then only shows the permission message, and the list stays without the
        // create form.
        for (JsonNode plan : server.state.path("plans")) {
            if (plan.path("planType").asText().equals("RESERVED")) ((ObjectNode) plan).put("planType", "STANDARD");
        }
        Activity screen = openIncidents();
        AppDriver.click(screen, screen.getString(R.string.initiate_incident_button));
        Screen.waitForText(screen, screen.getString(R.string.initiate_incident_permission), 5_000);
        assertTrue(showing(screen, IncidentListFragment.class));
        assertFalse(showing(screen, CreateIncidentFragment.class));
    }

    @Test
    public void createNeedsSummaryAndDescriptionAndReportsAFailedNotification() {
        Activity screen = openIncidents();
        AppDriver.click(screen, screen.getString(R.string.initiate_incident_button));
        waitForFragment(screen, CreateIncidentFragment.class);
        // The options menu exists only once the form has built it, so it is awaited before its
        // Initiate item is read.
        Screen.waitFor(screen, "the form", () -> shadowOf(screen).getOptionsMenu() != null, 5_000);
        assertFalse(initiateEnabled(screen));

        AppDriver.type(screen, 0, "Printer on fire");
        Screen.waitFor(screen, "the summary taken", () -> Screen.shows(screen, "Printer on fire"), 5_000);
        // The one-second idle lets the typing pause pass so the summary is taken, which shows that
        // Initiate stays off even then.
        Screen.idle(1_000);
        assertFalse("a summary alone is not enough", initiateEnabled(screen));

        // an empty description is refused on the text-input screen
        screen.findViewById(R.id.incident_description).performClick();
        waitForFragment(screen, TextInputFragment.class);
        AppDriver.click(screen, screen.getString(R.string.save));
        EditText box = screen.findViewById(R.id.input_box);
        // Saving an empty box keeps the text-input screen and sets the box's error to the
        // enter-a-description string.
        Screen.waitFor(screen, "the error", () -> box.getError() != null, 5_000);
        assertEquals(screen.getString(R.string.enter_a_description), box.getError().toString());
        assertTrue(showing(screen, TextInputFragment.class));

        AppDriver.type(screen, 0, "Smoke on the third floor");
        // "24/" is the character counter for "Smoke on the third floor", which has 24 characters;
        // the wait also needs the earlier error to clear.
        Screen.waitFor(screen, "Save enabled", () -> box.getError() == null && Screen.shows(screen, "24/"), 5_000);
        Screen.idle(800); // the screen takes what was typed once typing pauses
        AppDriver.click(screen, screen.getString(R.string.save));
        waitForFragment(screen, CreateIncidentFragment.class);
        Screen.waitForText(screen, "Smoke on the third floor", 5_000);
        // (the Initiate item, made anew with the menu when the form comes back, follows the next change of the form)
        AutoCompleteTextView severity = screen.findViewById(R.id.severity);
        // Picks the first severity entry through the dropdown's listener, with null views and
        // position 0, as the form change that brings Initiate's enabled state up to date.
        severity.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Screen.waitFor(screen, "Initiate enabled", () -> initiateEnabled(screen), 5_000);

        // the resolvers' notification can't be sent: the server has no notification form
        ArrayNode forms = (ArrayNode) server.state.path("forms");
        // Removes every form named "New Incident Notification", walking backward so that removing
        // index i does not shift entries still to be visited.
        for (int i = forms.size() - 1; i >= 0; i--) {
            if (forms.get(i).path("name").asText().equals("New Incident Notification")) forms.remove(i);
        }
        AppDriver.menu(screen, R.id.action_initiate);
        // Waits up to 15 seconds, longer than the other waits, for the error dialog's title; its
        // message must show as well, with the create form still behind it.
        Screen.waitFor(screen, "the error dialog",
                () -> dialogTexts().contains(screen.getString(R.string.create_incident_error_title)), 15_000);
        assertTrue(dialogTexts().contains(screen.getString(R.string.create_incident_error_message)));
        assertTrue(showing(screen, CreateIncidentFragment.class));
    }

    @Test
    public void collaborationShowsItsIconAndItsBridgeOffersItsNumbers() {
        Activity screen = openIncidents();
        AppDriver.tap(screen, "Payments API latency");
        waitForFragment(screen, IncidentOverviewFragment.class);
        Screen.waitForText(screen, "#inc-payments", 10_000);

        // the chat channel's icon, which the server serves, takes the placeholder's place (loaded through the
        // app's Glide module; the bridge has no icon)
        RecyclerView list = screen.findViewById(R.id.incident_collaboration_list);
        // Looks over the visible collaboration rows for a channel icon whose drawable has become a
        // bitmap or a picture, meaning the served image replaced the placeholder; the request log
        // must then hold the GET of the chat icon.
        Screen.waitFor(screen, "the chat icon", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView icon = list.getChildAt(i).findViewById(R.id.channel_icon);
                if (icon.getDrawable() instanceof BitmapDrawable || icon.getDrawable() instanceof PictureDrawable) return true;
            }
            return false;
        }, 10_000);
        assertTrue(server.requests.contains("GET /icons/chat.svg"));

        List<View> joins = new ArrayList<>();
        // Collects every touchable TextView reading the Join string across the rows; exactly two
        // are expected.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (View v : list.getChildAt(i).getTouchables()) {
                if (v instanceof TextView && ((TextView) v).getText().toString().equals(screen.getString(R.string.join))) joins.add(v);
            }
        }
        assertEquals(2, joins.size());

        // the bridge offers its two numbers
        Application app = RuntimeEnvironment.getApplication();
        // CALL_PHONE is granted on the application's shadow before the first Join is tapped; the
        // call dialog titled with "Incident bridge" must then list the toll-free entry.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        joins.get(0).performClick();
        String title = screen.getString(R.string.incident_collaboration_call_dialog_title, "Incident bridge");
        Screen.waitFor(screen, "the call dialog", () -> dialogTexts().contains(title), 5_000);
        assertTrue(dialogTexts().contains(screen.getString(R.string.incident_collaboration_call_tollfree)));
    }
}
