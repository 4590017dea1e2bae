package com.quabelor.xmobile.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertsProbeTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static void clickRow(ListView l, String text) {
        for (int i = 0; i < l.getChildCount(); i++) {
            if (AppDriver.visibleTexts(l.getChildAt(i)).contains(text)) {
                int pos = l.getFirstVisiblePosition() + i;
                l.performItemClick(l.getChildAt(i), pos, l.getAdapter().getItemId(pos));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void probeAda() {
        Activity screen = Session.login(server, "ada", "secret1");
        server.requests.clear();
        clickRow(list(screen.getWindow().getDecorView()), "Database down");
        screen = AppDriver.follow(screen, 3000);
        System.out.println("PROBE details " + AppDriver.describe(screen));
        AppDriver.click(screen, "Acknowledge");
        AppDriver.follow(screen, 1000);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("PROBE dialog " + d + " " + (d == null ? "" : AppDriver.visibleTexts(d.getWindow().getDecorView())));
        ListView dl = list(d.getWindow().getDecorView());
        clickRow(dl, "Respond now");
        screen = AppDriver.follow(screen, 3000);
        System.out.println("PROBE after " + AppDriver.describe(screen));
        System.out.println("PROBE requests " + server.requests);
    }

    @Test
    public void probeDrawer() {
        Activity screen = Session.login(server, "ada", "secret1");
        screen = AppDriver.drawer(screen, R.id.nav_events, 3000);
        System.out.println("PROBE events " + AppDriver.describe(screen));
        screen = AppDriver.drawer(screen, R.id.nav_alerts, 3000);
        System.out.println("PROBE alerts " + AppDriver.describe(screen));
    }

    @Test
    public void probeGrace() {
        Activity screen = Session.login(server, "grace", "secret3");
        server.requests.clear();
        clickRow(list(screen.getWindow().getDecorView()), "Personal Android");
        screen = AppDriver.follow(screen, 5000);
        System.out.println("PROBE2 " + AppDriver.describe(screen));
        System.out.println("PROBE requests " + server.requests);
    }

    static void menu(Activity a, int id) {
        androidx.appcompat.widget.Toolbar tb = a.findViewById(R.id.xToolbar);
        System.out.println("PROBE menu " + tb.getMenu().size() + " performed=" + tb.getMenu().performIdentifierAction(id, 0));
    }

    static Activity respond(Activity screen, String alert, String option, String how) {
        clickRow(list(screen.getWindow().getDecorView()), alert);
        screen = AppDriver.follow(screen, 3000);
        AppDriver.click(screen, option);
        AppDriver.follow(screen, 500);
        Dialog d = ShadowDialog.getLatestDialog();
        clickRow(list(d.getWindow().getDecorView()), how);
        return AppDriver.follow(screen, 3000);
    }

    @Test
    public void probeComment() {
        Activity screen = Session.login(server, "ada", "secret1");
        server.requests.clear();
        screen = respond(screen, "Database down", "Escalate", "Respond with comment");
        System.out.println("PROBE comment " + AppDriver.describe(screen));
        AppDriver.type(screen, 0, "on my way");
        menu(screen, 1);
        screen = AppDriver.follow(screen, 3000);
        System.out.println("PROBE after comment " + AppDriver.describe(screen));
        System.out.println("PROBE responses " + server.state.path("responses"));
    }

    @Test
    public void probeJoin() {
        for (com.fasterxml.jackson.databind.JsonNode t : server.state.path("featureToggles"))
            if (t.path("name").asText().equals("PRODUCT_TIER")) ((com.fasterxml.jackson.databind.node.ObjectNode) t).put("value", "enterprise");
        Activity screen = Session.login(server, "ada", "secret1");
        server.requests.clear();
        screen = respond(screen, "Payments bridge", "Join bridge", "Respond now");
        System.out.println("PROBE join " + AppDriver.describe(screen));
        System.out.println("PROBE requests " + server.requests);
        AppDriver.type(screen, 0, "7700900123");
        AppDriver.follow(screen, 500);
        AppDriver.click(screen, "Join");
        screen = AppDriver.follow(screen, 8000);
        System.out.println("PROBE after join " + AppDriver.describe(screen));
        System.out.println("PROBE requests " + server.requests);
        System.out.println("PROBE responses " + server.state.path("responses"));
    }

    @Test
    public void probeDeepLink() {
        Activity screen = Session.login(server, "ada", "secret1");
        server.requests.clear();
        com.quabelor.xmobile.sharedpreferences.model.Account acc = ((com.quabelor.xmobile.QuabeLorApplication) screen.getApplication()).getSharedPreferencesManager().getCurrentAccount();
        String alertId = null;
        for (com.fasterxml.jackson.databind.JsonNode a : server.state.path("alerts")) System.out.println("PROBE alert " + a);
        android.os.Bundle b = new android.os.Bundle();
        b.putString("notification_id", server.state.path("alerts").path(0).path("id").asText());
        b.putString("collapse_key", "9001");
        b.putString("notification_type", "alert");
        b.putString("accountId", acc.getId());
        b.putString("title", "Database down");
        b.putString("user_responses", "[\"Acknowledge\",\"Escalate\",\"Decline\"]");
        com.quabelor.xmobile.model.gcm.GcmMessage msg = com.quabelor.xmobile.model.gcm.GcmMessage.Companion.parseBundle(screen, b);
        android.content.Intent intent = com.quabelor.xmobile.network.gcm.FcmIntentActionFactory.Companion.createIntent(msg, new com.quabelor.xmobile.common.response.ResponseOption("Acknowledge", "Acknowledge"));
        android.content.pm.ResolveInfo ri = screen.getPackageManager().resolveActivity(intent, 0);
        System.out.println("PROBE resolve " + ri);
        intent.setClassName(screen, ri.activityInfo.name);
        screen = AppDriver.follow(AppDriver.start(intent), 3000);
        System.out.println("PROBE deeplink " + AppDriver.describe(screen));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("PROBE dialog " + (d == null ? "" : d.isShowing() + " " + AppDriver.visibleTexts(d.getWindow().getDecorView())));
        System.out.println("PROBE requests " + server.requests);
    }
}
