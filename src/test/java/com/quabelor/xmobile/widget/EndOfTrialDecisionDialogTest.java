/*
 * Checks that switching the stub server's PRODUCT_TIER feature toggle to "free" makes the app show
 * EndOfTrialDecisionDialog on its next toggle refresh, and that a refresh with no change of tier
 * shows nothing. The test edits the server's JSON state directly and makes the app's cached
 * toggles stale by moving their expiry one second into the past. It then triggers the refresh by
 * navigating through the drawer, and waitForDialog polls Robolectric's latest dialog. It also
 * checks the body text, the body's single pricing link, and that the continue button dismisses the
 * dialog.
 */
package com.quabelor.xmobile.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The free-tier rule: when the organisation's product tier changes to "free", the next screen says so. */
@RunWith(RobolectricTestRunner.class)
public class EndOfTrialDecisionDialogTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void setProductTier(String value) {
        // Sets the value of every toggle named PRODUCT_TIER in place. The state is a Jackson tree,
        // so a node is cast to ObjectNode to write it.
        for (JsonNode toggle : server.state.path("featureToggles")) {
            if (toggle.path("name").asText().equals("PRODUCT_TIER")) ((ObjectNode) toggle).put("value", value);
        }
    }

    /** The toggles the app holds are older than their 180 s lifetime, as they are some minutes later. */
    private static void letTogglesGoStale() {
        QuabeLorApplication app = (QuabeLorApplication) RuntimeEnvironment.getApplication();
        // An expiry one second in the past means the cached toggles count as stale at the next
        // check.
        app.getPreferencesManager().getCurrentAccount().setFeatureTogglesExpiry(new Date(System.currentTimeMillis() - 1000));
    }

    private static EndOfTrialDecisionDialog waitForDialog(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper clock by 50 ms so that delayed posts run too. The
            // method returns null if no showing dialog appears before the deadline.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof EndOfTrialDecisionDialog && latest.isShowing()) return (EndOfTrialDecisionDialog) latest;
            AppDriver.sleep(20);
        }
        return null;
    }

    @Test
    public void movingToTheFreeTierShowsTheEndOfTrialDialogOnTheNextRefresh() {
        setProductTier("paid");
        Activity screen = Session.login(server, "ada", "secret1");

        // a refresh that brings no change of tier shows nothing
        letTogglesGoStale();
        screen = AppDriver.drawer(screen, R.id.nav_incidents, 3_000);
        // By now there must be at least three feature-toggle GET requests, showing the stale
        // toggles were fetched again.
        assertTrue(server.requests.toString(), server.requests.stream().filter(r -> r.startsWith("GET /api/mobile/v1/feature-toggles")).count() >= 3);
        // No dialog may appear within 2 s.
        assertFalse(waitForDialog(2_000) != null);

        setProductTier("free");
        letTogglesGoStale();
        screen = AppDriver.drawer(screen, R.id.nav_alerts, 3_000);
        EndOfTrialDecisionDialog dialog = waitForDialog(10_000);
        assertTrue("no end-of-trial dialog on " + AppDriver.describe(screen), dialog != null);
        String body = ((TextView) dialog.findViewById(R.id.body)).getText().toString();
        // The expected text is the formatted string with the pricing URL, parsed from HTML and
        // then turned back into plain text.
        String expected = android.text.Html.fromHtml(screen.getString(R.string.currently_using_quabelor_free_moved_to_free,
                screen.getString(R.string.pricing_url))).toString();
        assertTrue(body, body.equals(expected));
        // the body carries the pricing page as a link the user can tap
        TextView bodyView = dialog.findViewById(R.id.body);
        android.text.style.URLSpan[] links = ((android.text.Spanned) bodyView.getText()).getSpans(0, body.length(), android.text.style.URLSpan.class);
        // Exactly one link, and it points to the pricing URL.
        assertTrue(body, links.length == 1 && links[0].getURL().equals(screen.getString(R.string.pricing_url)));
        assertTrue(bodyView.getMovementMethod() instanceof android.text.method.LinkMovementMethod);

        dialog.findViewById(R.id.continueButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
