/*
 * Robolectric tests for the accounts screen against a fresh stub server per test, driven by
 * synthetic touch events. One test adds a second account through the full login flow and then
 * switches back to the first. The other swipes the only account away to log out. Results are read
 * from the application's shared preferences manager, the system AccountManager and the devices in
 * `server.state`.
 */
package com.quabelor.xmobile.settings;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.alerts.AlertsActivityMvvm;
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 28: the accounts screen: add another account, switch between them, log out by swiping a row. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static XSharedPreferencesManager preferences() {
        // Gives the app's own preferences manager, which holds the current account.
        return ((QuabeLorApplication) RuntimeEnvironment.getApplication()).getSharedPreferencesManager();
    }

    private static List<String> texts(Activity screen) {
        return AppDriver.visibleTexts(screen.getWindow().getDecorView());
    }

    /** The account rows of the accounts screen (the list's footer left out). */
    private static List<View> rows(Activity accounts) {
        ListView list = accounts.findViewById(R.id.list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children holding R.id.list_item are kept, which leaves out the footer.
            if (list.getChildAt(i).findViewById(R.id.list_item) != null) rows.add(list.getChildAt(i).findViewById(R.id.list_item));
        }
        return rows;
    }

    /** The row showing the username. */
    private static View row(Activity accounts, String username) {
        for (View row : rows(accounts)) {
            if (AppDriver.visibleTexts(row).contains(username)) return row;
        }
        // The failure describes the screen to show which rows were present.
        throw new AssertionError("no row of " + username + ": " + AppDriver.describe(accounts));
    }

    private static void touch(View view, long downTime, long time, int action, float x, float y) {
        // Meta state is 0. The event is recycled after dispatch, since `obtain` takes it from a
        // shared pool.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drawn from the right edge of the row to its left edge. */
    private static void swipeLeft(View row) {
        // The finger starts 5 px inside the right edge. With width 400, `from` is 395, the first
        // move reaches 356, the tenth reaches 5, and the up comes at 330 ms.
        float y = row.getHeight() / 2f;
        float from = row.getWidth() - 5f;
        long down = SystemClock.uptimeMillis();
        touch(row, down, down, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= 10; i++) {
            touch(row, down, down + i * 30, MotionEvent.ACTION_MOVE, from - i * (from - 5f) / 10, y);
        }
        touch(row, down, down + 330, MotionEvent.ACTION_UP, 5f, y);
    }

    private static void tap(View view, float x, float y) {
        // A down then an up 50 ms later at the same point, dispatched to the view.
        long down = SystemClock.uptimeMillis();
        touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
        touch(view, down, down + 50, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void addAnotherAccountThenSwitchBackToTheFirst() {
        Activity accounts = AppDriver.drawer(Session.login(server, "ada", "secret1"), R.id.nav_accounts, 5_000);
        assertTrue(AppDriver.describe(accounts), texts(accounts).contains("ada"));

        AppDriver.click(accounts, accounts.getString(R.string.add_account));
        Activity login = AppDriver.follow(accounts, 10_000);
        assertTrue(AppDriver.describe(login), login instanceof LoginActivityMvvm);
        // The stub server's host is typed into the first field before continuing.
        AppDriver.type(login, 0, server.hostForLogin());
        AppDriver.click(login, login.getString(R.string.continue_button));
        login = AppDriver.follow(login, 20_000);
        AppDriver.type(login, 0, "bob");
        AppDriver.type(login, 1, "secret2");
        AppDriver.click(login, login.getString(R.string.log_in_button));
        login = AppDriver.follow(login, 30_000);
        // bob has no device to receive push notifications on: the app says so, and OK goes on to the inbox
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice must be showing before its OK button is pressed.
        assertTrue(AppDriver.describe(login), notice != null && notice.isShowing());
        ((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity inbox = AppDriver.follow(login, 10_000);
        assertTrue(AppDriver.describe(inbox), inbox instanceof AlertsActivityMvvm);
        // The newly added account becomes the current one.
        assertEquals("bob", preferences().getCurrentAccount().getUsername());

        accounts = AppDriver.drawer(inbox, R.id.nav_accounts, 5_000);
        // Both accounts are listed after adding bob.
        assertEquals(AppDriver.describe(accounts), 2, rows(accounts).size());
        View adaRow = row(accounts, "ada");
        View info = adaRow.findViewById(R.id.account_info_layout);
        // The tap aims at the centre of the info area, using its left and top, which are relative
        // to its parent.
        tap(adaRow, info.getLeft() + info.getWidth() / 2f, info.getTop() + info.getHeight() / 2f);
        Activity home = AppDriver.follow(accounts, 20_000);

        // Tapping ada's row makes her the current account again.
        assertEquals("ada", preferences().getCurrentAccount().getUsername());
        assertTrue(AppDriver.describe(home), home instanceof AlertsActivityMvvm);
    }

    @Test
    public void swipingTheLastAccountAwayLogsOutAndReturnsToLogin() {
        Activity accounts = AppDriver.drawer(Session.login(server, "ada", "secret1"), R.id.nav_accounts, 5_000);
        Account ada = preferences().getCurrentAccount();
        String pushDeviceId = preferences().getDevice(ada).getId();
        // The push device is ACTIVE on the server before logout.
        assertEquals("ACTIVE", device(pushDeviceId).path("status").asText());

        View row = row(accounts, "ada");
        swipeLeft(row);
        View logout = row.findViewById(R.id.logout_button);
        // The x value is the middle of the logout button when it sits at the row's right edge;
        // with width 400 and a 100 px button, that is 350.
        tap(row, row.getWidth() - logout.getWidth() / 2f, row.getHeight() / 2f);
        Activity screen = AppDriver.follow(accounts, 10_000);

        // Logout marks the device INACTIVE on the server, clears the current account, removes the
        // system account and returns to login.
        assertEquals("INACTIVE", device(pushDeviceId).path("status").asText());
        assertNull(preferences().getCurrentAccount());
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.quabelor").length);
        assertTrue(AppDriver.describe(screen), screen instanceof LoginActivityMvvm);
    }

    private JsonNode device(String id) {
        // Throws instead of returning null when no device has the id.
        for (JsonNode d : server.state.path("devices")) {
            if (d.path("id").asText().equals(id)) return d;
        }
        throw new AssertionError("no device " + id);
    }
}
