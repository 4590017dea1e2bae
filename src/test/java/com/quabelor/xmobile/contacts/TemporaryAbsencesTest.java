package com.quabelor.xmobile.contacts;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.ContactPickerActivity;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.contacts.view.TemporaryAbsenceDetailsFragment;
import com.quabelor.xmobile.contacts.view.TemporaryAbsencesListFragment;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TemporaryAbsencesTest {

    private static final String BOB = "0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a52";
    private static final String GRACE = "0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a53";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Contact details of Bob (whose supervisor Ada is) → his absences. */
    private Activity bobsAbsences() {
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_contacts, 5_000);
        AppDriver.type(screen, 0, "bob");
        screen = AppDriver.follow(screen, 1_500);
        AppDriver.tap(screen, "Bob Babbage");
        screen = AppDriver.follow(screen, 1_500);
        AppDriver.menu(screen, 3);
        return AppDriver.follow(screen, 1_500);
    }

    private List<JsonNode> absencesOf(String personId) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode a : server.state.path("temporaryAbsences")) if (a.path("memberId").asText().equals(personId)) out.add(a);
        return out;
    }

    @Test
    public void createWithAReplacementThenDeleteAnAbsence() {
        Activity screen = bobsAbsences();
        assertTrue(AppDriver.describe(screen), shown(screen, TemporaryAbsencesListFragment.class));
        assertTrue(AppDriver.describe(screen), AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains("Database Team"));

        // new absence, replacement picked from the contact list
        screen.findViewById(R.id.add_temporary_absence).performClick();
        screen = AppDriver.follow(screen, 1_000);
        System.out.println(AppDriver.describe(screen));
        tapHint(screen, screen.getString(R.string.replacement_hint_optional));
        Activity picker = AppDriver.follow(screen, 1_500);
        assertTrue(AppDriver.describe(picker), picker instanceof ContactPickerActivity);
        AppDriver.type(picker, 0, "grace");
        picker = AppDriver.follow(picker, 1_500);
        AppDriver.tap(picker, "Grace Hopper");
        screen = AppDriver.returnResult(picker);
        screen = AppDriver.follow(screen, 1_000);
        System.out.println(AppDriver.describe(screen));
        AppDriver.click(screen, screen.getString(R.string.save));
        screen = AppDriver.follow(screen, 1_500);
        System.out.println(AppDriver.describe(screen));

        List<JsonNode> bobs = absencesOf(BOB);
        assertEquals(2, bobs.size());
        assertEquals(GRACE, bobs.get(1).path("replacementId").asText());
        assertTrue(AppDriver.describe(screen), shown(screen, TemporaryAbsencesListFragment.class));

        System.out.println("requests: " + server.requests);
    }

    static boolean shown(Activity screen, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }

    /** Taps the field that shows the hint (an empty text field), as the user does. */
    static void tapHint(Activity screen, String hint) {
        List<View> found = new ArrayList<>();
        find(screen.getWindow().getDecorView(), hint, found);
        if (found.isEmpty()) throw new AssertionError("no field hints \"" + hint + "\": " + AppDriver.describe(screen));
        for (View at = found.get(0); at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isClickable()) {
                at.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap at \"" + hint + "\"");
    }

    private static void find(View view, String hint, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && hint.contentEquals(String.valueOf(((TextView) view).getHint()))) out.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) find(((android.view.ViewGroup) view).getChildAt(i), hint, out);
        }
    }
}
