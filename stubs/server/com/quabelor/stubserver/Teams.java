/*
 * Part of the stand-in for the alerting REST service (see StubServer and Routes): who is on call. Shift occurrences
 * are computed from each group's shifts (start date, time, length, time zone and recurrence) for the dates asked;
 * temporary absences (vacancies and replacements) change who covers them; the schedule of the caller, the group
 * on-call timeline, group memberships and on-call reminder settings are all read from that state.
 */
package com.quabelor.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class Teams {

    private Teams() {
    }

    static StubServer.Reply xm(StubServer s, StubServer.Request r, String[] p) throws Exception {
        if (p[0].equals("on-call") && p.length == 1 && r.method.equals("GET")) return s.ok(onCall(s, r));
        if (p[0].equals("temporary-absences")) {
            if (p.length == 1 && r.method.equals("GET")) return s.ok(absences(s, r));
            if (p.length == 1 && r.method.equals("PATCH")) return s.ok(patchAbsences(s, r));
            if (p.length == 2 && r.method.equals("DELETE")) {
                ObjectNode absence = s.find("temporaryAbsences", p[1]);
                ObjectNode view = absenceView(s, absence);
                for (Iterator<JsonNode> it = s.list("temporaryAbsences").iterator(); it.hasNext(); ) {
                    if (it.next() == absence) it.remove();
                }
                return s.ok(view);
            }
        }
        throw new StubServer.NotFound(r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- shift occurrences

    /** The [start, end) of each occurrence of the shift that overlaps [from, to). */
    static List<Instant[]> occurrences(JsonNode shift, Instant from, Instant to) {
        ZoneId zone = ZoneId.of(shift.path("timezone").asText("UTC"));
        LocalDate first = LocalDate.parse(shift.path("startDate").asText());
        LocalTime at = LocalTime.parse(shift.path("startTime").asText("00:00"));
        long minutes = shift.path("durationMinutes").asLong(1440);
        JsonNode rec = shift.path("recurrence");
        String frequency = rec.path("frequency").asText("ONCE");
        int every = Math.max(1, StubServer.parseInt(rec.path("repeatEvery").asText("1"), 1));
        LocalDate until = "DATE".equals(rec.path("end").path("endBy").asText()) && Routes.time(rec.path("end").path("date")) != null
                ? LocalDate.ofInstant(Routes.time(rec.path("end").path("date")), zone) : null;
        List<Instant[]> out = new ArrayList<>();
        LocalDate day = LocalDate.ofInstant(from, zone).minusDays(minutes / 1440 + 1);
        if (day.isBefore(first)) day = first;
        LocalDate last = LocalDate.ofInstant(to, zone);
        for (; !day.isAfter(last) && (until == null || !day.isAfter(until)); day = day.plusDays(1)) {
            String code = day.getDayOfWeek().name().substring(0, 2);
            boolean recurs;
            switch (frequency) {
                case "DAILY":
                    recurs = ChronoUnit.DAYS.between(first, day) % every == 0;
                    break;
                case "WEEKLY":
                    recurs = Routes.contains(rec.path("onDays"), code) && ChronoUnit.WEEKS.between(
                            first.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)),
                            day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))) % every == 0;
                    break;
                case "EVERY_WEEKDAY":
                    recurs = day.getDayOfWeek().getValue() <= 5;
                    break;
                case "EVERY_WEEKEND_DAY":
                    recurs = day.getDayOfWeek().getValue() > 5;
                    break;
                default:
                    recurs = day.equals(first);
            }
            if (!recurs) continue;
            Instant start = ZonedDateTime.of(day, at, zone).toInstant();
            Instant end = start.plus(minutes, ChronoUnit.MINUTES);
            if (end.isAfter(from) && start.isBefore(to)) out.add(new Instant[]{start, end});
        }
        return out;
    }

    /** The absences of a person overlapping [start, end) that apply to the group (or to all groups). */
    private static List<JsonNode> absencesOf(StubServer s, String personId, String groupId, Instant start, Instant end) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode a : s.list("temporaryAbsences")) {
            if (!a.path("memberId").asText().equals(personId)) continue;
            if (a.hasNonNull("groupId") && groupId != null && !a.path("groupId").asText().equals(groupId)) continue;
            if (Routes.time(a.path("start")).isBefore(end) && Routes.time(a.path("end")).isAfter(start)) out.add(a);
        }
        return out;
    }

    private static List<JsonNode> shiftsOf(StubServer s, String groupId) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode shift : s.list("shifts")) if (shift.path("groupId").asText().equals(groupId)) out.add(shift);
        return out;
    }

    /**
     * GET on-call: each occurrence of the group's shifts (or the one shift asked for, by id or name) between from
     * (default now) and to (default two weeks later), with its members in escalation order and their absences. A
     * group without shifts gives one entry with all its members.
     */
    private static ObjectNode onCall(StubServer s, StubServer.Request r) {
        Instant from = Routes.parseTime(r.q("from"));
        if (from == null) from = Instant.now();
        Instant to = Routes.parseTime(r.q("to"));
        if (to == null) to = from.plus(14, ChronoUnit.DAYS);
        int perShift = StubServer.parseInt(r.q("membersPerShift"), 100);
        List<JsonNode> groups = new ArrayList<>();
        if (r.q("groups") == null) s.list("groups").forEach(groups::add);
        else for (String key : r.q("groups").split(",")) groups.add(s.find("groups", key));
        List<JsonNode> entries = new ArrayList<>();
        for (JsonNode group : groups) {
            List<JsonNode> shifts = shiftsOf(s, group.path("id").asText());
            if (r.q("shifts") != null) {
                List<String> wanted = List.of(r.q("shifts").split(","));
                shifts.removeIf(sh -> !wanted.contains(sh.path("id").asText()) && !wanted.contains(sh.path("name").asText()));
            } else if (shifts.isEmpty()) {
                ObjectNode entry = s.json.createObjectNode();
                entry.set("group", Routes.groupRef(s, group));
                List<JsonNode> members = new ArrayList<>();
                for (JsonNode id : group.path("members")) members.add(member(s, id.asText(), 0, group, from, to));
                entry.set("members", Routes.page(s, members, 0, perShift));
                entries.add(entry);
            }
            for (JsonNode shift : shifts) {
                for (Instant[] occ : occurrences(shift, from, to)) {
                    ObjectNode entry = s.json.createObjectNode();
                    entry.set("group", Routes.groupRef(s, group));
                    entry.put("start", Routes.iso(occ[0]));
                    entry.put("end", Routes.iso(occ[1]));
                    entry.putObject("shift").put("id", shift.path("id").asText()).put("name", shift.path("name").asText())
                            .set("recurrence", shift.path("recurrence"));
                    List<JsonNode> members = new ArrayList<>();
                    for (JsonNode m : shift.path("members")) {
                        members.add(member(s, m.path("personId").asText(), m.path("delay").asInt(), group, occ[0], occ[1]));
                    }
                    entry.set("members", Routes.page(s, members, 0, perShift));
                    entries.add(entry);
                }
            }
        }
        entries.sort(Comparator.comparing((JsonNode e) -> e.has("start") ? Routes.time(e.path("start")) : Instant.MIN));
        return Routes.page(s, entries, StubServer.parseInt(r.q("offset"), 0), StubServer.parseInt(r.q("limit"), 200));
    }

    private static ObjectNode member(StubServer s, String personId, int delay, JsonNode group, Instant start, Instant end) {
        ObjectNode m = s.json.createObjectNode();
        m.set("member", Routes.personView(s.find("people", personId)));
        m.put("delay", delay);
        List<JsonNode> absences = new ArrayList<>();
        for (JsonNode a : absencesOf(s, personId, group.path("id").asText(), start, end)) absences.add(absenceView(s, a));
        m.set("absences", Routes.resultList(s, absences));
        return m;
    }

    // ---------------------------------------------------------------- the caller's schedule

    /**
     * GET schedule: the caller's shift occurrences from startDate for scheduleInterval days — their own (not on call
     * while absent) and those they cover as someone's temporary replacement — narrowed by onCall (all, primary = first
     * in the escalation order, secondary = later), with whether they are on call now and until when
     * (off duty: when the next on-call occurrence starts).
     */
    static StubServer.Reply schedule(StubServer s, StubServer.Request r) throws Exception {
        String me = r.user.path("personId").asText();
        Instant from = Routes.parseTime(r.q("startDate"));
        if (from == null) from = Instant.now().truncatedTo(ChronoUnit.DAYS);
        Instant to = from.plus(StubServer.parseInt(r.q("scheduleInterval"), 91), ChronoUnit.DAYS);
        String filter = r.q("onCall") == null ? "all" : r.q("onCall");
        if (!List.of("all", "primary", "secondary").contains(filter)) throw new Routes.Fail(400, "onCall is all, primary or secondary");
        boolean past = r.q("showPastShifts") == null || Boolean.parseBoolean(r.q("showPastShifts"));
        Instant now = Instant.now();
        List<ObjectNode> shifts = new ArrayList<>();
        for (JsonNode shift : s.list("shifts")) {
            ObjectNode group = s.find("groups", shift.path("groupId").asText());
            for (Instant[] occ : occurrences(shift, from, to)) {
                int position = 0;
                for (JsonNode m : shift.path("members")) {
                    String memberId = m.path("personId").asText();
                    boolean wanted = filter.equals("all") || (position == 0) == filter.equals("primary");
                    position++;
                    if (!wanted) continue;
                    List<JsonNode> absences = absencesOf(s, memberId, group.path("id").asText(), occ[0], occ[1]);
                    if (memberId.equals(me)) {
                        shifts.add(shiftView(s, shift, group, occ[0], occ[1], absences.isEmpty(), null));
                    } else {
                        for (JsonNode a : absences) {
                            if (!me.equals(a.path("replacementId").asText())) continue;
                            Instant start = Routes.time(a.path("start")).isAfter(occ[0]) ? Routes.time(a.path("start")) : occ[0];
                            Instant end = Routes.time(a.path("end")).isBefore(occ[1]) ? Routes.time(a.path("end")) : occ[1];
                            shifts.add(shiftView(s, shift, group, start, end, true, s.find("people", memberId)));
                        }
                    }
                }
            }
        }
        if (!past) shifts.removeIf(sh -> !Routes.time(sh.path("endDate")).isAfter(now));
        shifts.sort(Comparator.comparing(sh -> Routes.time(sh.path("startDate"))));
        int max = StubServer.parseInt(r.q("maxResults"), 3001);
        Instant until = null;
        for (ObjectNode sh : shifts) {
            if (!sh.path("onCall").asBoolean()) continue;
            Instant start = Routes.time(sh.path("startDate"));
            Instant end = Routes.time(sh.path("endDate"));
            if (!start.isAfter(until != null ? until : now) && end.isAfter(until != null ? until : now)) until = end;
        }
        boolean onCall = until != null;
        // off duty, until is when the caller's next on-call occurrence in the range starts (shifts are sorted by start)
        if (!onCall) for (ObjectNode sh : shifts) {
            if (sh.path("onCall").asBoolean() && Routes.time(sh.path("startDate")).isAfter(now)) {
                until = Routes.time(sh.path("startDate"));
                break;
            }
        }
        ObjectNode schedule = s.json.createObjectNode();
        schedule.put("onCall", onCall);
        if (until != null) schedule.put("until", Routes.iso(until));
        else schedule.putNull("until");
        schedule.put("hasNextPage", shifts.size() > max);
        schedule.put("currentPageStartsAt", Routes.iso(from));
        schedule.put("nextPageStartsAt", Routes.iso(to));
        schedule.putNull("nextRecordsUrl");
        ArrayNode list = schedule.putArray("shifts");
        for (int i = 0; i < Math.min(max, shifts.size()); i++) list.add(shifts.get(i));
        return s.ok(schedule);
    }

    private static ObjectNode shiftView(StubServer s, JsonNode shift, JsonNode group, Instant start, Instant end, boolean onCall, JsonNode replaced) {
        ObjectNode v = s.json.createObjectNode();
        v.put("startDate", Routes.iso(start));
        v.put("endDate", Routes.iso(end));
        v.put("shiftName", shift.path("name").asText());
        v.put("shiftId", shift.path("number").asLong());
        v.put("teamName", group.path("targetName").asText());
        v.put("onCall", onCall);
        v.put("temporaryReplacement", replaced != null);
        if (replaced != null) v.put("temporaryReplacementString", Routes.fullName(replaced));
        return v;
    }

    // ---------------------------------------------------------------- temporary absences

    static ObjectNode absenceView(StubServer s, JsonNode a) {
        ObjectNode v = s.json.createObjectNode();
        v.put("id", a.path("id").asText());
        v.put("absenceType", a.path("absenceType").asText());
        v.put("start", a.path("start").asText());
        v.put("end", a.path("end").asText());
        v.set("member", Routes.personRef(s, s.find("people", a.path("memberId").asText())));
        if (a.hasNonNull("groupId")) v.set("group", Routes.groupRef(s, s.find("groups", a.path("groupId").asText())));
        if (a.hasNonNull("replacementId")) v.set("replacement", Routes.personRef(s, s.find("people", a.path("replacementId").asText())));
        v.put("includeDirectNotifications", a.path("includeDirectNotifications").asBoolean(false));
        return v;
    }

    /** GET temporary-absences?member=&from=: the member's absences that end after from, by start. */
    private static ObjectNode absences(StubServer s, StubServer.Request r) {
        ObjectNode person = s.find("people", String.valueOf(r.q("member")));
        Instant from = Routes.parseTime(r.q("from"));
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode a : s.list("temporaryAbsences")) {
            if (!a.path("memberId").asText().equals(person.path("id").asText())) continue;
            if (from != null && !Routes.time(a.path("end")).isAfter(from)) continue;
            found.add(a);
        }
        found.sort(Comparator.comparing(a -> Routes.time(a.path("start"))));
        List<JsonNode> views = new ArrayList<>();
        for (JsonNode a : found) views.add(absenceView(s, a));
        return s.page(views, r);
    }

    /**
     * PATCH temporary-absences [{member, group?, replacement?, absenceType, start, end}]: each one changes the
     * member's absence of the same scope (that group, or all groups) that overlaps it, or adds a new one. Refused
     * as a whole: an end not after its start or in the past, a missing required replacement, a replacement who is
     * the member or is away then (409), and an overlap with an absence of another scope (409).
     */
    private static ArrayNode patchAbsences(StubServer s, StubServer.Request r) throws Exception {
        JsonNode body = r.jsonBody(s.json);
        if (!body.isArray()) throw new Routes.Fail(400, "a list of absences is expected");
        List<ObjectNode> changed = new ArrayList<>();
        List<ObjectNode> validated = new ArrayList<>();
        for (JsonNode in : body) {
            ObjectNode member = s.find("people", in.path("member").path("id").asText(in.path("memberId").asText()));
            String groupKey = in.path("group").path("id").asText(in.path("groupId").asText(null));
            ObjectNode group = groupKey == null ? null : s.find("groups", groupKey);
            String replacementKey = in.path("replacement").path("id").asText(in.path("replacementId").asText(null));
            ObjectNode replacement = replacementKey == null || replacementKey.isEmpty() ? null : s.find("people", replacementKey);
            Instant start = Routes.parseTime(in.path("start").asText(null));
            Instant end = Routes.parseTime(in.path("end").asText(null));
            if (start == null || end == null || !end.isAfter(start)) throw new Routes.Fail(400, "validation.temporary_absence.end_before_start");
            if (!end.isAfter(Instant.now())) throw new Routes.Fail(400, "validation.temporary_absence.end_in_past");
            if (replacement == null && s.state.path("organization").path("config").path("requireTemporaryReplacement").asBoolean()) {
                throw new Routes.Fail(400, "validation.temporary_absence.replacement_required");
            }
            String memberId = member.path("id").asText();
            String groupId = group == null ? null : group.path("id").asText();
            if (replacement != null && (replacement.path("id").asText().equals(memberId)
                    || !absencesOf(s, replacement.path("id").asText(), groupId, start, end).isEmpty())) {
                throw new Routes.Fail(409, "validation.temporary_absence.replacement_unavailable");
            }
            ObjectNode same = null;
            for (JsonNode a : absencesOf(s, memberId, null, start, end)) {
                if (java.util.Objects.equals(a.path("groupId").asText(null), groupId)) {
                    if (same == null) same = (ObjectNode) a;
                } else if (!a.hasNonNull("groupId") || groupId == null) {
                    throw new Routes.Fail(409, "validation.temporary_absence.overlaps");
                }
            }
            ObjectNode absence = s.json.createObjectNode();
            absence.put("id", same != null ? same.path("id").asText() : null);
            absence.put("absenceType", replacement != null ? "REPLACEMENT" : "VACANCY");
            absence.put("start", Routes.iso(start));
            absence.put("end", Routes.iso(end));
            absence.put("memberId", memberId);
            if (groupId != null) absence.put("groupId", groupId);
            if (replacement != null) absence.put("replacementId", replacement.path("id").asText());
            absence.put("includeDirectNotifications", in.path("includeDirectNotifications").asBoolean(false));
            validated.add(absence);
            changed.add(same);
        }
        ArrayNode out = s.json.createArrayNode();
        for (int i = 0; i < validated.size(); i++) {
            ObjectNode absence = validated.get(i);
            ObjectNode same = changed.get(i);
            if (same != null) {
                same.removeAll();
                same.setAll(absence);
            } else {
                absence.put("id", s.newId());
                s.list("temporaryAbsences").add(absence);
                same = absence;
            }
            out.add(absenceView(s, same));
        }
        return out;
    }

    // ---------------------------------------------------------------- memberships and on-call reminders

    /** GET people/{id}/group-memberships: the groups the person is a member of. */
    static ObjectNode memberships(StubServer s, JsonNode person) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode g : s.list("groups")) {
            if (!Routes.contains(g.path("members"), person.path("id").asText())) continue;
            ObjectNode m = s.json.createObjectNode();
            m.putObject("group").put("id", g.path("id").asText()).put("recipientType", "GROUP").put("targetName", g.path("targetName").asText())
                    .putObject("links").put("self", StubServer.XM + "groups/" + g.path("id").asText());
            m.putObject("member").put("id", person.path("id").asText()).put("recipientType", "PERSON")
                    .put("targetName", person.path("targetName").asText()).put("firstName", person.path("firstName").asText())
                    .put("lastName", person.path("lastName").asText())
                    .putObject("links").put("self", StubServer.XM + "people/" + person.path("id").asText());
            out.add(m);
        }
        return Routes.resultList(s, out);
    }

    private static final List<String> POSITIONS = List.of("ALL", "PRIMARY", "PRIMARY_OR_SECONDARY");

    /**
     * GET and POST people/{id}/on-call-reminder-config: whether and how long before a shift the person is reminded,
     * on which of their own devices, for which rotation positions.
     */
    static ObjectNode reminderConfig(StubServer s, StubServer.Request r, JsonNode person) throws Exception {
        String personId = person.path("id").asText();
        JsonNode all = s.state.get("onCallReminderConfigs");
        if (all == null || !all.isObject()) all = s.state.putObject("onCallReminderConfigs");
        ObjectNode config = (ObjectNode) all.get(personId);
        if (r.method.equals("POST")) {
            JsonNode body = r.jsonBody(s.json);
            String position = body.path("rotationPosition").asText("ALL");
            if (!POSITIONS.contains(position)) throw new Routes.Fail(400, "rotationPosition is one of " + POSITIONS);
            ObjectNode updated = s.json.createObjectNode();
            updated.put("pushNotificationEnabled", body.path("pushNotificationEnabled").asBoolean());
            updated.put("remindersEnabled", body.path("remindersEnabled").asBoolean());
            updated.put("rotationPosition", position);
            ArrayNode deviceIds = updated.putArray("deviceIds");
            for (JsonNode item : items(body.path("onCallReminderDeviceConfig"))) {
                String id = item.path("device").path("id").asText(item.path("id").asText());
                ObjectNode device = Routes.findOrNull(s, "devices", id);
                if (device == null || !device.path("owner").path("id").asText().equals(personId)) {
                    throw new Routes.Fail(400, "not a device of " + person.path("targetName").asText() + ": " + id);
                }
                deviceIds.add(device.path("id").asText());
            }
            ArrayNode minutes = updated.putArray("remindMinutes");
            for (JsonNode item : items(body.path("onCallReminderShiftStartConfig"))) {
                int before = item.path("remindTimeBeforeShiftStartInMinutes").asInt(-1);
                if (before < 0 || before > 7 * 24 * 60) throw new Routes.Fail(400, "a reminder is 0 to 10080 minutes before a shift");
                minutes.add(before);
            }
            ((ObjectNode) all).set(personId, updated);
            config = updated;
        } else if (!r.method.equals("GET")) {
            throw new StubServer.NotFound(r.method + " " + r.path);
        }
        ObjectNode v = s.json.createObjectNode();
        v.put("pushNotificationEnabled", config != null && config.path("pushNotificationEnabled").asBoolean());
        v.put("remindersEnabled", config != null && config.path("remindersEnabled").asBoolean());
        v.put("rotationPosition", config == null ? "ALL" : config.path("rotationPosition").asText("ALL"));
        List<JsonNode> devices = new ArrayList<>();
        if (config != null) {
            for (JsonNode id : config.path("deviceIds")) {
                ObjectNode device = Routes.findOrNull(s, "devices", id.asText());
                if (device != null && device.path("owner").path("id").asText().equals(personId)) {
                    devices.add(s.json.createObjectNode().set("device", device));
                }
            }
        }
        v.set("onCallReminderDeviceConfig", Routes.resultList(s, devices));
        List<JsonNode> reminders = new ArrayList<>();
        if (config != null) {
            for (JsonNode n : config.path("remindMinutes")) reminders.add(s.json.createObjectNode().put("remindTimeBeforeShiftStartInMinutes", n.asInt()));
        }
        v.set("onCallReminderShiftStartConfig", Routes.resultList(s, reminders));
        return v;
    }

    /** The items of a {count, total, data} page or of a plain list. */
    private static JsonNode items(JsonNode listOrPage) {
        return listOrPage.isArray() ? listOrPage : listOrPage.path("data");
    }
}
