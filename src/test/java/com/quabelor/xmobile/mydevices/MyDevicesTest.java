/*
 * Exercises the My devices screens with the app logged in against a StubServer, and reads the
 * results straight from the server's JSON state as well as from the screen, all on a phone-sized
 * screen. One test on the enterprise tier adds, edits, reorders and deletes a device, then checks
 * each device's saved sequence and delay. The others check free-tier dimming and the upgrade
 * prompt, the validation of e-mail addresses, and that a phone device without a number is never
 * posted. Helpers open the screen through login and the drawer, find list rows, visible fragments
 * and server devices, and count device POSTs.
 */
package com.quabelor.xmobile.mydevices;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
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

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My devices (job 27): the list, adding, editing, reordering and deleting devices, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MyDevicesTest {

    /**
     * Matched as the owner id in device(); the three device constants are looked up as ids by
     * byId() after the save.
     */
    private static final String ADA = "0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a51";
    private static final String WORK_EMAIL = "d0000000-0000-4000-8000-000000000001";
    private static final String MOBILE_PHONE = "d0000000-0000-4000-8000-000000000002";
    private static final String ANDROID_PHONE = "d0000000-0000-4000-8000-000000000004";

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
    public void addEditReorderAndDeleteMyDevices() {
        // Set before login so the screen loads with the enterprise tier; the check below that no
        // Upgrade text shows depends on it.
        paidTier();
        Activity screen = openMyDevices();
        List<String> texts = texts(screen);
        assertTrue(texts.toString(), texts.contains("Work Email") && texts.contains("Mobile Phone"));
        assertFalse(texts.toString(), texts.contains(screen.getString(R.string.upgrade)));

        // add an e-mail device under the name the server still offers
        screen.getWindow().getDecorView().findViewWithTag("ADDEMAIL").performClick();
        screen = AppDriver.follow(screen, 2_000);
        // The new device's form comes prefilled with the name "Home Email", which the save below
        // keeps.
        assertTrue(texts(screen).toString(), texts(screen).contains("Home Email"));
        ((EditText) screen.findViewById(R.id.device_details)).setText("ada@home.example");
        save(screen);
        screen = AppDriver.follow(screen, 2_000);
        // Read from the server state, proving the save reached it.
        JsonNode added = device("Home Email");
        assertNotNull(added);
        assertEquals("ada@home.example", added.path("emailAddress").asText());
        assertTrue(texts(screen).toString(), texts(screen).contains("ada@home.example"));

        // edit it
        AppDriver.tap(screen, "ada@home.example");
        screen = AppDriver.follow(screen, 2_000);
        // Save starts disabled on an unchanged device, so only the edit below enables it.
        assertFalse(screen.findViewById(R.id.button_save).isEnabled());
        ((EditText) screen.findViewById(R.id.device_details)).setText("lovelace@home.example");
        save(screen);
        screen = AppDriver.follow(screen, 2_000);
        assertEquals("lovelace@home.example", device("Home Email").path("emailAddress").asText());

        // reorder: drag the first device onto the second and the new one up past Android Phone (the drag's callback,
        // as the touch helper calls it), then delete the new one by its cross, where it now sits, and save
        AppDriver.tap(screen, screen.getString(R.string.my_devices_time_text, screen.getString(R.string.my_devices_time_label_m, 5)));
        screen = AppDriver.follow(screen, 2_000);
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        EditDevicesListAdapter adapter = (EditDevicesListAdapter) rows.getAdapter();
        // The callback is built on the live adapter and called directly, as the touch helper would
        // call it, since no drag gesture is simulated.
        ItemTouchHelper.Callback drag = new SimpleItemTouchHelperCallback(adapter);
        // Moves adapter position 0 to 2, then 6 to 4; the sequences and delays asserted at the end
        // depend on these exact indexes.
        drag.onMove(rows, rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(2));
        drag.onMove(rows, rows.findViewHolderForAdapterPosition(6), rows.findViewHolderForAdapterPosition(4));
        AppDriver.follow(screen, 500);
        // After the second move, the added device sits at position 4, so its cross deletes it and
        // the dialog's positive button confirms.
        rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.cross).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.follow(screen, 500);
        // Nothing reaches the server until Save; the assertions below read the saved state.
        save(screen);
        screen = AppDriver.follow(screen, 3_000);

        // Expected result: Mobile Phone first with no delay, Work Email second with a 5-minute
        // delay, Android Phone third, and the Home Email device gone.
        assertEquals(1, byId(MOBILE_PHONE).path("sequence").asInt());
        assertEquals(0, byId(MOBILE_PHONE).path("delay").asInt());
        assertEquals(2, byId(WORK_EMAIL).path("sequence").asInt());
        assertEquals(5, byId(WORK_EMAIL).path("delay").asInt());
        assertEquals(3, byId(ANDROID_PHONE).path("sequence").asInt());
        assertNull(device("Home Email"));
    }

    @Test
    public void onTheFreeTierNonFreeDevicesAreDimmedAndAskForAnUpgrade() {
        // No paidTier call, so the server's default tier applies, which this test relies on being
        // the free one.
        Activity screen = openMyDevices();

        View phoneRow = row(screen, "Mobile Phone");
        View emailRow = row(screen, "Work Email");
        assertEquals(View.VISIBLE, phoneRow.findViewById(R.id.upgrade_button).getVisibility());
        assertEquals(View.GONE, emailRow.findViewById(R.id.upgrade_button).getVisibility());
        // Dimming is checked as a lower alpha on the name than on the free device's name, not as
        // an exact value.
        assertTrue(phoneRow.findViewById(R.id.device_name).getAlpha() < emailRow.findViewById(R.id.device_name).getAlpha());

        // Tapping a non-free row must not open the detail fragment; a "Some features are not
        // available" text shows instead.
        phoneRow.findViewById(R.id.clickable_container).performClick();
        AppDriver.follow(screen, 1_000);
        assertNull(visible(screen, DeviceDetailFragment.class));
        assertTrue(texts(screen).toString(), texts(screen).stream().anyMatch(t -> t.startsWith("Some features are not available")));
        // The add-voice button is refused in the same way.
        screen.getWindow().getDecorView().findViewWithTag("ADDVOICE").performClick();
        AppDriver.follow(screen, 1_000);
        assertNull(visible(screen, DeviceDetailFragment.class));

        // A free device still opens its details, so the refusals above are not a general failure
        // to open them.
        emailRow.findViewById(R.id.clickable_container).performClick();
        AppDriver.follow(screen, 2_000);
        assertNotNull(visible(screen, DeviceDetailFragment.class));
    }

    @Test
    public void anEmailAddressWithoutDomainOrOutsideTheDevicesDomainsIsRefused() {
        Activity screen = openMyDevices();
        screen.getWindow().getDecorView().findViewWithTag("ADDEMAIL").performClick();
        screen = AppDriver.follow(screen, 2_000);
        // a new e-mail device asks for the address alone
        assertEquals(View.GONE, screen.findViewById(R.id.device_details_phone_layout).getVisibility());
        // An address without an @ is refused as invalid.
        assertEmailRefused(screen, "ada.at.home", R.string.invalid_email_address);

        // Work Email takes example.org alone
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen = AppDriver.follow(screen, 1_000);
        AppDriver.tap(screen, "ada@example.org");
        screen = AppDriver.follow(screen, 2_000);
        // A well-formed address outside the device's domain gets the unsupported-domain message
        // instead.
        assertEmailRefused(screen, "ada@elsewhere.org", R.string.unsupported_domain_name);
    }

    @Test
    public void aPhoneDeviceNeedsANumber() {
        paidTier();
        Activity screen = openMyDevices();
        // Counted before the attempt, so an equal count afterwards proves no device was posted.
        long posts = posts();
        screen.getWindow().getDecorView().findViewWithTag("ADDVOICE").performClick();
        screen = AppDriver.follow(screen, 2_000);
        assertNotNull(visible(screen, DeviceDetailFragment.class));
        assertTrue(texts(screen).toString(), texts(screen).contains(screen.getString(R.string.phone_number_hint)));
        // A new phone device shows the number hint but not the bridge number text.
        assertFalse(texts(screen).toString(), texts(screen).contains(screen.getString(R.string.bridge_number)));

        // Saving with an empty number must stop on the device: a toast shows, nothing is posted,
        // and the form stays on screen.
        save(screen);
        AppDriver.follow(screen, 500);

        assertEquals(screen.getString(R.string.phone_number_empty_validation_error), ShadowToast.getTextOfLatestToast());
        assertEquals(server.requests.toString(), posts, posts());
        assertNotNull(visible(screen, DeviceDetailFragment.class));
    }

    /** Types the address and presses the keyboard's Done: the message shows and Save stays disabled. */
    private static void assertEmailRefused(Activity screen, String address, int message) {
        EditText field = screen.findViewById(R.id.device_details);
        field.requestFocus();
        field.setText(address);
        // Validation is triggered through the keyboard's Done action, as a user would, because
        // Save is expected to stay disabled.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppDriver.follow(screen, 300);

        assertFalse(screen.findViewById(R.id.button_save).isEnabled());
        TextView error = screen.findViewById(R.id.error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(message), error.getText().toString());
    }

    /** Taps Save as a finger does, which needs it enabled. */
    private static void save(Activity screen) {
        // Asserting first makes a disabled Save fail here, with its own message, rather than later
        // at a server check.
        assertTrue("Save is disabled", screen.findViewById(R.id.button_save).isEnabled());
        AppDriver.click(screen, screen.getString(R.string.save));
    }

    private void paidTier() {
        // Uses get rather than path, so a state without featureToggles throws instead of silently
        // doing nothing; every PRODUCT_TIER entry becomes enterprise.
        for (JsonNode toggle : server.state.get("featureToggles")) {
            if (toggle.path("name").asText().equals("PRODUCT_TIER")) ((ObjectNode) toggle).put("value", "enterprise");
        }
    }

    private Activity openMyDevices() {
        Activity screen = Session.login(server, "ada", "secret1");
        // Keeps following while the screen is still the login activity, for up to 30 seconds, then
        // opens My devices from the drawer.
        long end = System.currentTimeMillis() + 30_000;
        while (screen instanceof LoginActivityMvvm && System.currentTimeMillis() < end) screen = AppDriver.follow(screen, 5_000);
        return AppDriver.drawer(screen, R.id.nav_my_devices, 8_000);
    }

    /** Ada's device of that name on the server, or null. */
    private JsonNode device(String name) {
        // Matches both owner and name, so another person's device with the same name is ignored;
        // the first match wins.
        for (JsonNode d : server.state.get("devices")) {
            if (d.path("owner").path("id").asText().equals(ADA) && d.path("name").asText().equals(name)) return d;
        }
        return null;
    }

    private long posts() {
        // Holds the list's lock while streaming it; the prefix also counts POSTs to longer paths
        // under devices.
        synchronized (server.requests) {
            return server.requests.stream().filter(r -> r.startsWith("POST /api/mobile/v1/devices")).count();
        }
    }

    private JsonNode byId(String id) {
        // Throws rather than returning null, so a missing id fails with that id named.
        for (JsonNode d : server.state.get("devices")) if (d.path("id").asText().equals(id)) return d;
        throw new AssertionError("no device " + id);
    }

    private static List<String> texts(Activity screen) {
        return AppDriver.visibleTexts(screen.getWindow().getDecorView());
    }

    /** The list row that shows the device name. */
    private static View row(Activity screen, String name) {
        // This is the ListView of the main device screen, found by the platform's list id, not the
        // editor's RecyclerView.
        android.widget.ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.device_name);
            // A prefix match, so a name followed by more text in the same view still matches; the
            // first such row wins.
            if (shown != null && shown.getText().toString().startsWith(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row of " + name + ": " + texts(screen));
    }

    private static Fragment visible(Activity screen, Class<? extends Fragment> type) {
        // isVisible leaves out fragments that are added but not shown, so a fragment left in the
        // manager does not count.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return f;
        }
        return null;
    }
}
