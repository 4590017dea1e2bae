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
        addDailyShift("Night Watch", ADA, GRACE);
        Activity screen = AppDriver.drawer(loginAsAda(), R.id.nav_schedule, 8_000);

        assertTrue(AppDriver.describe(screen), screen instanceof ScheduleActivity);
        assertTrue(server.requests.toString(), requested("schedule?", "onCall=all"));
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Night Watch"));
        assertTrue(texts.toString(), texts.contains("Database Team"));
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.schedule_all)));

        // the on-call status heads the list, above today's shifts
        ExpandableListView list = screen.findViewById(R.id.scheduleExpandableList);
        list.setSelection(0);
        AppDriver.follow(screen, 500);
        texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        String onCall = screen.getString(R.string.on_call).toUpperCase();
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.trim().equals(onCall)));
    }

    /** The status above the list: off duty it shows the day off; on call, the hours and minutes left. */
    @Test
    public void theOnCallStatusShowsTheDayOffOrTheTimeLeft() {
        ((ArrayNode) server.state.get("shifts")).removeAll();
        Activity screen = AppDriver.drawer(loginAsAda(), R.id.nav_schedule, 8_000);
        String dayOff = screen.getString(R.string.shift_day_off).toUpperCase();
        assertTrue(AppDriver.describe(screen), statusTexts(screen).stream().anyMatch(t -> t.trim().equals(dayOff)));

        // one shift of ada's that began an hour ago and ends in four hours
        java.time.LocalDateTime start = java.time.LocalDateTime.now(ZoneOffset.UTC).minusHours(1);
        addDailyShift("Short Watch", ADA);
        ObjectNode shift = (ObjectNode) server.state.get("shifts").get(0);
        shift.put("startDate", start.toLocalDate().toString()).put("startTime", String.format("%02d:%02d", start.getHour(), start.getMinute()));
        shift.put("durationMinutes", 300).remove("recurrence");
        screen = AppDriver.drawer(AppDriver.drawer(screen, R.id.nav_alerts, 3_000), R.id.nav_schedule, 8_000);

        List<String> texts = statusTexts(screen);
        String onCall = screen.getString(R.string.on_call).toUpperCase();
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.trim().equals(onCall)));
        assertTrue(texts.toString(), texts.contains("3") && texts.contains(screen.getString(R.string.hrs)));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("5\\d")) && texts.contains(screen.getString(R.string.m)));
    }

    @Test
    public void theSavedFilterAsksOnlyForPrimaryShifts() {
        addDailyShift("Night Watch", ADA, GRACE);
        addDailyShift("Backup Watch", GRACE, ADA);
        Activity screen = loginAsAda();
        ((QuabeLorApplication) screen.getApplication()).getSharedPreferencesManager().saveScheduleFilter(ScheduleFilter.PRIMARY);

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
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("nothing takes the on-call link", target);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);

        screen = AppDriver.follow(AppDriver.start(link), 3_000);

        assertTrue(AppDriver.describe(screen), screen instanceof ScheduleActivity);
        assertTrue(server.requests.toString(), requested("schedule?", "onCall=all"));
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
        ObjectNode shift = ((ArrayNode) server.state.get("shifts")).addObject();
        shift.put("id", java.util.UUID.randomUUID().toString());
        shift.put("number", 900 + server.state.get("shifts").size());
        shift.put("groupId", DATABASE_TEAM);
        shift.put("name", name);
        shift.put("startDate", LocalDate.now(ZoneOffset.UTC).minusDays(1).toString());
        shift.put("startTime", "00:00");
        shift.put("durationMinutes", 1440);
        shift.put("timezone", "UTC");
        shift.putObject("recurrence").put("frequency", "DAILY").put("repeatEvery", "1").putObject("end").put("endBy", "NEVER");
        ArrayNode list = shift.putArray("members");
        for (String member : members) list.addObject().put("personId", member).put("delay", 0);
    }

    private boolean requested(String path, String query) {
        synchronized (server.requests) {
            for (String r : server.requests) if (r.contains(path) && r.contains(query)) return true;
        }
        return false;
    }

    /** What the top of the list (the on-call status) shows. */
    private static List<String> statusTexts(Activity screen) {
        ExpandableListView list = screen.findViewById(R.id.scheduleExpandableList);
        list.setSelection(0);
        AppDriver.follow(screen, 500);
        return AppDriver.visibleTexts(screen.getWindow().getDecorView());
    }

    /** The names of all the shifts the list holds. */
    private static List<String> shiftNames(Activity screen) {
        ExpandableListView list = screen.findViewById(R.id.scheduleExpandableList);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) names.add(((Shift) adapter.getChild(g, c)).getShiftName());
        }
        return names;
    }
}
