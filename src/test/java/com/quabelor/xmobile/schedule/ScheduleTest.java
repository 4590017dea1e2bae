/*
 * Tests the schedule screen against a StubServer whose shifts are added or edited as JSON before
 * the app fetches them. Each test logs in as Ada, reaches the schedule from the drawer or from the
 * on-call notification's link, and checks both the query the app sent and what the list shows. The
 * status at the top of the list is read line by line from its visible rows, with shifts placed
 * relative to the current UTC time. To make the app fetch again after a change, the test leaves
 * for alerts and comes back. A saved PRIMARY filter must narrow both the request and the listed
 * shifts.
 */
package com.quabelor.xmobile.schedule;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ExpandableListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
import com.quabelor.xmobile.model.schedule.Shift;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * My schedule (job 25): the calendar and the shift list with the on-call status, reached from the drawer and from the
 * on-call notification's link, and narrowed by the saved filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: on Robolectric's small default one the list has no room
public class ScheduleTest {

    /**
     * Person ids used as shift members; their order in a member list is the escalation order.
     */
    private static final String ADA = "0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a51";
    private static final String GRACE = "0b6e7f2c-1d3a-4e5f-8a9b-0c1d2e3f4a53";
    private static final String DATABASE_TEAM = "9a000000-0000-4000-8000-000000000001";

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
    public void myScheduleFromTheDrawerShowsTheShiftsAndThatIAmOnCall() {
        // Ada is listed first, so she is primary on this shift; Grace follows.
        addDailyShift("Night Watch", ADA, GRACE);
        Activity screen = AppDriver.drawer(loginAsAda(), R.id.nav_schedule, 8_000);

        assertTrue(AppDriver.describe(screen), screen instanceof ScheduleActivity);
        // With no saved filter, the app asks for all on-call shifts.
        assertTrue(server.requests.toString(), requested("schedule?", "onCall=all"));
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Night Watch"));
        assertTrue(texts.toString(), texts.contains("Database Team"));
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.schedule_all)));
        // each on-call shift's row says so
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.on_call)));

        // the on-call status heads the list, above today's shifts
        ExpandableListView list = screen.findViewById(R.id.scheduleExpandableList);
        // Scrolls to the top, where the status row sits above the shifts.
        list.setSelection(0);
        AppDriver.follow(screen, 500);
        texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        // The heading is shown in upper case, so the resource is upper-cased before comparing.
        String onCall = screen.getString(R.string.on_call).toUpperCase();
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.trim().equals(onCall)));
    }

    /**
     * The status above the list, each line with its words: off duty with nothing within a week, "7 days+"; off duty
     * before a shift, the time to it; on call, the time left.
     */
    @Test
    public void theOnCallStatusShowsTheDayOffOrTheTimeLeft() {
        ((ArrayNode) server.state.get("shifts")).removeAll();
        // With no shifts left in the state, the status shows the day off and "7 days +".
        Activity screen = AppDriver.drawer(loginAsAda(), R.id.nav_schedule, 8_000);
        String dayOff = screen.getString(R.string.shift_day_off).toUpperCase();
        assertEquals(List.of(dayOff, "Next shift in", "7 days +"), statusLines(screen));

        // one shift of ada's that begins in three hours and lasts five
        java.time.LocalDateTime start = java.time.LocalDateTime.now(ZoneOffset.UTC).plusHours(3);
        // Adds a daily all-day shift as the only one in the list; its start, duration and
        // recurrence are then overwritten to make a single five-hour shift.
        addDailyShift("Short Watch", ADA);
        ObjectNode shift = (ObjectNode) server.state.get("shifts").get(0);
        // The start is written as a UTC date and HH:mm to match the shift's UTC timezone; seconds
        // are dropped, so the shift starts up to a minute before the computed time.
        shift.put("startDate", start.toLocalDate().toString()).put("startTime", String.format("%02d:%02d", start.getHour(), start.getMinute()));
        shift.put("durationMinutes", 300).remove("recurrence");
        // Going to alerts and back makes the schedule load again with the changed shift.
        screen = AppDriver.drawer(AppDriver.drawer(screen, R.id.nav_alerts, 3_000), R.id.nav_schedule, 8_000);
        List<String> lines = statusLines(screen);
        assertEquals(lines.toString(), List.of(dayOff, "Next shift in"), lines.subList(0, 2));
        // The shift starts 3 hours ahead, minus the dropped seconds and the test's own time, so
        // the countdown reads "2 hrs 5x m"; exactly three lines must show.
        assertTrue(lines.toString(), lines.get(2).matches("2 hrs 5\\d m") && lines.size() == 3);

        // it began an hour ago: on call, four hours left
        start = start.minusHours(4);
        // Four hours earlier, the shift began about an hour ago and runs 300 minutes, so about 4
        // hours remain, shown as "3 hrs 5x m".
        shift.put("startDate", start.toLocalDate().toString()).put("startTime", String.format("%02d:%02d", start.getHour(), start.getMinute()));
        screen = AppDriver.drawer(AppDriver.drawer(screen, R.id.nav_alerts, 3_000), R.id.nav_schedule, 8_000);
        lines = statusLines(screen);
        assertEquals(lines.toString(), List.of(screen.getString(R.string.on_call).toUpperCase(), "Ends in"), lines.subList(0, 2));
        assertTrue(lines.toString(), lines.get(2).matches("3 hrs 5\\d m") && lines.size() == 3);
    }

    @Test
    public void theSavedFilterAsksOnlyForPrimaryShifts() {
        addDailyShift("Night Watch", ADA, GRACE);
        // Grace is first on Backup Watch, so Ada is only backup there, and the PRIMARY filter must
        // leave it out.
        addDailyShift("Backup Watch", GRACE, ADA);
        Activity screen = loginAsAda();
        ((QuabeLorApplication) screen.getApplication()).getSharedPreferencesManager().saveScheduleFilter(ScheduleFilter.PRIMARY);

        // The filter is saved before the schedule opens, so the very first request already carries
        // it.
        screen = AppDriver.drawer(screen, R.id.nav_schedule, 8_000);

        assertTrue(server.requests.toString(), requested("schedule?", "onCall=primary"));
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.schedule_primary_title)));
        List<String> listed = shiftNames(screen);
        assertTrue(listed.toString(), listed.contains("Night Watch"));
        assertFalse(listed.toString(), listed.contains("Backup Watch"));
    }

    @Test
    public void theOnCallNotificationLinkOpensMySchedule() {
        Activity screen = loginAsAda();
        Intent link = new Intent("com.quabelor.xmobile.intent.action.viewSchedule",
                Uri.parse("quabelor://local/schedule?notificationId=42"));
        // Resolved through the package manager, so the test fails clearly if no activity accepts
        // this action and URI.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("nothing takes the on-call link", target);
        // Setting the explicit class sends the start to exactly the resolved activity.
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);

        screen = AppDriver.follow(AppDriver.start(link), 3_000);

        assertTrue(AppDriver.describe(screen), screen instanceof ScheduleActivity);
        assertTrue(server.requests.toString(), requested("schedule?", "onCall=all"));
        // Business Hours is a shift already in the server state, since this test adds none.
        assertTrue(shiftNames(screen).toString(), shiftNames(screen).contains("Business Hours"));
    }

    private Activity loginAsAda() {
        Activity screen = Session.login(server, "ada", "secret1");
        long end = System.currentTimeMillis() + 30_000;
        while (screen instanceof LoginActivityMvvm && System.currentTimeMillis() < end) screen = AppDriver.follow(screen, 5_000);
        return screen;
    }

    /** A daily all-day shift of the Database Team from yesterday on, with its members in escalation order. */
    private void addDailyShift(String name, String... members) {
        // Appended to the server's shifts array, so it is in place for the app's next fetch.
        ObjectNode shift = ((ArrayNode) server.state.get("shifts")).addObject();
        shift.put("id", java.util.UUID.randomUUID().toString());
        // The array size is read after the append, so the first shift on an empty list gets 900 +
        // 1 = 901.
        shift.put("number", 900 + server.state.get("shifts").size());
        shift.put("groupId", DATABASE_TEAM);
        shift.put("name", name);
        // Starting at 00:00 UTC yesterday, with 1440 minutes and a daily repeat that never ends,
        // the shift covers the whole of today in UTC.
        shift.put("startDate", LocalDate.now(ZoneOffset.UTC).minusDays(1).toString());
        shift.put("startTime", "00:00");
        shift.put("durationMinutes", 1440);
        shift.put("timezone", "UTC");
        shift.putObject("recurrence").put("frequency", "DAILY").put("repeatEvery", "1").putObject("end").put("endBy", "NEVER");
        ArrayNode list = shift.putArray("members");
        // Every member gets delay 0; the order of the arguments is the escalation order.
        for (String member : members) list.addObject().put("personId", member).put("delay", 0);
    }

    private boolean requested(String path, String query) {
        // Holds the list's lock while iterating over it.
        synchronized (server.requests) {
            // The path and the query are each matched anywhere in the same request string.
            for (String r : server.requests) if (r.contains(path) && r.contains(query)) return true;
        }
        return false;
    }

    /** The lines of the on-call status at the top of the list, each line's texts joined by spaces. */
    private static List<String> statusLines(Activity screen) {
        ExpandableListView list = screen.findViewById(R.id.scheduleExpandableList);
        list.setSelection(0);
        AppDriver.follow(screen, 500);
        // The status row's LinearLayout; only its visible children are read, so hidden lines are
        // left out.
        android.view.ViewGroup rows = list.findViewById(R.id.linearLayout);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The texts inside one child are joined with spaces, so its separate words come back
            // as a single line such as "Next shift in".
            if (rows.getChildAt(i).getVisibility() == android.view.View.VISIBLE) lines.add(String.join(" ", AppDriver.visibleTexts(rows.getChildAt(i))).trim());
        }
        return lines;
    }

    /** The names of all the shifts the list holds. */
    private static List<String> shiftNames(Activity screen) {
        ExpandableListView list = screen.findViewById(R.id.scheduleExpandableList);
        // Reads the adapter rather than the views, so shifts scrolled off screen or inside
        // collapsed groups are counted too.
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Casts each child to Shift, so every child the adapter holds must be one.
            for (int c = 0; c < adapter.getChildrenCount(g); c++) names.add(((Shift) adapter.getChild(g, c)).getShiftName());
        }
        return names;
    }
}
