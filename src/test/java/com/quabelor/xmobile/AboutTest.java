/*
 * Robolectric test that logs in against a fresh stub server and opens the about screen from the
 * navigation drawer. It checks the screen's texts against the app's strings and the stub's state,
 * then taps the last list row and expects the licences screen showing the Apache licence text. The
 * server is started before each test and stopped after it.
 */
package com.quabelor.xmobile;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 32: the about screen (app version, host and its version, mobile device id) and the open-source licences. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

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
    public void aboutShowsVersionsAndHostAndOpensTheLicences() {
        Activity about = AppDriver.drawer(Session.login(server, "ada", "secret1"), R.id.nav_about, 5_000);

        assertTrue(AppDriver.describe(about), about instanceof AboutActivity);
        List<String> texts = AppDriver.visibleTexts(about.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(about.getString(R.string.xm_app_version)));
        // The host shown must equal the host the stub gives for logging in, and the version must
        // be the one in the stub's organization record.
        assertTrue(texts.toString(), texts.contains(server.hostForLogin()));
        assertTrue(texts.toString(), texts.contains(server.state.path("organization").path("version").asText()));
        assertTrue(texts.toString(), texts.contains(about.getString(R.string.xm_about_mobile_device_id)));

        // the licences row is the last one; the list is scrolled to it and it is tapped
        ListView list = about.findViewById(android.R.id.list);
        // A ListView keeps views only for visible rows, so the child index is the position minus
        // the first visible one: with 8 rows and row 4 at the top, the last row (7) is child 3.
        int last = list.getAdapter().getCount() - 1;
        list.setSelection(last);
        // Lets the scroll lay out before the child is looked up.
        AppDriver.follow(about, 200);
        TextView name = list.getChildAt(last - list.getFirstVisiblePosition()).findViewById(R.id.listEntry);
        assertEquals(about.getString(R.string.xm_about_open_source_licences), name.getText().toString());
        // Passes the same view, position and id that a real tap would.
        list.performItemClick(list.getChildAt(last - list.getFirstVisiblePosition()), last, list.getItemIdAtPosition(last));
        Activity licences = AppDriver.follow(about, 3_000);

        assertTrue(AppDriver.describe(licences), licences instanceof OpenSourceLicencesActivity);
        String shown = ((TextView) licences.findViewById(R.id.open_source_info_text)).getText().toString();
        assertTrue(shown, shown.contains("Apache License"));
    }
}
