/*
 * Tests a supervised contact's temporary absences end to end against a stub server started before
 * each test. bobsAbsences logs in, searches the contact, opens their details and the absences menu
 * item; the tests then drive the list, details, contact picker and affected-groups fragments and
 * check the outcome in the server's stored temporaryAbsences as well as on screen. Edits skip the
 * date pickers by dispatching a UserInteraction intent that carries a copied absence to the
 * details view model. The static helpers for visible texts, visible fragments and hinted fields
 * are shared with the other contacts tests.
 */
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
import com.quabelor.xmobile.contacts.view.AffectedGroupListFragment;
import com.quabelor.xmobile.contacts.view.TemporaryAbsenceDetailsFragment;
import com.quabelor.xmobile.contacts.view.intent.TemporaryAbsenceDetailsIntent;
import com.quabelor.xmobile.contacts.view.state.TemporaryAbsenceDetailsState;
import com.quabelor.xmobile.model.contact.ContactTemporaryAbsence;
import com.quabelor.xmobile.shared.validators.MaterialDateValidator;
import com.quabelor.xmobile.contacts.view.TemporaryAbsencesListFragment;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.DialogInterface;

import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 24: a person's temporary absences: list, create, edit, delete; and the date rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TemporaryAbsencesTest {

    /**
     * Person ids as they appear in the stored absences' memberId and replacementId fields,
     * compared as text.
     */
    private static final String BOB = "0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a52";
    private static final String GRACE = "0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a53";
    /** Bob's seeded absence from the Database Team, replaced by Grace. */
    private static final String SEEDED = "ab000000-0000-4000-8000-000000000001";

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
        // Each call logs in again, so each test calls it once, at its start.
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_contacts, 5_000);
        AppDriver.type(screen, 0, "bob");
        screen = AppDriver.follow(screen, 1_500);
        AppDriver.tap(screen, "Bob Babbage");
        screen = AppDriver.follow(screen, 1_500);
        // Menu item 3 opens the absences; both tests go on from the screen this returns.
        AppDriver.menu(screen, 3);
        return AppDriver.follow(screen, 1_500);
    }

    /**
     * Returns the stored absences whose memberId equals the id, in the server's order; an unknown
     * id gives an empty list.
     */
    private List<JsonNode> absencesOf(String personId) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode a : server.state.path("temporaryAbsences")) if (a.path("memberId").asText().equals(personId)) out.add(a);
        return out;
    }

    @Test
    public void listCreateEditAndDeleteAbsences() {
        Activity screen = bobsAbsences();
        assertTrue(AppDriver.describe(screen), shown(screen, TemporaryAbsencesListFragment.class));
        assertTrue(AppDriver.describe(screen), texts(screen).contains("Database Team"));

        // create: a new absence (from now to midnight, all groups) with a replacement picked from the contacts
        screen.findViewById(R.id.add_temporary_absence).performClick();
        screen = AppDriver.follow(screen, 1_000);
        // The replacement field is found by its hint because it holds no text until a contact is
        // picked.
        tapHint(screen, screen.getString(R.string.replacement_hint_optional));
        Activity picker = AppDriver.follow(screen, 1_500);
        assertTrue(AppDriver.describe(picker), picker instanceof ContactPickerActivity);
        AppDriver.type(picker, 0, "grace");
        picker = AppDriver.follow(picker, 1_500);
        AppDriver.tap(picker, "Grace Hopper");
        // Picking a contact finishes the picker; returnResult passes its result to the absence
        // screen, which then shows the picked person with their user name in brackets.
        screen = AppDriver.returnResult(picker);
        assertTrue(AppDriver.describe(screen), texts(screen).contains("Grace Hopper (grace)"));
        AppDriver.click(screen, screen.getString(R.string.save));
        screen = AppDriver.follow(screen, 1_500);
        assertTrue(AppDriver.describe(screen), shown(screen, TemporaryAbsencesListFragment.class));
        List<JsonNode> bobs = absencesOf(BOB);
        // One seeded absence plus the new one; reading the new one at index 1 relies on the server
        // keeping it after the seeded one.
        assertEquals(2, bobs.size());
        assertEquals(GRACE, bobs.get(1).path("replacementId").asText());
        assertTrue(AppDriver.describe(screen), texts(screen).contains(screen.getString(R.string.absence_all_groups)));

        // edit: the scheduled absence becomes editable once its groups are gone through; its end moves on a day
        AppDriver.tap(screen, "Database Team");
        screen = AppDriver.follow(screen, 1_000);
        // The first tap opened the absence from the list; this one opens its group on the details
        // screen, and the back press below returns to the details.
        AppDriver.tap(screen, "Database Team");
        screen = AppDriver.follow(screen, 1_500);
        assertTrue(AppDriver.describe(screen), shown(screen, AffectedGroupListFragment.class));
        screen.onBackPressed();
        screen = AppDriver.follow(screen, 1_000);
        TemporaryAbsenceDetailsFragment details = fragment(screen, TemporaryAbsenceDetailsFragment.class);
        // Reads the absence the view model holds right now, so the edit keeps every field but the
        // end.
        ContactTemporaryAbsence shown = ((TemporaryAbsenceDetailsState) details.getViewModel().getState().getValue()).getData();
        // One day is 86,400,000 ms added to the shown end.
        Date newEnd = new Date(shown.getEndDate().getTime() + TimeUnit.DAYS.toMillis(1));
        // what the end date picker hands to the view model
        details.getViewModel().dispatch(new TemporaryAbsenceDetailsIntent.UserInteraction(shown.copy(shown.getPersonToReplace(),
                shown.getStartDate(), newEnd, shown.getGroups(), shown.getReplacementPerson(), shown.getXmAbsences())));
        AppDriver.follow(screen, 500);
        AppDriver.click(screen, screen.getString(R.string.save));
        screen = AppDriver.follow(screen, 1_500);
        JsonNode edited = absence(SEEDED);
        // Both sides are whole epoch seconds: integer division drops newEnd's milliseconds, e.g.
        // 5,123 ms becomes 5 s, so a stored end without milliseconds still matches.
        assertEquals(newEnd.getTime() / 1000, Instant.parse(edited.path("end").asText()).getEpochSecond());
        // The edit changed the seeded absence in place, so the count stays at two.
        assertEquals(2, absencesOf(BOB).size());

        // delete it
        AppDriver.tap(screen, "Database Team");
        screen = AppDriver.follow(screen, 1_000);
        // Delete is picked by its menu resource id; the confirmation dialog it opens is answered
        // with its positive button on the next line.
        AppDriver.menu(screen, R.id.delete_link);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen = AppDriver.follow(screen, 1_500);
        // absence returns null once no stored entry has the id, which shows the delete reached the
        // server.
        assertEquals(null, absence(SEEDED));
        assertEquals(1, absencesOf(BOB).size());
        assertTrue(AppDriver.describe(screen), shown(screen, TemporaryAbsencesListFragment.class));
        assertFalse(AppDriver.describe(screen), texts(screen).contains("Database Team"));
    }

    @Test
    public void theDateRulesRefuseABadRangeWithTheirMessages() {
        Activity screen = bobsAbsences();
        screen.findViewById(R.id.add_temporary_absence).performClick();
        screen = AppDriver.follow(screen, 1_000);
        TemporaryAbsenceDetailsFragment details = fragment(screen, TemporaryAbsenceDetailsFragment.class);
        ContactTemporaryAbsence shown = ((TemporaryAbsenceDetailsState) details.getViewModel().getState().getValue()).getData();
        // One day in milliseconds, used to build both refused ranges.
        long day = TimeUnit.DAYS.toMillis(1);

        // an end before the start
        pickDates(details, shown, new Date(shown.getStartDate().getTime() + 2 * day), new Date(shown.getStartDate().getTime() + day));
        // The dates just dispatched put the start two days and the end one day after the shown
        // start, so the end lies a day before the start.
        AppDriver.click(screen, screen.getString(R.string.save));
        AppDriver.follow(screen, 500);
        assertEquals(List.of(screen.getString(R.string.invalid_date_range), screen.getString(R.string.end_date_less_then_start_date)), dialogTexts());
        // Dismissed so the next save opens a new dialog and getLatestDialog reads that one.
        ShadowDialog.getLatestDialog().dismiss();

        // an end in the past
        pickDates(details, shown, new Date(System.currentTimeMillis() - 2 * day), new Date(System.currentTimeMillis() - day));
        // Both dates now lie in the past with the end after the start, so only the past-end rule
        // can refuse them.
        AppDriver.click(screen, screen.getString(R.string.save));
        AppDriver.follow(screen, 500);
        assertEquals(List.of(screen.getString(R.string.end_date_validation_title), screen.getString(R.string.end_date_validation)), dialogTexts());

        // nothing was sent, and the date picker offers no day before today
        assertFalse(server.requests.toString(), server.requests.toString().contains("PATCH"));
        MaterialDateValidator pickable = new MaterialDateValidator(Calendar.getInstance(), null);
        // Midnight UTC of today's local date, in epoch milliseconds; the validator must accept it
        // and refuse the same instant one day earlier.
        long todayUtc = LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        assertTrue(pickable.isValid(todayUtc));
        assertFalse(pickable.isValid(todayUtc - day));
    }

    /** What the date pickers hand to the view model. */
    private static void pickDates(TemporaryAbsenceDetailsFragment details, ContactTemporaryAbsence shown, Date start, Date end) {
        // Copies the shown absence with only start and end replaced, so person, groups,
        // replacement and absence list stay as loaded.
        details.getViewModel().dispatch(new TemporaryAbsenceDetailsIntent.UserInteraction(shown.copy(shown.getPersonToReplace(),
                start, end, shown.getGroups(), shown.getReplacementPerson(), shown.getXmAbsences())));
        // The fragment's own activity is followed so the dispatched change is handled before the
        // caller clicks save.
        AppDriver.follow(details.requireActivity(), 300);
    }

    /**
     * Returns the latest dialog's visible texts minus any that equal OK, ignoring case, leaving
     * its title and message in screen order; the list is copied first so removeIf acts on a list
     * this method owns.
     */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>(AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        texts.removeIf(t -> t.equalsIgnoreCase("OK"));
        return texts;
    }

    /**
     * Linear search of the stored absences by id; null when none matches, which the delete check
     * relies on.
     */
    private JsonNode absence(String id) {
        for (JsonNode a : server.state.path("temporaryAbsences")) if (a.path("id").asText().equals(id)) return a;
        return null;
    }

    static List<String> texts(Activity screen) {
        return AppDriver.visibleTexts(screen.getWindow().getDecorView());
    }

    /**
     * Returns the first visible fragment of the given type in the support fragment manager's order
     * and fails with a screen description when none is visible; an activity that is not a
     * FragmentActivity fails the cast.
     */
    static <T extends Fragment> T fragment(Activity screen, Class<T> type) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + ": " + AppDriver.describe(screen));
    }

    /**
     * Same search as fragment, but answers false instead of failing the test.
     */
    static boolean shown(Activity screen, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }

    /** Taps the field that shows the hint (an empty text field), as the user does. */
    static void tapHint(Activity screen, String hint) {
        // Collects every visible field with this hint in depth-first order; only the first one is
        // tapped.
        List<View> found = new ArrayList<>();
        find(screen.getWindow().getDecorView(), hint, found);
        if (found.isEmpty()) throw new AssertionError("no field hints \"" + hint + "\": " + AppDriver.describe(screen));
        // Walks from the field up through its parents and clicks the first clickable view, the
        // field itself included; the walk stops where the parent is no longer a View, as at the
        // root.
        for (View at = found.get(0); at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isClickable()) {
                at.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap at \"" + hint + "\"");
    }

    /**
     * Depth-first search that adds each visible TextView whose hint equals the given text.
     */
    private static void find(View view, String hint, List<View> out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so fields inside an
        // invisible or gone container never match.
        if (view.getVisibility() != View.VISIBLE) return;
        // String.valueOf turns a missing hint into the text "null", so a field without a hint
        // matches only when the sought hint is that text.
        if (view instanceof TextView && hint.contentEquals(String.valueOf(((TextView) view).getHint()))) out.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) find(((android.view.ViewGroup) view).getChildAt(i), hint, out);
        }
    }
}
