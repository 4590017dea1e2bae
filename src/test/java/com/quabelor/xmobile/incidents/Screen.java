package com.quabelor.xmobile.incidents;

import android.app.Activity;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quabelor.xmobile.start.AppDriver;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Waits on the screen of a running app, as a user watches it, and plays the gestures the incident tests need. */
final class Screen {

    private Screen() {
    }

    /** Lets the app work (main looper and background threads) until the condition holds. */
    static void waitFor(Activity activity, String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("gave up waiting for " + what + ":\n" + AppDriver.describe(activity));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AppDriver.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app work for a while. */
    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AppDriver.sleep(20);
        }
    }

    /** Whether a fragment of the type is resumed in the manager or in a fragment's child manager. */
    static boolean showing(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isResumed()) return true;
            if (f.isAdded() && showing(f.getChildFragmentManager(), type)) return true;
        }
        return false;
    }

    /** Whether some visible text on the screen contains the text. */
    static boolean shows(Activity activity, String text) {
        for (String shown : AppDriver.visibleTexts(activity.getWindow().getDecorView())) {
            if (shown.contains(text)) return true;
        }
        return false;
    }

    static void waitForText(Activity activity, String text, long timeoutMillis) {
        waitFor(activity, "\"" + text + "\"", () -> shows(activity, text), timeoutMillis);
    }

    /** The system back button. */
    static void back(Activity activity) {
        ((ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
