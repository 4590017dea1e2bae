/*
 * Part of the stand-in for the alerting REST service (see StubServer): the answers of both APIs, each computed from
 * the server's state. Paths are those of the app's Retrofit interfaces, below the API prefix. This file dispatches
 * and holds the answers about people, devices, groups, alerts and the organisation; Events (events, tracking,
 * responses, sending forms, incidents), Send (forms, plans, scenarios, favourites) and Teams (on-call, schedule,
 * temporary absences, on-call reminders) hold the rest.
 */
package com.quabelor.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the requests of two APIs, the mobile one and the xM one, from the JSON state the server
 * holds. Each entry point first prepares the seed once, then switches on the first path segment
 * and either builds the answer here or passes the request to Events, Send or Teams. Most answers
 * are views built from stored nodes: deep copies without fields only the server uses, or new
 * objects that join an alert with its event and people. The device POST and DELETE change the
 * stored device list in place. A Fail thrown anywhere below becomes an error reply with its
 * status, and reading a path segment that is not there becomes a not-found.
 */
final class Routes {

    private Routes() {
    }

    /** A refused request: answered with its status and message. */
    static final class Fail extends RuntimeException {
        /**
         * The status sent back with the message, such as 400 for input the route refuses or 409
         * for a device name that is already taken.
         */
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Entry for the mobile API; p is the path below the API prefix, split into segments. Routes
     * read segments by index without checking the length first, so a path that is too short, such
     * as GET sites with no id, throws ArrayIndexOutOfBoundsException, and that is turned into
     * NotFound for the method and path.
     */
    static StubServer.Reply mobile(StubServer s, StubServer.Request r, String[] p) throws Exception {
        // Runs on every request, but it returns at once after the first call, so the seed's times
        // and derived data exist before any route reads them.
        prepare(s);
        try {
            return mobileRoute(s, r, p);
        } catch (Fail f) {
            return s.error(f.status, f.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new StubServer.NotFound(r.method + " " + r.path);
        }
    }

    /**
     * Entry for the xM API, with the same preparation and the same mapping of Fail and of short
     * paths as the mobile entry.
     */
    static StubServer.Reply xm(StubServer s, StubServer.Request r, String[] p) throws Exception {
        prepare(s);
        try {
            return xmRoute(s, r, p);
        } catch (Fail f) {
            return s.error(f.status, f.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new StubServer.NotFound(r.method + " " + r.path);
        }
    }

    /**
     * Only the groups branch and the default branch read the method; every other branch answers
     * GET, POST or anything else alike, unless its helper checks the method itself.
     */
    private static StubServer.Reply mobileRoute(StubServer s, StubServer.Request r, String[] p) throws Exception {
        String m = r.method;
        switch (p[0]) {
            case "feature-toggles": {
                List<JsonNode> toggles = new ArrayList<>();
                // The toggles are gathered into a List first, because page takes a List.
                s.list("featureToggles").forEach(toggles::add);
                return s.ok(s.page(toggles, r));
            }
            case "organization":
                // Any second segment answers with the config subtree alone, whatever its text, so
                // organization/config and organization/x give the same reply.
                return s.ok(p.length > 1 ? s.state.path("organization").path("config") : s.state.path("organization"));
            case "home":
                return s.ok(home(s, r));
            case "alertCount": {
                int total = 0;
                // The status counted here is the one alertView derives, so both Processing and
                // SUSPENDED alerts count and only Complete ones are left out.
                for (JsonNode a : alertsOf(s, r)) if (!"Complete".equals(a.path("status").asText())) total++;
                ObjectNode count = s.json.createObjectNode();
                count.put("total", total);
                return s.ok(count);
            }
            case "alerts": {
                if (p.length > 1) {
                    // Ids are compared as text, because the path segment is a string and alertView
                    // stores the id as a number.
                    for (JsonNode a : alertsOf(s, r)) if (a.path("id").asText().equals(p[1])) return s.ok(a);
                    throw new StubServer.NotFound("alert " + p[1]);
                }
                ArrayNode records = s.json.createArrayNode();
                // With no status, or ALL, every alert is listed; ACTIVE lists every alert that is
                // not Complete; any other value must match exactly, such as SUSPENDED. Because &&
                // binds tighter than ||, the last clause means ACTIVE and not Complete.
                String status = r.q("status");
                for (JsonNode a : alertsOf(s, r)) {
                    String st = a.path("status").asText();
                    if (status == null || status.equals("ALL") || status.equals(st)
                            || status.equals("ACTIVE") && !st.equals("Complete")) records.add(a);
                }
                ObjectNode list = s.json.createObjectNode();
                // There is no paging here: total is always the number of records returned.
                list.put("total", records.size());
                list.set("records", records);
                return s.ok(list);
            }
            case "people":
                return people(s, r, p);
            case "devices":
                return devices(s, r, p);
            case "sites":
                return s.ok(s.find("sites", p[1]));
            case "countries": {
                List<JsonNode> countries = new ArrayList<>();
                // A missing or unparsable used flag parses as false, which lists every country.
                boolean used = Boolean.parseBoolean(r.q("used"));
                for (JsonNode c : s.list("countries")) if (!used || c.path("used").asBoolean()) countries.add(c);
                return s.ok(s.page(countries, r));
            }
            case "device-names": {
                ObjectNode out = s.json.createObjectNode();
                ArrayNode data = out.putArray("data");
                for (JsonNode n : s.list("deviceNames")) {
                    if (r.q("deviceType") == null || r.q("deviceType").equals(n.path("deviceType").asText())) data.add(n);
                }
                return s.ok(out);
            }
            case "service-providers": {
                ObjectNode out = s.json.createObjectNode();
                ArrayNode data = out.putArray("data");
                for (JsonNode n : s.list("serviceProviders")) {
                    // With a deviceType given, only providers whose deviceTypes array holds it are
                    // kept, and each is cut down to id and name.
                    if (r.q("deviceType") != null && !contains(n.path("deviceTypes"), r.q("deviceType"))) continue;
                    data.addObject().put("id", n.path("id").asText()).put("name", n.path("name").asText());
                }
                out.put("count", data.size());
                return s.ok(out);
            }
            case "groups": {
                // Only GET on the collection is answered; a group id, or any other method, is not
                // found.
                if (!m.equals("GET") || p.length > 1) throw new StubServer.NotFound(m + " " + r.path);
                List<JsonNode> found = new ArrayList<>();
                for (JsonNode g : s.list("groups")) {
                    if (matches(g, r.q("search"), r.q("operand"), "targetName", "description")) found.add(groupView(s, g));
                }
                return s.ok(s.page(found, r));
            }
            case "users": {
                // The person is looked up before the length is checked, so an unknown id fails
                // even when the rest of the path is also unknown. users/{id} gives a short
                // summary, and users/{id}/events/{eventId} gives that person's tracking of the
                // event.
                ObjectNode person = s.find("people", p[1]);
                if (p.length == 2) {
                    ObjectNode user = s.json.createObjectNode();
                    user.put("firstName", person.path("firstName").asText());
                    user.put("lastName", person.path("lastName").asText());
                    user.put("identifier", person.path("targetName").asText());
                    user.set("site", person.path("site"));
                    return s.ok(user);
                }
                if (p.length == 4 && p[2].equals("events")) return s.ok(Events.userTrackingEvent(s, Events.event(s, p[3]), person));
                throw new StubServer.NotFound(r.path);
            }
            case "recipients":
                return s.ok(mobileRecipients(s, r));
            case "events":
            case "engines":
            case "attachments":
                return Events.mobile(s, r, p);
            case "schedule":
                return Teams.schedule(s, r);
            default:
                throw new StubServer.NotFound(m + " " + r.path);
        }
    }

    private static StubServer.Reply xmRoute(StubServer s, StubServer.Request r, String[] p) throws Exception {
        switch (p[0]) {
            case "responses":
            case "events":
            case "event-suppressions":
            case "batch":
            case "incidents":
                return Events.xm(s, r, p);
            case "forms":
            case "plans":
            case "scenarios":
                return Send.xm(s, r, p);
            case "people":
                // people/{id}/preferences and anything below it go to Send before the people
                // routes see the path.
                if (p.length > 2 && p[2].equals("preferences")) return Send.preferences(s, r, p);
                return people(s, r, p);
            case "groups":
                // Only groups/{id}/supervisors is served on this API; any other group path is not
                // found.
                if (p.length == 3 && p[2].equals("supervisors")) {
                    return s.ok(resultList(s, supervisors(s, s.find("groups", p[1]))));
                }
                throw new StubServer.NotFound(r.method + " " + r.path);
            case "recipients":
                return s.ok(xmRecipients(s, r));
            case "on-call":
            case "temporary-absences":
                return Teams.xm(s, r, p);
            default:
                throw new StubServer.NotFound(r.method + " " + r.path);
        }
    }

    /** GET home: the caller's organisation, person, the resources this server offers and its settings. */
    private static ObjectNode home(StubServer s, StubServer.Request r) {
        // The caller is taken from the request, so home depends on which user made the call.
        ObjectNode person = s.person(r);
        ObjectNode home = s.json.createObjectNode();
        home.put("version", s.state.path("organization").path("version").asText());
        home.put("userId", person.path("id").asText());
        home.put("userUuid", person.path("id").asText());
        home.put("companyName", s.state.path("organization").path("name").asText());
        home.put("firstName", person.path("firstName").asText());
        home.put("lastName", person.path("lastName").asText());
        ObjectNode resources = home.putObject("resources");
        for (JsonNode name : s.state.path("organization").path("resources")) {
            ObjectNode res = resources.putObject(name.asText());
            // Each resource the organisation lists gets an href made of the mobile prefix plus its
            // name, and a version of "1" when resourceVersions has no entry for it.
            res.put("href", StubServer.MOBILE + name.asText());
            res.put("version", s.state.path("organization").path("resourceVersions").path(name.asText()).asText("1"));
        }
        home.set("settings", s.state.path("organization").path("settings"));
        return home;
    }

    /** The caller's alerts (less those they removed), newest first, each with the status and response options of its event. */
    private static List<JsonNode> alertsOf(StubServer s, StubServer.Request r) {
        List<JsonNode> mine = new ArrayList<>();
        // Alerts belong to the caller through personId; an alert whose removed flag is missing
        // counts as not removed.
        String me = r.user.path("personId").asText();
        for (JsonNode a : s.list("alerts")) {
            if (a.path("personId").asText().equals(me) && !a.path("removed").asBoolean(false)) mine.add(alertView(s, a));
        }
        // Sorting is on the millisecond creationDate that alertView computes, largest first.
        // List.sort is stable, so alerts created at the same moment keep their stored order.
        mine.sort(Comparator.comparingLong((JsonNode a) -> a.path("creationDate").asLong()).reversed());
        return mine;
    }

    /** An alert as the app reads it: the stored alert joined with its event, its sender and its recipient. */
    static ObjectNode alertView(StubServer s, JsonNode alert) {
        // The event, the recipient and the submitter are looked up on every call, so the view
        // always reflects the current state of the event rather than a copy stored with the alert.
        ObjectNode event = Events.event(s, alert.path("eventUuid").asText());
        ObjectNode person = s.find("people", alert.path("personId").asText());
        ObjectNode a = s.json.createObjectNode();
        a.put("id", alert.path("id").asLong());
        a.put("eventId", event.path("eventId").asLong());
        a.put("userId", person.path("id").asText());
        a.put("recipientId", alert.path("recipientId").asLong());
        a.put("recipientName", person.path("targetName").asText());
        a.put("subject", event.path("subject").asText());
        a.put("message", event.path("message").asText());
        // The message is HTML-escaped and wrapped in a single paragraph; for example a<b becomes
        // <p>a&lt;b</p>.
        a.put("escapedHtmlMessage", "<p>" + escapeHtml(event.path("message").asText()) + "</p>");
        a.put("senderName", fullName(s.find("people", event.path("submitterId").asText())));
        a.put("companyName", s.state.path("organization").path("name").asText());
        a.put("creationDate", time(alert.path("created")).toEpochMilli());
        String status = event.path("status").asText();
        // The event status is folded into the three values the app knows: TERMINATED becomes
        // Complete, SUSPENDED stays, and anything else, such as ACTIVE, becomes Processing.
        a.put("status", status.equals("TERMINATED") ? "Complete" : status.equals("SUSPENDED") ? "SUSPENDED" : "Processing");
        a.put("priority", event.path("priority").asText("MEDIUM"));
        ArrayNode actions = a.putArray("availableActions");
        // The actions are the texts of the event's response options in their stored order; an
        // event without options gives an empty array.
        for (JsonNode o : event.path("responseOptions")) actions.add(o.path("text").asText());
        a.put("hasAttachments", event.path("hasAttachments").asBoolean(false));
        // The incident id and the last response are added only when they are stored and not null,
        // so the app sees the key missing rather than null.
        if (event.hasNonNull("incident")) a.put("incidentId", event.path("incident").asText());
        if (alert.hasNonNull("lastRecipientResponse")) a.put("lastRecipientResponse", alert.path("lastRecipientResponse").asText());
        // a delivered notification has no type; INITIATION and CONCLUSION ones offer no responses
        if (alert.hasNonNull("type")) a.put("type", alert.path("type").asText());
        return a;
    }

    // ---------------------------------------------------------------- people, groups and recipients

    private static StubServer.Reply people(StubServer s, StubServer.Request r, String[] p) throws Exception {
        // The collection takes GET only, filtered by search with an AND or OR operand, and is
        // paged by the server's paging from the request.
        if (p.length == 1) {
            if (!r.method.equals("GET")) throw new StubServer.NotFound(r.method + " " + r.path);
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode n : s.list("people")) {
                if (matches(n, r.q("search"), r.q("operand"), "firstName", "lastName", "targetName")) found.add(personView(n));
            }
            return s.ok(s.page(found, r));
        }
        ObjectNode person = s.find("people", p[1]);
        // For a person path of length two with any method other than GET, the switch below gets an
        // empty key and ends in not-found.
        if (p.length == 2 && r.method.equals("GET")) return s.ok(personView(person));
        switch (p.length == 2 ? "" : p[2]) {
            case "devices": {
                List<JsonNode> devices = devicesOf(s, person.path("id").asText());
                return s.ok(s.page(devices, r));
            }
            case "supervisors":
                return s.ok(resultList(s, supervisors(s, person)));
            case "group-memberships":
                return s.ok(Teams.memberships(s, person));
            case "on-call-reminder-config":
                return s.ok(Teams.reminderConfig(s, r, person));
            default:
                throw new StubServer.NotFound(r.path);
        }
    }

    /** A person's devices, in their order of sequence. */
    static List<JsonNode> devicesOf(StubServer s, String personId) {
        // Ownership is matched on owner.id as text; a device without a sequence sorts as 0, ahead
        // of sequence 1.
        List<JsonNode> devices = new ArrayList<>();
        for (JsonNode d : s.list("devices")) {
            if (d.path("owner").path("id").asText().equals(personId)) devices.add(d);
        }
        devices.sort(Comparator.comparingInt(a -> a.path("sequence").asInt()));
        return devices;
    }

    /** The supervisors named by a person or group. */
    private static List<JsonNode> supervisors(StubServer s, JsonNode recipient) {
        List<JsonNode> out = new ArrayList<>();
        // Each supervisor id must name a stored person, or the lookup fails; the ids are given as
        // the person's view, without that person's own supervisors.
        for (JsonNode id : recipient.path("supervisors")) out.add(personView(s.find("people", id.asText())));
        return out;
    }

    /** {count, total, data} of all the items. */
    static ObjectNode resultList(StubServer s, List<? extends JsonNode> items) {
        // Count and total are both the full size, since nothing here is paged.
        ObjectNode out = s.json.createObjectNode();
        out.put("count", items.size());
        out.put("total", items.size());
        out.putArray("data").addAll(new ArrayList<JsonNode>(items));
        return out;
    }

    /** A person as XMPerson: the stored person without what only the server uses. */
    static ObjectNode personView(JsonNode person) {
        // The deep copy lets supervisors be removed without touching the stored person. The cast
        // expects every stored person to be a JSON object.
        ObjectNode view = ((ObjectNode) person).deepCopy();
        view.remove("supervisors");
        return view;
    }

    /** A reference to a person (XMPersonReference, also usable as an XMRecipient). */
    static ObjectNode personRef(StubServer s, JsonNode person) {
        ObjectNode ref = s.json.createObjectNode();
        ref.put("id", person.path("id").asText());
        ref.put("targetName", person.path("targetName").asText());
        ref.put("recipientType", "PERSON");
        // A person stored without a status is shown as ACTIVE.
        ref.put("status", person.path("status").asText("ACTIVE"));
        ref.put("firstName", person.path("firstName").asText());
        ref.put("lastName", person.path("lastName").asText());
        return ref;
    }

    /** A group as XMGroup: the stored group without its members and supervisors. */
    static ObjectNode groupView(StubServer s, JsonNode group) {
        // A copy as well, so the stored members and supervisors remain for the routes that need
        // them.
        ObjectNode view = ((ObjectNode) group).deepCopy();
        view.remove("members");
        view.remove("supervisors");
        return view;
    }

    static ObjectNode groupRef(StubServer s, JsonNode group) {
        ObjectNode ref = s.json.createObjectNode();
        ref.put("id", group.path("id").asText());
        ref.put("targetName", group.path("targetName").asText());
        ref.put("recipientType", "GROUP");
        // A group stored without a status is shown as ACTIVE.
        ref.put("status", group.path("status").asText("ACTIVE"));
        return ref;
    }

    static String fullName(JsonNode person) {
        // Missing names give empty text, so a person with no last name gives "Ann " with a
        // trailing space.
        return person.path("firstName").asText() + " " + person.path("lastName").asText();
    }

    /** GET recipients of the mobile API: people (as USER) and groups whose names contain the search term. */
    private static ObjectNode mobileRecipients(StubServer s, StubServer.Request r) {
        // Types are matched as substrings of the parameter, so USER,GROUP selects both, and ALL
        // anywhere in it selects every type. USER and PERSON both select people, who are always
        // typed USER here.
        String types = r.q("recipientType") == null ? "ALL" : r.q("recipientType");
        boolean all = types.contains("ALL");
        List<JsonNode> found = new ArrayList<>();
        if (all || types.contains("USER") || types.contains("PERSON")) {
            for (JsonNode n : s.list("people")) {
                // The mobile search always requires every word of the term, unlike the operand
                // that the people and group lists accept.
                if (!matches(n, r.q("searchTerm"), "AND", "firstName", "lastName", "targetName")) continue;
                ObjectNode rec = s.json.createObjectNode();
                rec.put("id", n.path("id").asText());
                rec.put("targetName", n.path("targetName").asText());
                rec.put("recipientType", "USER");
                rec.put("firstName", n.path("firstName").asText());
                rec.put("lastName", n.path("lastName").asText());
                found.add(rec);
            }
        }
        if (all || types.contains("GROUP")) {
            for (JsonNode g : s.list("groups")) {
                if (!matches(g, r.q("searchTerm"), "AND", "targetName", "description")) continue;
                ObjectNode rec = s.json.createObjectNode();
                rec.put("id", g.path("id").asText());
                rec.put("targetName", g.path("targetName").asText());
                rec.put("recipientType", "GROUP");
                rec.put("description", g.path("description").asText());
                found.add(rec);
            }
        }
        ObjectNode out = s.json.createObjectNode();
        out.put("actualSize", found.size());
        ArrayNode results = out.putArray("results");
        // maxResults cuts the results but not actualSize. For example, 5 matches with maxResults=2
        // give actualSize 5 and two results; a missing value keeps every match.
        int max = StubServer.parseInt(r.q("maxResults"), found.size());
        for (int i = 0; i < Math.min(max, found.size()); i++) results.add(found.get(i));
        return out;
    }

    /** GET recipients of the xM API: a page of people, groups and devices (XMRecipient) matching the search. */
    private static ObjectNode xmRecipients(StubServer s, StubServer.Request r) {
        // Without recipientType, people and groups are searched; devices are searched only when
        // DEVICE is named.
        String types = r.q("recipientType") == null ? "PERSON,GROUP" : r.q("recipientType");
        String status = r.q("status");
        // BEGINS_WITH asks for a prefix match on any of the fields; any other search type, or
        // none, asks for every word to match.
        boolean begins = "BEGINS_WITH".equals(r.q("searchType"));
        List<JsonNode> found = new ArrayList<>();
        if (types.contains("PERSON")) {
            for (JsonNode n : s.list("people")) {
                if (searchHit(n, r.q("search"), begins, "firstName", "lastName", "targetName")) found.add(personView(n));
            }
        }
        if (types.contains("GROUP")) {
            for (JsonNode g : s.list("groups")) {
                if (searchHit(g, r.q("search"), begins, "targetName", "description")) found.add(groupView(s, g));
            }
        }
        if (types.contains("DEVICE")) {
            for (JsonNode d : s.list("devices")) {
                if (searchHit(d, r.q("search"), begins, "targetName", "name")) found.add(d);
            }
        }
        // The status filter runs after the search. An item with no status field reads as empty
        // text, so it is dropped whenever a status is asked for.
        if (status != null) found.removeIf(n -> !status.equals(n.path("status").asText()));
        return s.page(found, r);
    }

    private static boolean searchHit(JsonNode item, String search, boolean begins, String... fields) {
        // A missing or blank search matches everything, whatever the search type.
        if (search == null || search.isBlank()) return true;
        if (!begins) return matches(item, search, "AND", fields);
        for (String f : fields) {
            // Both sides are trimmed and lower-cased in the root locale, so "ann" hits a
            // targetName of "Anna.B"; a missing field reads as empty text and can never match a
            // search that is not blank.
            if (item.path(f).asText("").toLowerCase(Locale.ROOT).startsWith(search.trim().toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    /** Like StubServer.matches, with the operand: AND needs every word, OR any word. */
    static boolean matches(JsonNode item, String search, String operand, String... fields) {
        // Any operand other than OR, null included, falls back to the plain match. With OR, a
        // trimmed search shorter than two characters matches everything, and otherwise the search
        // is split on whitespace and one matching word is enough; "jo smith" hits anyone matching
        // "jo" or "smith".
        if (!"OR".equals(operand)) return StubServer.matches(item, search, fields);
        if (search == null || search.trim().length() < 2) return true;
        for (String word : search.trim().split("\\s+")) if (StubServer.matches(item, word, fields)) return true;
        return false;
    }

    // ---------------------------------------------------------------- devices

    private static StubServer.Reply devices(StubServer s, StubServer.Request r, String[] p) throws Exception {
        switch (r.method) {
            case "GET":
                // GET and DELETE need the device id as the second segment; without it the path is
                // not found.
                return s.ok(s.find("devices", p[1]));
            case "DELETE": {
                ObjectNode device = s.find("devices", p[1]);
                for (Iterator<JsonNode> it = s.list("devices").iterator(); it.hasNext(); ) {
                    // Removal compares references, so only the exact stored node that find
                    // returned is taken out of the stored list.
                    if (it.next() == device) it.remove();
                }
                return s.ok(device);
            }
            case "POST": {
                // The body must be a JSON object; anything else fails the cast.
                ObjectNode input = (ObjectNode) r.jsonBody(s.json);
                String id = input.path("id").asText("");
                // An empty or missing id creates a new device; a given id must name a stored
                // device.
                ObjectNode device = id.isEmpty() ? null : s.find("devices", id);
                // The owner of an existing device cannot change. A new device belongs to the
                // person named by owner.id in the body, or else to the caller.
                ObjectNode owner = device != null ? s.find("people", device.path("owner").path("id").asText())
                        : input.path("owner").hasNonNull("id") ? s.find("people", input.path("owner").path("id").asText()) : s.person(r);
                // Each of these values comes from the body when it is there, and otherwise from
                // the device being updated; for a new device the fallback is empty text.
                String name = input.path("name").asText(device == null ? "" : device.path("name").asText());
                // Only a new device must bring a deviceType and a name; an update may send neither
                // and keep what is stored.
                if (device == null && (input.path("deviceType").asText("").isEmpty() || name.isBlank())) {
                    throw new Fail(400, "a new device needs a deviceType and a name");
                }
                String type = input.path("deviceType").asText(device == null ? "" : device.path("deviceType").asText());
                String email = input.path("emailAddress").asText(device == null ? "" : device.path("emailAddress").asText(""));
                String phone = input.path("phoneNumber").asText(device == null ? "" : device.path("phoneNumber").asText(""));
                // The checks use the merged values, so an update that only changes the address of
                // an EMAIL device must still give one that contains "@".
                if (type.equals("EMAIL") && !email.contains("@")) throw new Fail(400, "an e-mail device needs an e-mail address");
                if (List.of("VOICE", "TEXT_PHONE", "FAX").contains(type) && phone.isBlank()) throw new Fail(400, "a phone device needs a number");
                // Names must be unique per owner, ignoring case and the device itself. For
                // example, a second "work email" next to "Work Email" gets 409, while renaming
                // Work Email to "WORK EMAIL" is accepted.
                for (JsonNode other : devicesOf(s, owner.path("id").asText())) {
                    if (other != device && other.path("name").asText().equalsIgnoreCase(name)) {
                        throw new Fail(409, owner.path("targetName").asText() + " already has a device named " + name);
                    }
                }
                if (device == null) {
                    device = s.json.createObjectNode();
                    device.put("id", s.newId());
                    device.put("status", "ACTIVE");
                    device.put("recipientType", "DEVICE");
                    device.putObject("owner").put("id", owner.path("id").asText()).put("targetName", owner.path("targetName").asText());
                    int last = 0;
                    // The new device goes after the owner's highest sequence: sequences 1 and 3
                    // give 4, and an owner with no devices gives 1.
                    for (JsonNode d : devicesOf(s, owner.path("id").asText())) last = Math.max(last, d.path("sequence").asInt());
                    device.put("sequence", last + 1);
                    device.put("delay", 0);
                    deviceDefaults(s, device);
                    // The device is stored before the body's fields are copied onto it; the copy
                    // below cannot fail, so no half-made device is left behind.
                    s.list("devices").add(device);
                }
                ObjectNode target = device;
                input.fields().forEachRemaining(f -> {
                    // id, owner, postTimeFrames and stability are never taken from the body, and
                    // null values are skipped, so a null in the body leaves the stored value as it
                    // was.
                    if (List.of("id", "owner", "postTimeFrames", "stability").contains(f.getKey()) || f.getValue().isNull()) return;
                    JsonNode value = f.getValue();
                    if (f.getKey().equals("timeframes") && value.isArray()) {
                        // the app sends a plain list; the server answers with a {total, count, data} page
                        ObjectNode wrapper = s.json.createObjectNode();
                        wrapper.put("total", value.size());
                        wrapper.put("count", value.size());
                        wrapper.set("data", value);
                        value = wrapper;
                    }
                    // Every other key is stored as sent, so an update can change the name, the
                    // deviceType or any other field.
                    target.set(f.getKey(), value);
                });
                // The target name is rebuilt after every change as the owner's target name, a bar
                // and the device name, for example jsmith|Work Email.
                target.put("targetName", target.path("owner").path("targetName").asText() + "|" + target.path("name").asText());
                return s.ok(target);
            }
            default:
                throw new StubServer.NotFound(r.method + " " + r.path);
        }
    }

    // ---------------------------------------------------------------- seed preparation and small helpers

    private static final Pattern RELATIVE = Pattern.compile("^(now|today)((?:[+-]\\d+[dhm])*)$");
    /**
     * RELATIVE accepts now or today followed by zero or more signed steps, each a count with d, h
     * or m, such as now-2h+30m; STEP picks those steps out one at a time.
     */
    private static final Pattern STEP = Pattern.compile("([+-])(\\d+)([dhm])");

    /**
     * Once per server: turns the seed's relative times into real ones, then computes what the seeded events imply:
     * their tracking, the alerts of their recipients and the responses the seed lists.
     */
    static void prepare(StubServer s) {
        // The flag lives in the state itself and is set before the work, so later requests skip
        // preparation even if the work below throws part of the way through.
        if (s.state.path("_prepared").asBoolean(false)) return;
        s.state.put("_prepared", true);
        // Now is cut to whole seconds, so resolved times match the format iso produces.
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        // Times are resolved before the events are prepared, because that preparation reads the
        // seeded times.
        resolveTimes(s.state, now);
        for (JsonNode e : s.list("events")) Events.prepareSeeded(s, (ObjectNode) e);
        // Seeded devices get the same defaults that a device created by POST gets.
        for (JsonNode d : s.list("devices")) deviceDefaults(s, (ObjectNode) d);
    }

    /**
     * What the service keeps for every device even when nobody set it: not the default (failsafe) device, not owned
     * by an outside system, notified of all priorities, and reachable at all times (24x7).
     */
    private static void deviceDefaults(StubServer s, ObjectNode device) {
        // Only absent keys are filled in; a key that is present keeps its value, even when that
        // value is an explicit null.
        if (!device.has("defaultDevice")) device.put("defaultDevice", false);
        if (!device.has("externallyOwned")) device.put("externallyOwned", false);
        if (!device.has("priorityThreshold")) device.put("priorityThreshold", "LOW");
        // The default timeframe is a single frame on all seven days, starting at 00:00 UTC and
        // lasting 1440 minutes, that is 24 times 60, so the device is always reachable.
        if (!device.has("timeframes")) {
            ObjectNode timeframes = device.putObject("timeframes");
            timeframes.put("total", 1);
            timeframes.put("count", 1);
            ObjectNode always = timeframes.putArray("data").addObject();
            always.put("name", "24x7");
            always.put("startTime", "00:00");
            always.put("timezone", "UTC");
            always.put("durationInMinutes", 1440);
            always.put("isExcludeHolidays", false);
            always.putArray("days").add("MO").add("TU").add("WE").add("TH").add("FR").add("SA").add("SU");
        }
    }

    /**
     * Walks objects and arrays recursively and replaces, in place, each text value that is a
     * relative time; any other value is left as it is.
     */
    private static void resolveTimes(JsonNode node, Instant now) {
        if (node.isObject()) {
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> f = it.next();
                if (f.getValue().isTextual()) {
                    String resolved = relative(f.getValue().asText(), now);
                    if (resolved != null) f.setValue(TextNode.valueOf(resolved));
                } else {
                    resolveTimes(f.getValue(), now);
                }
            }
        } else if (node.isArray()) {
            for (int i = 0; i < node.size(); i++) {
                // An array element that is text but not a relative time is passed to the recursive
                // call, where it does nothing because it is neither an object nor an array.
                String resolved = node.get(i).isTextual() ? relative(node.get(i).asText(), now) : null;
                if (resolved != null) ((ArrayNode) node).set(i, TextNode.valueOf(resolved));
                else resolveTimes(node.get(i), now);
            }
        }
    }

    /**
     * Turns a relative time into an absolute one, or gives null for any other text. With now at
     * 12:00:00Z, "now-1d+30m" gives 12:30:00Z on the previous day, and "today+1d" gives tomorrow's
     * date in UTC.
     */
    private static String relative(String text, Instant now) {
        Matcher m = RELATIVE.matcher(text);
        if (!m.matches()) return null;
        // Instant.truncatedTo(DAYS) cuts at midnight UTC, so today means the UTC day.
        Instant t = m.group(1).equals("today") ? now.truncatedTo(ChronoUnit.DAYS) : now;
        Matcher step = STEP.matcher(m.group(2));
        while (step.find()) {
            long n = Long.parseLong(step.group(2)) * (step.group(1).equals("-") ? -1 : 1);
            t = t.plus(n, step.group(3).equals("d") ? ChronoUnit.DAYS : step.group(3).equals("h") ? ChronoUnit.HOURS : ChronoUnit.MINUTES);
        }
        // today answers with a date only; now answers with an instant in whole seconds.
        return m.group(1).equals("today") ? LocalDate.ofInstant(t, ZoneOffset.UTC).toString() : iso(t);
    }

    static String iso(Instant t) {
        // Instant.toString always prints the seconds, so for example 10:15:30.789Z becomes
        // 10:15:30Z.
        return t.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String now() {
        return iso(Instant.now());
    }

    /** A stored time, or null. */
    static Instant time(JsonNode n) {
        // A missing or non-text node gives null, while text that is not a time goes on to
        // parseTime and fails there.
        return n == null || !n.isTextual() ? null : parseTime(n.asText());
    }

    /** A time given in a query or body: ISO-8601 with an offset, a date, epoch milliseconds or Date.toString(); null when none. */
    static Instant parseTime(String text) {
        if (text == null || text.isBlank()) return null;
        // an unencoded "+" of an offset arrives as a space
        String t = text.trim().replaceFirst("(T[0-9:.]+) ([0-9]{2}:?[0-9]{2})$", "$1+$2");
        try {
            // The parsers are tried in this order: an offset date-time, an instant ending in Z, a
            // plain date taken as midnight UTC, epoch milliseconds, and finally the Date.toString
            // form. A run of digits fails the first three and is read as milliseconds.
            return OffsetDateTime.parse(t).toInstant();
        } catch (Exception ignored) {
        }
        try {
            return Instant.parse(t);
        } catch (Exception ignored) {
        }
        try {
            return LocalDate.parse(t).atStartOfDay(ZoneOffset.UTC).toInstant();
        } catch (Exception ignored) {
        }
        try {
            return Instant.ofEpochMilli(Long.parseLong(t));
        } catch (Exception ignored) {
        }
        try {
            // Locale.US makes the day and month names parse in English, whatever the default
            // locale.
            return ZonedDateTime.parse(t, DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)).toInstant();
        } catch (Exception e) {
            // The last failure becomes a 400 Fail, which the entry points send back as an error
            // reply.
            throw new Fail(400, "not a time: " + text);
        }
    }

    /** Like parseTime, but null for text that is no time. */
    static Instant parseTimeOrNull(String text) {
        try {
            // Use this where a bad time should be ignored rather than refused with a 400.
            return parseTime(text);
        } catch (Fail e) {
            return null;
        }
    }

    static boolean contains(JsonNode array, String value) {
        // A missing node iterates over nothing, so a device or provider without the array gives
        // false.
        for (JsonNode n : array) if (n.asText().equals(value)) return true;
        return false;
    }

    /** The item of a list whose id (or targetName) is the key, or null. */
    static ObjectNode findOrNull(StubServer s, String listName, String key) {
        try {
            // A null key gives null without a lookup, and only NotFound from find is turned into
            // null.
            return key == null ? null : s.find(listName, key);
        } catch (StubServer.NotFound e) {
            return null;
        }
    }

    /** {count, total, data} of items[offset, offset+limit). */
    static ObjectNode page(StubServer s, List<? extends JsonNode> items, int offset, int limit) {
        ObjectNode page = s.json.createObjectNode();
        ArrayNode data = page.putArray("data");
        // The start is clamped at 0 and the end at the list size. For example, 10 items with
        // offset 8 and limit 5 give items 8 and 9, with count 2 and total 10.
        for (int i = Math.max(0, offset); i < Math.min(items.size(), offset + limit); i++) data.add(items.get(i));
        page.put("count", data.size());
        page.put("total", items.size());
        return page;
    }

    static String escapeHtml(String text) {
        // & is replaced first, so the ampersands of the entities added afterwards are not escaped
        // a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
