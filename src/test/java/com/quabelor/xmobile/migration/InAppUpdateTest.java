/*
 * Checks the in-app update flow against Play Core's FakeAppUpdateManager, which is swapped into
 * the application before each test and set to report version 2 as available. A new UpdateHelper
 * built on the fake replaces the application's own, and also takes its place on the event bus.
 * With the feature toggle switched on in the server state before login, the test waits for the
 * confirmation dialog and then walks the fake through accepting, starting and completing the
 * download. The downloaded snackbar's action must then show the install splash; with the toggle
 * left alone, no confirmation dialog appears.
 */
package com.quabelor.xmobile.migration;

import android.app.Activity;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.alerts.AlertsActivityMvvm;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 37: the in-app update through Play Core, offered only while the organisation's toggle is on. */
@RunWith(RobolectricTestRunner.class)
public class InAppUpdateTest {

    private StubServer server;
    private FakeAppUpdateManager store;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Play Core's own fake plays the store: version 2 of the app is published
        QuabeLorApplication app = (QuabeLorApplication) RuntimeEnvironment.getApplication();
        store = new FakeAppUpdateManager(app);
        store.setUpdateAvailable(2);
        // The old helper is unregistered before it is replaced, and the new one is registered only
        // after setUpdateHelper, so the bus and the application hold the same instance.
        app.getEventBus().unregister(app.getUpdateHelper());
        app.setUpdateHelper(new UpdateHelper(store, app.getFeatureToggleUtil(), app));
        app.getEventBus().register(app.getUpdateHelper());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anUpdateIsOfferedAndTheSnackbarInstallsItOnceDownloaded() {
        // Switched on in the server state before the session begins.
        toggle("ANDROID_IN_APP_UPDATES_V3", "true");
        Activity inbox = Session.login(server, "ada", "secret1");
        assertTrue(AppDriver.describe(inbox), inbox instanceof AlertsActivityMvvm);
        waitFor(store::isConfirmationDialogVisible);

        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        waitFor(() -> AppDriver.visibleTexts(inbox.getWindow().getDecorView()).contains(inbox.getString(R.string.update_downloaded)));
        AppDriver.click(inbox, inbox.getString(R.string.update_downloaded_accept));
        // Idles the main looper so the work queued by the click runs before the fake is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(store.isInstallSplashScreenVisible());
    }

    @Test
    public void noUpdateIsOfferedWhileTheToggleIsOff() {
        Activity inbox = Session.login(server, "ada", "secret1");
        assertTrue(AppDriver.describe(inbox), inbox instanceof AlertsActivityMvvm);
        // Gives the app a second in which it could offer an update before asserting that it did
        // not.
        AppDriver.follow(inbox, 1_000);
        assertFalse(store.isConfirmationDialogVisible());
    }

    /** Test code changes the organisation's feature toggle on the server. */
    private void toggle(String name, String value) {
        // Every entry with a matching name is changed; an unknown name leaves the state as it was.
        for (JsonNode t : server.state.path("featureToggles")) {
            if (t.path("name").asText().equals(name)) ((ObjectNode) t).put("value", value);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Up to 100 rounds of idling the main looper and sleeping 50 ms, about five seconds plus
        // idle time, stopping early once the condition holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppDriver.sleep(50);
        }
        // Checks once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
