/*
 * Part of the stand-in for the alerting REST service (see StubServer and Routes): events and what hangs on them.
 * Sending a form creates an event, delivers it to its recipients' devices (tracking) and gives each recipient who
 * has a user an alert; responses, comments, status changes and incidents change that state, and every view of an
 * event (xM event, tracking report, drill-down, alert) is computed from it.
 */
package com.quabelor.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Events {

    private Events() {
    }

    static StubServer.Reply mobile(StubServer s, StubServer.Request r, String[] p) throws Exception {
        switch (p[0]) {
            case "events": {
                ObjectNode event = event(s, p[1]);
                if (p.length == 2) return s.ok(trackingEvent(s, event, null));
                if (p.length == 3 && p[2].equals("tracking")) return s.ok(drillDown(s, event, r));
                break;
            }
            case "engines":
                if (r.method.equals("GET") && p.length == 4 && p[2].equals("forms")) return s.ok(engineForm(s, formIn(s, p[1], p[3])));
                if (r.method.equals("POST") && p.length == 3) return s.ok(send(s, r, formIn(s, p[1], p[2])));
                break;
            case "attachments":
                if (p.length >= 6 && p[1].equals("engines") && p[3].equals("forms")) return attachments(s, r, p);
                break;
            default:
        }
        throw new StubServer.NotFound(r.method + " " + r.path);
    }

    static StubServer.Reply xm(StubServer s, StubServer.Request r, String[] p) throws Exception {
        String m = r.method;
        switch (p[0]) {
            case "responses":
                if (m.equals("POST")) return s.ok(respond(s, r));
                break;
            case "events":
                if (p.length == 1 && m.equals("GET")) return s.ok(eventList(s, r));
                if (p.length == 1 && m.equals("POST")) return s.ok(postEvent(s, r));
                if (p.length == 2 && m.equals("GET")) return s.ok(xmEvent(s, event(s, p[1])));
                if (p.length == 3 && p[2].equals("annotations")) return annotations(s, r, event(s, p[1]));
                break;
            case "event-suppressions": {
                ObjectNode event = event(s, String.valueOf(r.q("event")));
                List<JsonNode> found = new ArrayList<>();
                for (JsonNode sup : suppressionsOf(s, event)) found.add(suppression(s, sup));
                return s.ok(Routes.page(s, found, StubServer.parseInt(r.q("offset"), 0), StubServer.parseInt(r.q("limit"), found.size())));
            }
            case "batch":
                if (m.equals("POST")) return s.ok(batch(s, r));
                break;
            case "incidents":
                return incidents(s, r, p);
            default:
        }
        throw new StubServer.NotFound(m + " " + r.path);
    }

    /** An event by its uuid or its number. */
    static ObjectNode event(StubServer s, String key) {
        return s.find("events", key);
    }

    // ---------------------------------------------------------------- delivery and responses

    /** Completes a seeded event as if it had been sent: its form's options, its tracking and alerts, its responses. */
    static void prepareSeeded(StubServer s, ObjectNode e) {
        ObjectNode form = s.find("forms", e.path("formId").asText());
        if (!e.has("name")) e.put("name", form.path("name").asText());
        if (!e.has("responseOptions")) e.set("responseOptions", form.path("responseOptions").deepCopy());
        if (!e.has("annotations")) e.putArray("annotations");
        if (!e.has("tracking")) deliver(s, e, e.path("recipients"), e.path("created").asText());
        e.path("responses").fields().forEachRemaining(f -> {
            ObjectNode person = s.find("people", f.getKey());
            recordResponse(s, e, person.path("id").asText(), f.getValue().asText(), null, e.path("created").asText());
        });
        e.remove("responses");
    }

    /**
     * Resolves the recipients (people, groups, devices; by id or targetName, optionally narrowed to device names),
     * delivers to each person's active devices (a device without delay at once, the others pending; nobody reached
     * is FAILED) and gives each recipient who has a user an alert. Unknown recipients are refused.
     */
    static void deliver(StubServer s, ObjectNode e, JsonNode recipients, String at) {
        ArrayNode refs = e.putArray("recipientRefs");
        Map<String, Set<String>> targets = new LinkedHashMap<>();
        for (JsonNode spec : recipients) {
            String key = spec.isTextual() ? spec.asText() : spec.hasNonNull("id") ? spec.path("id").asText() : spec.path("targetName").asText(null);
            String name = spec.path("targetName").asText(key);
            String type = spec.path("recipientType").asText("");
            Set<String> names = null;
            if (spec.path("devices").isArray() && spec.path("devices").size() > 0) {
                names = new LinkedHashSet<>();
                for (JsonNode d : spec.path("devices")) names.add(d.asText());
            }
            ObjectNode device = type.equals("DEVICE") || String.valueOf(key).contains("|") ? found(s, "devices", key, name) : null;
            ObjectNode group = device == null && !type.equals("PERSON") ? found(s, "groups", key, name) : null;
            ObjectNode person = device == null && group == null ? found(s, "people", key, name) : null;
            if (device != null) {
                merge(targets, device.path("owner").path("id").asText(), Set.of(device.path("name").asText()));
                ObjectNode ref = refs.addObject();
                ref.put("id", device.path("id").asText()).put("targetName", device.path("targetName").asText()).put("recipientType", "DEVICE")
                        .put("status", device.path("status").asText()).put("name", device.path("name").asText())
                        .put("deviceType", device.path("deviceType").asText());
                ref.set("owner", device.path("owner"));
            } else if (group != null) {
                for (JsonNode member : group.path("members")) merge(targets, member.asText(), null);
                refs.add(Routes.groupRef(s, group));
            } else if (person != null) {
                merge(targets, person.path("id").asText(), names);
                refs.add(Routes.personRef(s, person));
            } else {
                throw new Routes.Fail(400, "unknown recipient: " + name);
            }
        }
        ArrayNode tracking = e.putArray("tracking");
        for (Map.Entry<String, Set<String>> t : targets.entrySet()) {
            ObjectNode person = s.find("people", t.getKey());
            ObjectNode record = tracking.addObject();
            record.put("personId", person.path("id").asText());
            ArrayNode devices = record.putArray("devices");
            String status = "FAILED";
            for (JsonNode d : Routes.devicesOf(s, person.path("id").asText())) {
                if (!"ACTIVE".equals(d.path("status").asText()) || t.getValue() != null && !t.getValue().contains(d.path("name").asText())) continue;
                // No message reaches any device here. A device whose delay is 0 is only recorded
                // as DELIVERED at the send time, and any other device as PENDING, while the real
                // service sends the message to each device.
                String deviceStatus = d.path("delay").asInt() == 0 ? "DELIVERED" : "PENDING";
                devices.addObject().put("deviceType", d.path("deviceType").asText()).put("deviceName", d.path("name").asText())
                        .put("deliveryStatus", deviceStatus).put("deliveryStatusTime", at);
                if (deviceStatus.equals("DELIVERED") || status.equals("FAILED")) status = deviceStatus;
            }
            record.put("deliveryStatus", status);
            for (JsonNode u : s.list("users")) {
                if (u.path("personId").asText().equals(person.path("id").asText())) {
                    ObjectNode alert = s.list("alerts").addObject();
                    alert.put("id", s.newNumber());
                    alert.put("eventUuid", e.path("id").asText());
                    alert.put("personId", person.path("id").asText());
                    alert.put("recipientId", s.newNumber());
                    alert.put("created", at);
                }
            }
        }
    }

    private static ObjectNode found(StubServer s, String list, String key, String targetName) {
        ObjectNode n = Routes.findOrNull(s, list, key);
        return n != null ? n : Routes.findOrNull(s, list, targetName);
    }

    /** Adds a person to reach: null names means all their devices, and wins over a narrower choice. */
    private static void merge(Map<String, Set<String>> targets, String personId, Set<String> names) {
        if (!targets.containsKey(personId)) {
            targets.put(personId, names == null ? null : new LinkedHashSet<>(names));
        } else if (targets.get(personId) != null) {
            if (names == null) targets.put(personId, null);
            else targets.get(personId).addAll(names);
        }
    }

    /** Records a person's response on the event's tracking and on their alerts. */
    private static void recordResponse(StubServer s, ObjectNode e, String personId, String response, String deviceType, String at) {
        for (JsonNode t : e.path("tracking")) {
            if (!t.path("personId").asText().equals(personId)) continue;
            ObjectNode record = (ObjectNode) t;
            record.put("deliveryStatus", "RESPONDED");
            record.put("lastResponse", response);
            JsonNode device = null;
            for (JsonNode d : record.path("devices")) {
                if (device == null || d.path("deviceType").asText().equals(deviceType)) device = d;
            }
            if (device != null) {
                ((ObjectNode) device).put("deliveryStatus", "RESPONDED").put("deliveryStatusTime", at);
                record.put("lastResponseDeviceType", device.path("deviceType").asText());
            } else if (deviceType != null) {
                record.put("lastResponseDeviceType", deviceType);
            }
        }
        for (JsonNode a : s.list("alerts")) {
            if (a.path("eventUuid").asText().equals(e.path("id").asText()) && a.path("personId").asText().equals(personId)) {
                ((ObjectNode) a).put("lastRecipientResponse", response);
            }
        }
    }

    /** POST responses: the caller answers one of their alerts with one of its event's response options. */
    private static ObjectNode respond(StubServer s, StubServer.Request r) throws Exception {
        JsonNode input = r.jsonBody(s.json);
        String alertId = input.path("notification").path("id").asText();
        String me = r.user.path("personId").asText();
        JsonNode alert = null;
        for (JsonNode a : s.list("alerts")) {
            if (a.path("id").asText().equals(alertId) && a.path("personId").asText().equals(me)) alert = a;
        }
        if (alert == null) throw new StubServer.NotFound("notification " + alertId);
        ObjectNode e = event(s, alert.path("eventUuid").asText());
        if (input.path("response").asText().equalsIgnoreCase("REMOVE") && e.path("responseOptions").size() == 0) {
            // the app's "Remove" of an alert that offers no responses: it leaves the recipient's inbox
            ((ObjectNode) alert).put("removed", true);
            ObjectNode out = s.json.createObjectNode();
            out.put("id", s.newId());
            out.putObject("notification").put("id", alertId);
            out.put("response", "REMOVE");
            out.put("source", input.path("source").asText("ANDROID"));
            out.put("received", Routes.now());
            s.list("responses").add(out);
            return out;
        }
        if (!e.path("status").asText().equals("ACTIVE")) throw new Routes.Fail(409, "the event is " + e.path("status").asText());
        JsonNode option = null;
        for (JsonNode o : e.path("responseOptions")) {
            if (o.path("text").asText().equalsIgnoreCase(input.path("response").asText())) option = o;
        }
        if (option == null) throw new Routes.Fail(400, "not a response option of the event: " + input.path("response").asText());
        String received = Routes.now();
        recordResponse(s, e, me, option.path("text").asText(), "ANDROID_PUSH", received);
        ObjectNode out = s.json.createObjectNode();
        out.put("id", s.newId());
        out.putObject("notification").put("id", alertId);
        out.set("option", optionView(s, option));
        out.put("response", option.path("text").asText());
        if (input.hasNonNull("comment")) out.put("comment", input.path("comment").asText());
        out.put("source", input.path("source").asText("ANDROID"));
        if (input.hasNonNull("deviceName")) out.put("deviceName", input.path("deviceName").asText());
        if (input.hasNonNull("callMeAt")) out.put("callMeAt", input.path("callMeAt").asText());
        out.put("received", received);
        s.list("responses").add(out);
        return out;
    }

    // ---------------------------------------------------------------- views of an event

    private static ObjectNode optionView(StubServer s, JsonNode option) {
        ObjectNode o = s.json.createObjectNode();
        o.put("text", option.path("text").asText());
        o.put("joinConference", option.path("joinConference").asBoolean(false));
        if (option.hasNonNull("redirectUrl")) o.put("redirectUrl", option.path("redirectUrl").asText());
        return o;
    }

    private static ObjectNode formOf(StubServer s, JsonNode e) {
        return s.find("forms", e.path("formId").asText());
    }

    /** The event as the xM API gives it (XMEvent), with its suppressions, response options and comments embedded. */
    static ObjectNode xmEvent(StubServer s, ObjectNode e) {
        ObjectNode form = formOf(s, e);
        ObjectNode plan = s.find("plans", form.path("planId").asText());
        ObjectNode v = s.json.createObjectNode();
        v.put("id", e.path("id").asText());
        v.put("name", e.path("name").asText());
        v.put("eventId", e.path("eventId").asLong());
        v.put("created", xmTime(e.path("created")));
        if (e.hasNonNull("terminated")) v.put("terminated", e.path("terminated").asText());
        v.put("status", e.path("status").asText());
        v.put("priority", e.path("priority").asText("MEDIUM"));
        v.putObject("plan").put("id", plan.path("id").asText()).put("name", plan.path("name").asText());
        v.putObject("form").put("id", form.path("id").asText()).put("name", form.path("name").asText());
        if (e.hasNonNull("incident")) v.put("incident", e.path("incident").asText());
        if (e.hasNonNull("systemEventType")) v.put("systemEventType", e.path("systemEventType").asText());
        if (e.hasNonNull("conference")) v.set("conference", e.path("conference"));
        v.set("submitter", Routes.personRef(s, s.find("people", e.path("submitterId").asText())));
        List<JsonNode> options = new ArrayList<>();
        for (JsonNode o : e.path("responseOptions")) options.add(optionView(s, o));
        v.set("responseOptions", Routes.resultList(s, options));
        List<JsonNode> refs = new ArrayList<>();
        e.path("recipientRefs").forEach(refs::add);
        v.set("recipients", Routes.resultList(s, refs));
        List<JsonNode> sups = new ArrayList<>();
        for (JsonNode sup : suppressionsOf(s, e)) {
            ObjectNode embed = s.json.createObjectNode();
            ObjectNode suppressed = event(s, sup.path("eventId").asText());
            ObjectNode matched = event(s, sup.path("matchEventId").asText());
            embed.set("event", eventRef(s, suppressed));
            ObjectNode match = eventRef(s, matched);
            if (sup.hasNonNull("integration")) match.put("integration", sup.path("integration").path("name").asText());
            embed.set("match", match);
            embed.put("at", sup.path("at").asText());
            embed.set("filters", sup.path("filters"));
            sups.add(embed);
        }
        v.set("suppressions", Routes.resultList(s, sups));
        v.set("annotations", Routes.resultList(s, annotationViews(s, e)));
        v.put("message", e.path("message").asText());
        return v;
    }

    private static ObjectNode eventRef(StubServer s, JsonNode e) {
        ObjectNode ref = s.json.createObjectNode();
        ref.put("id", e.path("id").asText());
        ref.put("eventId", e.path("eventId").asText());
        return ref;
    }

    /** The event as the mobile API's tracking report gives it (Event); for one person only when person is given. */
    static ObjectNode trackingEvent(StubServer s, ObjectNode e, JsonNode person) {
        ObjectNode form = formOf(s, e);
        ObjectNode v = s.json.createObjectNode();
        v.put("eventId", e.path("eventId").asLong());
        v.put("formName", form.path("name").asText());
        v.put("communicationPlanName", s.find("plans", form.path("planId").asText()).path("name").asText());
        v.put("status", e.path("status").asText());
        v.put("senderTargetName", s.find("people", e.path("submitterId").asText()).path("targetName").asText());
        v.put("eventDomainName", "applications");
        if (e.hasNonNull("incident")) v.put("incidentId", e.path("incident").asText());
        v.put("legacyScenario", false);
        v.put("startDate", e.path("created").asText());
        // the event's timeline ends when it was terminated, or else when it expires (its form's expiry, a day unless set)
        v.put("endDate", e.hasNonNull("terminated") ? e.path("terminated").asText()
                : Routes.iso(Routes.time(e.path("created")).plusSeconds(60L * form.path("expirationInMinutes").asLong(1440))));
        List<JsonNode> records = new ArrayList<>();
        for (JsonNode t : e.path("tracking")) {
            if (person == null || t.path("personId").asText().equals(person.path("id").asText())) records.add(t);
        }
        ObjectNode tracking = v.putObject("tracking");
        tracking.set("all", count(s, records.size(), records.size()));
        for (String status : new String[]{"PENDING", "DELIVERED", "RESPONDED", "FAILED"}) {
            int n = 0;
            for (JsonNode t : records) if (t.path("deliveryStatus").asText().equals(status)) n++;
            tracking.set(status.toLowerCase(Locale.ROOT), count(s, n, n));
        }
        boolean responded = false;
        for (JsonNode t : records) responded |= t.hasNonNull("lastResponse");
        tracking.put("hasUserResponses", responded);
        ArrayNode responses = tracking.putArray("responses");
        for (JsonNode o : e.path("responseOptions")) {
            int n = 0;
            for (JsonNode t : records) if (t.path("lastResponse").asText().equals(o.path("text").asText())) n++;
            responses.addObject().put("response", o.path("text").asText()).put("count", n)
                    .put("contribution", o.path("contribution").asText("NEUTRAL")).put("weight", n);
        }
        // every event counts those who have not responded, with or without response options
        int none = 0;
        for (JsonNode t : records) if (!t.hasNonNull("lastResponse")) none++;
        responses.addObject().put("response", "No response").put("count", none).put("contribution", "NEUTRAL").put("weight", none);
        return v;
    }

    /** A stored time as the xM API writes it in an event: with milliseconds ("2026-01-02T03:04:05.000Z"). */
    private static String xmTime(JsonNode t) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneOffset.UTC).format(Routes.time(t));
    }

    /** A stored time as the mobile API writes a delivery time: with a numeric offset ("2026-01-02T03:04:05+0000"). */
    private static String mobileTime(JsonNode t) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx").withZone(ZoneOffset.UTC).format(Routes.time(t));
    }

    /**
     * GET users/{id}/events/{eventId}: the tracking report of an event the user submitted (all its recipients, as the
     * report after a send shows it); another's event is forbidden.
     */
    static ObjectNode userTrackingEvent(StubServer s, ObjectNode e, JsonNode person) {
        if (!e.path("submitterId").asText().equals(person.path("id").asText())) throw new Routes.Fail(403, "not an event of " + person.path("targetName").asText());
        return trackingEvent(s, e, null);
    }

    private static ObjectNode count(StubServer s, int total, int count) {
        ObjectNode c = s.json.createObjectNode();
        c.put("total", total);
        c.put("count", count);
        return c;
    }

    /**
     * GET events/{id}/tracking: the recipients with a delivery status (none or ALL: any) and a last response (one
     * of the event's options, or any other text for "no response yet"), from startIndex, pageSize at a time.
     */
    private static ObjectNode drillDown(StubServer s, ObjectNode e, StubServer.Request r) {
        String status = r.q("status");
        String response = r.q("lastResponse");
        boolean isOption = false;
        for (JsonNode o : e.path("responseOptions")) isOption |= o.path("text").asText().equalsIgnoreCase(String.valueOf(response));
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode t : e.path("tracking")) {
            if (status != null && !status.equals("ALL") && !status.equals(t.path("deliveryStatus").asText())) continue;
            if (response != null && (isOption ? !response.equalsIgnoreCase(t.path("lastResponse").asText()) : t.hasNonNull("lastResponse"))) continue;
            ObjectNode person = s.find("people", t.path("personId").asText());
            ObjectNode row = s.json.createObjectNode();
            row.put("firstName", person.path("firstName").asText());
            row.put("lastName", person.path("lastName").asText());
            ArrayNode devices = row.putArray("devices");
            for (JsonNode d : t.path("devices")) {
                ObjectNode device = devices.addObject().setAll((ObjectNode) d);
                if (d.hasNonNull("deliveryStatusTime")) device.put("deliveryStatusTime", mobileTime(d.path("deliveryStatusTime")));
            }
            if (t.hasNonNull("lastResponse")) row.put("lastResponse", t.path("lastResponse").asText());
            if (t.hasNonNull("lastResponseDeviceType")) row.put("lastResponseDeviceType", t.path("lastResponseDeviceType").asText());
            row.put("userId", person.path("id").asText());
            found.add(row);
        }
        return Routes.page(s, found, StubServer.parseInt(r.q("startIndex"), 0), StubServer.parseInt(r.q("pageSize"), 200));
    }

    /** GET events of the xM API: filtered by submitter, form, status list and start time, newest first unless asked. */
    private static ObjectNode eventList(StubServer s, StubServer.Request r) {
        String submitter = r.q("submitter");
        String submitterId = submitter == null ? null : s.find("people", submitter).path("id").asText();
        String form = r.q("form");
        String statuses = r.q("status");
        Instant from = Routes.parseTime(r.q("from") != null ? r.q("from") : r.q("startTime"));
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode e : s.list("events")) {
            if (submitterId != null && !submitterId.equals(e.path("submitterId").asText())) continue;
            if (form != null && !form.equals(e.path("formId").asText()) && !form.equalsIgnoreCase(e.path("name").asText())) continue;
            if (statuses != null && !List.of(statuses.split(",")).contains(e.path("status").asText())) continue;
            if (from != null && Routes.time(e.path("created")).isBefore(from)) continue;
            found.add(e);
        }
        Comparator<JsonNode> byCreated = Comparator.comparing(e -> Routes.time(e.path("created")));
        found.sort("ASCENDING".equals(r.q("sortOrder")) ? byCreated : byCreated.reversed());
        List<JsonNode> views = new ArrayList<>();
        for (JsonNode e : found) views.add(xmEvent(s, (ObjectNode) e));
        return Routes.page(s, views, StubServer.parseInt(r.q("offset"), 0), StubServer.parseInt(r.q("limit"), views.size()));
    }

    // ---------------------------------------------------------------- creating events

    private static ObjectNode newEvent(StubServer s, ObjectNode form, JsonNode submitter) {
        ObjectNode e = s.json.createObjectNode();
        e.put("id", s.newId());
        e.put("eventId", s.newNumber());
        e.put("name", form.path("name").asText());
        e.put("formId", form.path("id").asText());
        e.put("submitterId", submitter.path("id").asText());
        e.put("created", Routes.now());
        e.put("status", "ACTIVE");
        e.put("priority", form.path("priority").asText("MEDIUM"));
        e.set("responseOptions", form.path("responseOptions").deepCopy());
        e.putArray("annotations");
        return e;
    }

    /** The plan (by id or name) and its form (by id or name). */
    static ObjectNode formIn(StubServer s, String planKey, String formKey) {
        ObjectNode plan = byName(s, "plans", planKey);
        for (JsonNode f : s.list("forms")) {
            if (f.path("planId").asText().equals(plan.path("id").asText())
                    && (f.path("id").asText().equals(formKey) || f.path("name").asText().equalsIgnoreCase(formKey))) {
                return (ObjectNode) f;
            }
        }
        throw new StubServer.NotFound("form " + planKey + "/" + formKey);
    }

    static ObjectNode byName(StubServer s, String list, String key) {
        for (JsonNode n : s.list(list)) {
            if (n.path("id").asText().equals(key) || n.path("name").asText().equalsIgnoreCase(key)) return (ObjectNode) n;
        }
        throw new StubServer.NotFound(list + "/" + key);
    }

    /** GET engines/{plan}/forms/{form}: the form to fill in on the phone (sections with properties and recipients). */
    private static ObjectNode engineForm(StubServer s, ObjectNode form) {
        if (!form.path("mobileEnabled").asBoolean()) throw new StubServer.NotFound("form not deployed for mobile: " + form.path("name").asText());
        ObjectNode v = s.json.createObjectNode();
        v.put("id", form.path("number").asLong());
        v.put("orderNum", form.path("order").asInt());
        v.put("name", form.path("name").asText());
        v.put("description", form.path("description").asText());
        v.put("deployedAsForm", true);
        v.put("deployedAsWebService", false);
        v.put("userHasFormPermission", form.path("permittedActions").path("send").asBoolean());
        v.set("sections", form.path("sections").deepCopy());
        // a property without a default value answers defaultValue null (the phone reads the first value when there is a list)
        for (JsonNode section : v.path("sections")) {
            for (JsonNode item : section.path("sectionPropertyItems")) {
                JsonNode property = item.path("property");
                if (property.isObject() && property.path("defaultValue").isArray() && property.path("defaultValue").size() == 0) {
                    ((ObjectNode) property).putNull("defaultValue");
                }
            }
        }
        int scenarios = 0;
        for (JsonNode sc : s.list("scenarios")) if (sc.path("formId").asText().equals(form.path("id").asText())) scenarios++;
        v.putObject("permittedScenarioListLink").put("count", scenarios)
                .put("href", StubServer.XM + "scenarios?form=" + form.path("id").asText());
        return v;
    }

    /** POST engines/{plan}/{form}: sends the filled-in form as a new event to its recipients. */
    private static ObjectNode send(StubServer s, StubServer.Request r, ObjectNode form) throws Exception {
        if (!form.path("permittedActions").path("send").asBoolean()) throw new Routes.Fail(403, "not permitted to send " + form.path("name").asText());
        JsonNode body = r.jsonBody(s.json);
        if (body.path("recipients").size() == 0) throw new Routes.Fail(400, "the message has no recipients");
        ObjectNode e = newEvent(s, form, s.person(r));
        String priority = body.path("priority").asText("").toUpperCase(Locale.ROOT);
        if (List.of("LOW", "MEDIUM", "HIGH").contains(priority)) e.put("priority", priority);
        JsonNode props = body.path("properties");
        StringBuilder text = new StringBuilder();
        props.fields().forEachRemaining(f -> text.append(text.length() == 0 ? "" : "\n").append(f.getKey()).append(": ")
                .append(f.getValue().isArray() ? String.join(", ", s.json.convertValue(f.getValue(), String[].class)) : f.getValue().asText()));
        e.put("subject", props.path("Subject").asText(form.path("name").asText()));
        e.put("message", props.has("Message") ? props.path("Message").asText() : text.toString());
        e.set("properties", props.deepCopy());
        if (body.hasNonNull("scenarioId")) e.put("scenarioId", body.path("scenarioId").asText());
        JsonNode conference = body.path("conferences").path(0);
        if (!conference.isMissingNode()) {
            boolean external = conference.hasNonNull("bridgeNumber");
            e.putObject("conference").put("bridgeId", external ? conference.path("bridgeNumber").asText() : conference.path("name").asText())
                    .put("type", external ? "EXTERNAL" : "BRIDGE");
        }
        e.put("hasAttachments", body.path("attachmentToken").path("fileNames").size() > 0);
        deliver(s, e, body.path("recipients"), e.path("created").asText());
        s.list("events").add(e);
        ObjectNode out = s.json.createObjectNode();
        out.put("id", e.path("eventId").asLong());
        return out;
    }

    /** POST events of the xM API: an event of a plan's form to recipient objects; for an incident, its resolvers. */
    private static ObjectNode postEvent(StubServer s, StubServer.Request r) throws Exception {
        JsonNode body = r.jsonBody(s.json);
        JsonNode planRef = body.path("plan");
        JsonNode formRef = body.path("form");
        ObjectNode form = formIn(s, planRef.path("id").asText(planRef.path("name").asText()), formRef.path("id").asText(formRef.path("name").asText()));
        ObjectNode incident = body.hasNonNull("incident") ? s.find("incidents", body.path("incident").asText()) : null;
        ObjectNode e = newEvent(s, form, s.person(r));
        JsonNode props = body.path("properties");
        e.put("subject", props.path("summary").asText(form.path("name").asText()));
        e.put("message", props.path("description").asText(""));
        String severity = props.path("severity").asText("").toUpperCase(Locale.ROOT);
        if (severity.contains("CRITICAL") || severity.contains("HIGH")) e.put("priority", "HIGH");
        else if (severity.contains("MEDIUM")) e.put("priority", "MEDIUM");
        else if (severity.contains("LOW") || severity.contains("MINIMAL")) e.put("priority", "LOW");
        e.set("properties", props.deepCopy());
        if (incident != null) e.put("incident", incident.path("id").asText());
        deliver(s, e, body.path("recipients"), e.path("created").asText());
        s.list("events").add(e);
        if (incident != null) {
            ArrayNode resolvers = incident.withArray("resolvers");
            for (JsonNode ref : e.path("recipientRefs")) {
                for (int i = resolvers.size() - 1; i >= 0; i--) {
                    if (resolvers.get(i).path("resolver").path("id").asText().equals(ref.path("id").asText())) resolvers.remove(i);
                }
                ObjectNode resolver = resolvers.addObject();
                resolver.set("resolver", ref.deepCopy());
                resolver.set("event", eventRef(s, e));
            }
        }
        return xmEvent(s, e);
    }

    // ---------------------------------------------------------------- comments, suppressions, status changes

    private static List<JsonNode> annotationViews(StubServer s, ObjectNode e) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode a : e.path("annotations")) {
            ObjectNode v = s.json.createObjectNode();
            v.put("id", a.path("id").asText());
            v.set("event", eventRef(s, e));
            v.set("author", Routes.personView(s.find("people", a.path("authorId").asText())));
            v.put("comment", a.path("comment").asText());
            v.put("created", a.path("created").asText());
            out.add(v);
        }
        out.sort(Comparator.comparing(v -> Routes.time(v.path("created"))));
        return out;
    }

    /** GET and POST events/{id}/annotations: the event's comments, and a new comment by the caller. */
    private static StubServer.Reply annotations(StubServer s, StubServer.Request r, ObjectNode e) throws Exception {
        if (r.method.equals("POST")) {
            String comment = r.jsonBody(s.json).path("comment").asText("").trim();
            if (comment.isEmpty()) throw new Routes.Fail(400, "a comment needs text");
            ObjectNode a = e.withArray("annotations").addObject();
            String id = s.newId();
            a.put("id", id);
            a.put("authorId", r.user.path("personId").asText());
            a.put("comment", comment);
            a.put("created", Routes.now());
            for (JsonNode v : annotationViews(s, e)) if (v.path("id").asText().equals(id)) return s.ok(v);
        }
        if (!r.method.equals("GET")) throw new StubServer.NotFound(r.method + " " + r.path);
        List<JsonNode> views = annotationViews(s, e);
        return s.ok(Routes.page(s, views, StubServer.parseInt(r.q("offset"), 0), StubServer.parseInt(r.q("limit"), views.size())));
    }

    /** The suppressions an event is part of: events suppressed because they matched it, or its own suppression. */
    private static List<JsonNode> suppressionsOf(StubServer s, JsonNode e) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode sup : s.list("suppressions")) {
            if (sup.path("matchEventId").asText().equals(e.path("id").asText()) || sup.path("eventId").asText().equals(e.path("id").asText())) out.add(sup);
        }
        return out;
    }

    /** A suppression with the event it matched (XMEventSuppression). */
    private static ObjectNode suppression(StubServer s, JsonNode sup) {
        ObjectNode matched = event(s, sup.path("matchEventId").asText());
        ObjectNode v = s.json.createObjectNode();
        v.set("event", eventRef(s, event(s, sup.path("eventId").asText())));
        ObjectNode match = v.putObject("match");
        match.put("id", matched.path("id").asText());
        match.put("eventId", matched.path("eventId").asText());
        if (sup.hasNonNull("integration")) match.set("integration", sup.path("integration"));
        List<JsonNode> refs = new ArrayList<>();
        matched.path("recipientRefs").forEach(refs::add);
        match.set("recipients", Routes.resultList(s, refs));
        match.put("priority", matched.path("priority").asText("MEDIUM"));
        match.set("submitter", Routes.personRef(s, s.find("people", matched.path("submitterId").asText())));
        match.put("created", matched.path("created").asText());
        match.set("properties", matched.has("properties") ? matched.path("properties") : s.json.createObjectNode()
                .put("Subject", matched.path("subject").asText()));
        v.put("at", sup.path("at").asText());
        v.set("filters", sup.path("filters"));
        return v;
    }

    /**
     * POST batch: each operation "POST /events {id, status}" suspends, resumes or terminates an event. A terminated
     * or suppressed event can't change; only its submitter or an event administrator may change it.
     */
    private static ObjectNode batch(StubServer s, StubServer.Request r) throws Exception {
        ObjectNode out = s.json.createObjectNode();
        ArrayNode results = out.putArray("results");
        boolean admin = Routes.contains(r.user.path("permissions"), "145");
        for (JsonNode op : r.jsonBody(s.json).path("operations")) {
            ObjectNode result = results.addObject();
            JsonNode body = s.json.readTree(op.path("body").asText("{}"));
            ObjectNode e = Routes.findOrNull(s, "events", body.path("id").asText(null));
            String status = body.path("status").asText();
            String current = e == null ? "" : e.path("status").asText();
            int code;
            if (!"POST".equals(op.path("method").asText()) || !"/events".equals(op.path("uri").asText(op.path("path").asText()))) code = 400;
            else if (e == null) code = 404;
            else if (!admin && !e.path("submitterId").asText().equals(r.user.path("personId").asText())) code = 403;
            else if (!List.of("ACTIVE", "SUSPENDED", "TERMINATED").contains(status)) code = 400;
            else if (current.equals("TERMINATED") || current.equals("SUPPRESSED")) code = 409;
            else code = 200;
            result.put("code", code);
            if (code == 200) {
                e.put("status", status);
                if (status.equals("TERMINATED")) e.put("terminated", Routes.now());
                result.set("body", xmEvent(s, e));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- attachments of a form being filled in

    private static final Pattern FILENAME = Pattern.compile("(?im)^Content-Disposition:.*filename=\"([^\"]+)\"");

    /** PUT (multipart upload) and DELETE of files attached to a message, grouped by the attachment uuid. */
    private static StubServer.Reply attachments(StubServer s, StubServer.Request r, String[] p) throws Exception {
        ObjectNode form = formIn(s, p[2], p[4]);
        JsonNode store = s.state.get("attachments");
        if (store == null || !store.isObject()) store = s.state.putObject("attachments");
        ObjectNode entry = (ObjectNode) store.get(p[5]);
        if (r.method.equals("PUT") && p.length == 6) {
            long limit = Long.parseLong(s.state.path("organization").path("settings").path("fileUploadSizeLimit").asText("10485760"));
            if (r.body.length() > limit) throw new Routes.Fail(413, "the file is larger than " + limit + " bytes");
            // Only the file names are taken from the multipart body, by matching the filename in
            // each Content-Disposition header. The file content itself is kept nowhere, unlike the
            // real service, which stores an uploaded file.
            Matcher m = FILENAME.matcher(r.body);
            List<String> names = new ArrayList<>();
            while (m.find()) names.add(m.group(1));
            if (names.isEmpty()) throw new Routes.Fail(400, "no file in the upload");
            if (entry == null) {
                entry = ((ObjectNode) store).putObject(p[5]);
                entry.put("formId", form.path("id").asText());
                entry.putArray("fileNames");
                entry.put("filePath", "attachments/" + p[5]);
            }
            for (String name : names) if (!Routes.contains(entry.path("fileNames"), name)) entry.withArray("fileNames").add(name);
            return s.ok(tokenView(s, entry));
        }
        if (r.method.equals("DELETE") && p.length == 7) {
            if (entry == null) throw new StubServer.NotFound("attachment " + p[5]);
            ArrayNode names = entry.withArray("fileNames");
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).asText().equals(p[6])) {
                    names.remove(i);
                    return s.ok(tokenView(s, entry));
                }
            }
            throw new StubServer.NotFound("attachment " + p[5] + "/" + p[6]);
        }
        throw new StubServer.NotFound(r.method + " " + r.path);
    }

    private static ObjectNode tokenView(StubServer s, ObjectNode entry) {
        ObjectNode token = s.json.createObjectNode();
        token.set("fileNames", entry.path("fileNames").deepCopy());
        token.put("filePath", entry.path("filePath").asText());
        return token;
    }

    // ---------------------------------------------------------------- incidents

    private static final String[] STATUSES = {"Open", "In Progress", "Mitigated", "Resolved", "Rejected"};
    private static final String[][] SEVERITIES = {{"CRITICAL", "500"}, {"HIGH", "400"}, {"MEDIUM", "300"}, {"MINIMAL", "100"}, {"LOW", "200"}};

    private static StubServer.Reply incidents(StubServer s, StubServer.Request r, String[] p) throws Exception {
        if (p.length == 1 && r.method.equals("GET")) {
            Instant after = Routes.parseTimeOrNull(r.q("after"));
            List<String> statuses = new ArrayList<>();
            if (r.q("status") != null) for (String st : r.q("status").split(",")) statuses.add(status(st));
            List<String> severities = new ArrayList<>();
            if (r.q("severity") != null) for (String sv : r.q("severity").split(",")) severities.add(severity(sv)[0]);
            boolean mine = Boolean.parseBoolean(r.q("ownedByMe"));
            List<JsonNode> found = new ArrayList<>();
            for (JsonNode i : s.list("incidents")) {
                if (after != null && !Routes.time(i.path("createdAt")).isAfter(after)) continue;
                if (!statuses.isEmpty() && !statuses.contains(i.path("status").path("name").asText())) continue;
                if (!severities.isEmpty() && !severities.contains(i.path("severity").path("name").asText())) continue;
                if (mine && !i.path("ownerId").asText().equals(r.user.path("personId").asText())) continue;
                found.add(i);
            }
            found.sort(Comparator.comparing((JsonNode i) -> Routes.time(i.path("createdAt"))).reversed());
            List<JsonNode> views = new ArrayList<>();
            for (JsonNode i : found) views.add(incidentView(s, i));
            return s.ok(Routes.page(s, views, 0, StubServer.parseInt(r.q("limit"), views.size())));
        }
        if (p.length == 1 && r.method.equals("POST")) return s.ok(incidentView(s, postIncident(s, r)));
        if (!r.method.equals("GET") || p.length > 3) throw new StubServer.NotFound(r.method + " " + r.path);
        ObjectNode incident = s.find("incidents", p[1]);
        if (p.length == 2) return s.ok(incidentView(s, incident));
        List<JsonNode> items = new ArrayList<>();
        if (p[2].equals("communications")) incident.path("communications").forEach(items::add);
        else if (p[2].equals("resolvers")) incident.path("resolvers").forEach(items::add);
        else throw new StubServer.NotFound(r.path);
        return s.ok(Routes.resultList(s, items));
    }

    /** POST incidents: with an id, changes the fields given; without, creates an incident owned by the caller. */
    private static ObjectNode postIncident(StubServer s, StubServer.Request r) throws Exception {
        JsonNode body = r.jsonBody(s.json);
        String[] severity = body.hasNonNull("severity") ? severity(body.path("severity").asText()) : null;
        String status = body.hasNonNull("status") ? status(body.path("status").asText()) : null;
        if (body.has("summary") && body.path("summary").asText("").isBlank()) throw new Routes.Fail(400, "an incident needs a summary");
        ObjectNode incident;
        if (body.hasNonNull("id")) {
            incident = s.find("incidents", body.path("id").asText());
        } else {
            if (body.path("summary").asText("").isBlank()) throw new Routes.Fail(400, "an incident needs a summary");
            incident = s.list("incidents").addObject();
            incident.put("id", s.newId());
            incident.put("incidentIdentifier", "INC-" + s.newNumber());
            incident.put("ownerId", r.user.path("personId").asText());
            incident.put("reporterId", r.user.path("personId").asText());
            incident.put("createdAt", Routes.now());
            incident.put("impactStartAt", Routes.now());
            incident.putObject("status").put("name", "Open");
            String[] medium = severity("MEDIUM");
            incident.putObject("severity").put("name", medium[0]).put("level", Integer.parseInt(medium[1]));
            incident.putArray("communications");
            incident.putArray("resolvers");
        }
        if (body.has("summary")) incident.put("summary", body.path("summary").asText());
        if (body.has("description")) incident.put("description", body.path("description").asText(null));
        if (severity != null) incident.putObject("severity").put("name", severity[0]).put("level", Integer.parseInt(severity[1]));
        if (status != null) {
            if (!status.equals(incident.path("status").path("name").asText())) {
                incident.putObject("status").put("name", status);
                if (status.equals("Resolved") || status.equals("Rejected")) {
                    incident.put("resolvedAt", Routes.now());
                    incident.put("impactEndAt", Routes.now());
                } else {
                    incident.remove("resolvedAt");
                    incident.remove("impactEndAt");
                }
            }
        }
        return incident;
    }

    /** An incident status as its display name ("IN PROGRESS", "In Progress" and "INPROGRESS" are one). */
    private static String status(String text) {
        String key = text.replaceAll("[\\s_]", "").toUpperCase(Locale.ROOT);
        for (String st : STATUSES) if (st.replace(" ", "").toUpperCase(Locale.ROOT).equals(key)) return st;
        throw new Routes.Fail(400, "not an incident status: " + text);
    }

    /** {name, level} of a severity given by name ("CRITICAL", "High"...) or level. */
    private static String[] severity(String text) {
        String upper = text.toUpperCase(Locale.ROOT);
        for (String[] sv : SEVERITIES) if (upper.contains(sv[0])) return sv;
        int level = StubServer.parseInt(text.trim(), -1);
        for (String[] sv : SEVERITIES) {
            int base = Integer.parseInt(sv[1]);
            if (level >= base && level < base + 100) return new String[]{sv[0], String.valueOf(level)};
        }
        throw new Routes.Fail(400, "not an incident severity: " + text);
    }

    private static ObjectNode incidentView(StubServer s, JsonNode i) {
        ObjectNode v = ((ObjectNode) i).deepCopy();
        v.remove(List.of("ownerId", "reporterId", "communications", "resolvers"));
        v.set("owner", Routes.personRef(s, s.find("people", i.path("ownerId").asText())));
        v.set("reporter", Routes.personRef(s, s.find("people", i.path("reporterId").asText())));
        return v;
    }
}
