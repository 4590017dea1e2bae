package com.quabelor.xmobile.events;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quabelor.stubserver.StubServer;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
import com.quabelor.xmobile.start.AppDriver;
import com.quabelor.xmobile.testing.Session;

import java.util.ArrayList;
import java.util.List;

/** What the events tests share: the way in (login, drawer "Events") and the taps a user makes on these screens. */
final class EventScreens {

    private EventScreens() {
    }

    /** Logs in (waiting out a slow login completion) and opens the drawer's "Events": the event list. */
    static Activity openEvents(StubServer server, String user, String password) {
        Activity screen = Session.login(server, user, password);
        long end = System.currentTimeMillis() + 30_000;
        while (screen instanceof LoginActivityMvvm && System.currentTimeMillis() < end) screen = AppDriver.follow(screen, 10_000);
        screen = AppDriver.drawer(screen, R.id.nav_events, 8_000);
        waitFor(screen, R.string.my_events, 10_000);
        return screen;
    }

    /** Lets the app work until a visible view shows the text. */
    static void waitFor(Activity screen, int textId, long timeoutMillis) {
        waitFor(screen, screen.getString(textId), timeoutMillis);
    }

    static void waitFor(Activity screen, String text, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!shows(screen, text)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("\"" + text + "\" never showed: " + AppDriver.describe(screen));
            settle(100);
        }
        settle(100);
    }

    static boolean shows(Activity screen, String text) {
        return AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(text);
    }

    /** Runs the main looper for a while, letting background work reach it. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            AppDriver.sleep(25);
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the row (the nearest clickable view around the visible text), as a user's tap on a list item does. */
    static void tap(Activity screen, String text) {
        List<View> found = new ArrayList<>();
        find(screen.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) throw new AssertionError("nothing shows \"" + text + "\": " + AppDriver.describe(screen));
        View v = found.get(0);
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) throw new AssertionError("\"" + text + "\" is not in anything clickable");
        v.performClick();
        settle(200);
    }

    /** Taps the visible view with the id. */
    static void tapId(Activity screen, int id) {
        List<View> found = new ArrayList<>();
        findId(screen.getWindow().getDecorView(), id, found);
        if (found.isEmpty()) throw new AssertionError("no view " + screen.getResources().getResourceEntryName(id) + ": " + AppDriver.describe(screen));
        found.get(0).performClick();
        settle(200);
    }

    /** The text the visible view with the id shows. */
    static String text(Activity screen, int id) {
        View v = view(screen, id);
        if (!(v instanceof TextView)) throw new AssertionError("no text " + screen.getResources().getResourceEntryName(id) + ": " + AppDriver.describe(screen));
        return ((TextView) v).getText().toString();
    }

    /** Lets the app work until the visible view with the id shows the text. */
    static void waitForText(Activity screen, int id, String text, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!(view(screen, id) instanceof TextView) || !((TextView) view(screen, id)).getText().toString().equals(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(screen.getResources().getResourceEntryName(id) + " never showed \"" + text + "\": " + AppDriver.describe(screen));
            }
            settle(100);
        }
    }

    static View view(Activity screen, int id) {
        List<View> found = new ArrayList<>();
        findId(screen.getWindow().getDecorView(), id, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The fragment of the class that is visible, or null. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T visible(Activity screen, Class<T> type) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return (T) f;
        }
        return null;
    }

    private static void find(View view, String text, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), text, out);
        }
    }

    private static void findId(View view, int id, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findId(((ViewGroup) view).getChildAt(i), id, out);
        }
    }
}
