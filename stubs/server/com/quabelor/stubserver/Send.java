/*
 * Part of the stand-in for the alerting REST service (see StubServer and Routes): what the Send screens list — the
 * plans, their forms and scenarios, searched, filtered and sorted as asked — and each user's favourite forms and
 * scenarios (people/{id}/preferences), which the favourites filter of those lists reads.
 */
package com.quabelor.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Send {

    private Send() {
    }

    static StubServer.Reply xm(StubServer s, StubServer.Request r, String[] p) throws Exception {
        if (!r.method.equals("GET")) throw new StubServer.NotFound(r.method + " " + r.path);
        switch (p[0]) {
            case "forms":
                if (p.length == 1) return s.ok(forms(s, r, null));
                break;
            case "plans":
                if (p.length == 1) return s.ok(plans(s, r));
                if (p.length == 3 && p[2].equals("forms")) return s.ok(forms(s, r, s.find("plans", p[1])));
                break;
            case "scenarios":
                if (p.length == 1) return s.ok(scenarios(s, r));
                if (p.length == 2) return s.ok(scenarioDetails(s, r, s.find("scenarios", p[1])));
                break;
            default:
        }
        throw new StubServer.NotFound(r.method + " " + r.path);
    }

    /** The form or scenario ids the caller starred. */
    private static List<String> starred(StubServer s, StubServer.Request r, String kind) {
        List<String> ids = new ArrayList<>();
        s.state.path("preferences").path(r.user.path("personId").asText()).path(kind).forEach(id -> ids.add(id.asText()));
        return ids;
    }

    /** Sorts by name (sortBy NAME, sortOrder ASCENDING or DESCENDING) or in the order the organisation gave. */
    private static void sort(List<JsonNode> items, StubServer.Request r) {
        if ("NAME".equals(r.q("sortBy"))) {
            Comparator<JsonNode> byName = Comparator.comparing(n -> n.path("name").asText().toLowerCase());
            items.sort("DESCENDING".equals(r.q("sortOrder")) ? byName.reversed() : byName);
        } else {
            items.sort(Comparator.comparingInt(n -> n.path("order").asInt()));
        }
    }

    private static boolean flag(StubServer.Request r, String name) {
        return Boolean.parseBoolean(r.q(name));
    }

    /** GET forms and plans/{id}/forms: the forms matching the search and filters, as a page of Form. */
    private static ObjectNode forms(StubServer s, StubServer.Request r, ObjectNode plan) {
        List<String> starred = starred(s, r, "savedForms");
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode f : s.list("forms")) {
            if (plan != null && !plan.path("id").asText().equals(f.path("planId").asText())) continue;
            if (flag(r, "mobileEnabled") && !f.path("mobileEnabled").asBoolean()) continue;
            if (flag(r, "permittedActions.use") && !f.path("permittedActions").path("use").asBoolean()) continue;
            if (flag(r, "user.starred") && !starred.contains(f.path("id").asText())) continue;
            if (r.q("triggerType") != null && !r.q("triggerType").equals(f.path("triggerType").asText())) continue;
            if (r.q("integration.initiatesIncident") != null
                    && flag(r, "integration.initiatesIncident") != f.path("initiatesIncident").asBoolean()) continue;
            if (!Routes.matches(f, r.q("search"), r.q("operand"), "name", "description")) continue;
            found.add(f);
        }
        sort(found, r);
        boolean withScenarios = String.valueOf(r.q("embed")).contains("scenarios");
        List<JsonNode> views = new ArrayList<>();
        for (JsonNode f : found) views.add(formView(s, f, withScenarios));
        return s.page(views, r);
    }

    static ObjectNode formView(StubServer s, JsonNode f, boolean withScenarios) {
        ObjectNode plan = s.find("plans", f.path("planId").asText());
        ObjectNode v = s.json.createObjectNode();
        v.put("id", f.path("id").asText());
        v.put("name", f.path("name").asText());
        v.put("description", f.path("description").asText());
        v.put("formId", f.path("id").asText());
        v.put("triggerType", f.path("triggerType").asText());
        v.put("mobileEnabled", f.path("mobileEnabled").asBoolean());
        v.set("permittedActions", f.path("permittedActions"));
        v.putObject("plan").put("id", plan.path("id").asText()).put("name", plan.path("name").asText())
                .put("planType", plan.path("planType").asText());
        if (withScenarios) {
            List<JsonNode> scenarios = new ArrayList<>();
            for (JsonNode sc : s.list("scenarios")) {
                if (sc.path("formId").asText().equals(f.path("id").asText())) scenarios.add(scenarioView(s, sc));
            }
            v.set("scenarios", Routes.resultList(s, scenarios));
        }
        return v;
    }

    /** GET plans: the plans matching the search, with their mobile forms when embed=forms. */
    private static ObjectNode plans(StubServer s, StubServer.Request r) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode plan : s.list("plans")) {
            if (Routes.matches(plan, r.q("search"), "AND", "name", "description")) found.add(plan);
        }
        if ("NAME".equals(r.q("sortBy"))) sort(found, r);
        List<JsonNode> views = new ArrayList<>();
        for (JsonNode plan : found) {
            ObjectNode v = s.json.createObjectNode();
            v.put("id", plan.path("id").asText());
            v.put("name", plan.path("name").asText());
            v.put("description", plan.path("description").asText());
            v.put("enabled", plan.path("enabled").asBoolean());
            if (String.valueOf(r.q("embed")).contains("forms")) {
                List<JsonNode> forms = new ArrayList<>();
                for (JsonNode f : s.list("forms")) {
                    if (f.path("planId").asText().equals(plan.path("id").asText()) && f.path("mobileEnabled").asBoolean()) {
                        forms.add(formView(s, f, false));
                    }
                }
                v.set("forms", Routes.resultList(s, forms));
            }
            views.add(v);
        }
        return s.page(views, r);
    }

    /** GET scenarios: the scenarios (of mobile forms, of one form) matching the search and filters. */
    private static ObjectNode scenarios(StubServer s, StubServer.Request r) {
        List<String> starred = starred(s, r, "savedScenarios");
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode sc : s.list("scenarios")) {
            ObjectNode form = s.find("forms", sc.path("formId").asText());
            if (r.q("form") != null && !r.q("form").equals(form.path("id").asText())) continue;
            if (flag(r, "mobileEnabled") && !form.path("mobileEnabled").asBoolean()) continue;
            if (flag(r, "permittedActions.use") && !sc.path("permittedActions").path("use").asBoolean()) continue;
            if (flag(r, "user.starred") && !starred.contains(sc.path("id").asText())) continue;
            if (!Routes.matches(sc, r.q("search"), r.q("operand"), "name", "description")) continue;
            found.add(sc);
        }
        if ("NAME".equals(r.q("sortBy"))) sort(found, r);
        List<JsonNode> views = new ArrayList<>();
        for (JsonNode sc : found) views.add(scenarioView(s, sc));
        return s.page(views, r);
    }

    private static ObjectNode scenarioView(StubServer s, JsonNode sc) {
        ObjectNode form = s.find("forms", sc.path("formId").asText());
        ObjectNode plan = s.find("plans", form.path("planId").asText());
        ObjectNode v = s.json.createObjectNode();
        v.put("id", sc.path("id").asText());
        v.put("name", sc.path("name").asText());
        v.put("description", sc.path("description").asText());
        v.set("permittedActions", sc.path("permittedActions"));
        v.putObject("form").put("id", form.path("id").asText()).put("name", form.path("name").asText());
        v.putObject("plan").put("id", plan.path("id").asText()).put("name", plan.path("name").asText());
        return v;
    }

    /** GET scenarios/{id}: the scenario with its recipients and, when embedded, its property values. */
    private static ObjectNode scenarioDetails(StubServer s, StubServer.Request r, ObjectNode sc) {
        ObjectNode v = scenarioView(s, sc);
        v.remove("permittedActions");
        v.put("priority", sc.path("priority").asText("MEDIUM"));
        List<JsonNode> recipients = new ArrayList<>();
        for (JsonNode name : sc.path("recipients")) {
            ObjectNode person = Routes.findOrNull(s, "people", name.asText());
            ObjectNode group = person == null ? s.find("groups", name.asText()) : null;
            ObjectNode rec = s.json.createObjectNode();
            rec.put("id", (person != null ? person : group).path("id").asText());
            rec.put("targetName", (person != null ? person : group).path("targetName").asText());
            rec.put("recipientType", person != null ? "USER" : "GROUP");
            if (person != null) rec.put("firstName", person.path("firstName").asText()).put("lastName", person.path("lastName").asText());
            recipients.add(rec);
        }
        v.set("recipients", Routes.resultList(s, recipients));
        if (String.valueOf(r.q("embed")).contains("properties")) v.set("properties", sc.path("properties"));
        return v;
    }

    /**
     * The caller's favourites: GET people/{id}/preferences, POST (replace all), PUT .../savedForms|savedScenarios
     * {id} (add) and DELETE .../savedForms|savedScenarios/{id} (remove). Only the person themself may use them.
     */
    static StubServer.Reply preferences(StubServer s, StubServer.Request r, String[] p) throws Exception {
        ObjectNode person = s.find("people", p[1]);
        String personId = person.path("id").asText();
        if (!personId.equals(r.user.path("personId").asText())) throw new Routes.Fail(403, "only your own preferences");
        JsonNode all = s.state.get("preferences");
        if (all == null || !all.isObject()) all = s.state.putObject("preferences");
        ObjectNode prefs = (ObjectNode) all.get(personId);
        if (prefs == null) {
            prefs = ((ObjectNode) all).putObject(personId);
            prefs.putArray("savedForms");
            prefs.putArray("savedScenarios");
        }
        String m = r.method;
        if (p.length == 3 && m.equals("POST")) {
            JsonNode body = r.jsonBody(s.json);
            for (String kind : new String[]{"savedForms", "savedScenarios"}) {
                ArrayNode ids = prefs.putArray(kind);
                for (JsonNode ref : body.path(kind)) {
                    String id = ref.path("id").asText();
                    if (Routes.findOrNull(s, kind.equals("savedForms") ? "forms" : "scenarios", id) != null && !Routes.contains(ids, id)) ids.add(id);
                }
            }
        } else if (p.length == 4 && m.equals("PUT") && (p[3].equals("savedForms") || p[3].equals("savedScenarios"))) {
            String id = r.jsonBody(s.json).path("id").asText();
            s.find(p[3].equals("savedForms") ? "forms" : "scenarios", id);
            if (!Routes.contains(prefs.withArray(p[3]), id)) prefs.withArray(p[3]).add(id);
        } else if (p.length == 5 && m.equals("DELETE") && (p[3].equals("savedForms") || p[3].equals("savedScenarios"))) {
            ArrayNode ids = prefs.withArray(p[3]);
            int before = ids.size();
            for (int i = ids.size() - 1; i >= 0; i--) if (ids.get(i).asText().equals(p[4])) ids.remove(i);
            if (ids.size() == before) throw new StubServer.NotFound(p[3] + "/" + p[4]);
        } else if (!(p.length == 3 && m.equals("GET"))) {
            throw new StubServer.NotFound(m + " " + r.path);
        }
        ObjectNode view = s.json.createObjectNode();
        for (String kind : new String[]{"savedForms", "savedScenarios"}) {
            ArrayNode refs = view.putArray(kind);
            for (JsonNode id : prefs.path(kind)) {
                ObjectNode item = Routes.findOrNull(s, kind.equals("savedForms") ? "forms" : "scenarios", id.asText());
                if (item != null) refs.addObject().put("id", item.path("id").asText()).put("name", item.path("name").asText());
            }
        }
        return s.ok(view);
    }
}
