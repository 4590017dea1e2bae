package com.quabelor.xmobile.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.quabelor.xmobile.launch.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the app under Robolectric: starts it from its launcher activity, starts each activity the
 * app asks for (Robolectric records the intents instead of starting them), lets the main looper and the app's
 * background work run, and reads back what the screen shows.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the app from LaunchActivity and follows it until the screen settles. */
    public static Activity launch(long timeoutMillis) {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class), timeoutMillis);
    }

    /** Starts the app's process as the system does for the intent (from the launcher, or from Settings), then the activity. */
    public static Activity launch(Intent intent, long timeoutMillis) {
        TestKeyStoreProvider.install();
        dropEarlierSubscribers();
        dropEarlierSnackbar();
        startProviders();
        stack.clear();
        return follow(start(intent), timeoutMillis);
    }

    /**
     * A new process starts with an empty default EventBus. Under Robolectric the bus (a static) still holds the
     * subscribers of the apps of earlier tests in this JVM, which would answer this app's events; they are dropped,
     * keeping what this app's Application registered.
     */
    private static void dropEarlierSubscribers() {
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        com.quabelor.xmobile.QuabeLorApplication app = (com.quabelor.xmobile.QuabeLorApplication) RuntimeEnvironment.getApplication();
        java.util.Map<Object, ?> subscribers = org.robolectric.util.ReflectionHelpers.getField(bus, "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            if (subscriber != app.getNavigationController() && subscriber != app.getUpdateHelper()) bus.unregister(subscriber);
        }
    }

    /**
     * A new process starts with no snackbar showing. Under Robolectric Material's SnackbarManager (a static) may still
     * hold one that an earlier test's app left on its screen; a new snackbar would then wait for it to go, held only
     * weakly by the manager meanwhile, and a garbage collection in that wait loses it. The manager's records are dropped.
     */
    private static void dropEarlierSnackbar() {
        try {
            Object manager = org.robolectric.util.ReflectionHelpers.callStaticMethod(
                    Class.forName("com.google.android.material.snackbar.SnackbarManager"), "getInstance");
            org.robolectric.util.ReflectionHelpers.setField(manager, "currentSnackbar", null);
            org.robolectric.util.ReflectionHelpers.setField(manager, "nextSnackbar", null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the content providers the manifest declares, as the system does when the app's process starts. */
    @SuppressWarnings("unchecked")
    public static void startProviders() {
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            android.content.pm.PackageInfo info = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (android.content.pm.ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(
                        (Class<android.content.ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and lets background threads work) until no new activity is started for a while. */
    public static Activity follow(Activity current, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // the main looper's clock moves on with real time, so that delays posted to it and
            // work on background threads keep in step
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                quietSince = System.currentTimeMillis();
                continue;
            }
            if (!stack.isEmpty() && top().isFinishing()) {
                current = close(top());
                quietSince = System.currentTimeMillis();
                continue;
            }
            if (System.currentTimeMillis() - quietSince > 5000) break;
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /**
     * Starts the activity the intent names, as the system would: the screen it covers is paused, then stopped (or
     * destroyed when it has finished); NEW_TASK with CLEAR_TASK finishes and destroys the task's earlier screens.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        Activity covered = stack.isEmpty() ? null : top();
        if (covered != null) moveTo(covered, Lifecycle.State.STARTED);
        Activity started;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            started = Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        for (Activity below : new ArrayList<>(stack)) {
            if ((intent.getFlags() & clearTask) == clearTask) below.finish();
            if (below.isFinishing()) {
                moveTo(below, Lifecycle.State.DESTROYED);
                stack.remove(below);
            } else if (below == covered) {
                moveTo(below, Lifecycle.State.CREATED);
            }
        }
        stack.add(started);
        if (covered != null) startedFrom.put(started, covered);
        return started;
    }

    /**
     * What the system does when the phone is turned: the screen is destroyed and created again from its intent and
     * saved state. Returns the new screen.
     */
    public static Activity rotate(Activity activity) {
        org.robolectric.android.controller.ActivityController<?> controller =
                org.robolectric.util.ReflectionHelpers.getField(shadowOf(activity), "controller");
        Activity recreated = controller.recreate().get();
        stack.set(stack.indexOf(activity), recreated);
        if (startedFrom.containsKey(activity)) startedFrom.put(recreated, startedFrom.get(activity));
        shadowOf(Looper.getMainLooper()).idle();
        return recreated;
    }

    /** The screens started so far, bottom first, as the system keeps its back stack. */
    private static final List<Activity> stack = new ArrayList<>();

    private static Activity top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity that was on the screen when each activity was started (the one that asked for it). */
    private static final java.util.Map<Activity, Activity> startedFrom = new java.util.WeakHashMap<>();

    /**
     * What the system does when an activity that was started for a result has finished: the activity that started
     * it, paused meanwhile, receives the result (onActivityResult) and resumes. Returns that activity.
     */
    public static Activity returnResult(Activity finished) {
        Activity caller = startedFrom.get(finished);
        if (caller == null) throw new IllegalStateException("not started by the driver: " + finished);
        if (stack.contains(finished)) close(finished);
        return caller;
    }

    /**
     * What the system does when the top screen has finished: it is destroyed, and the one below it receives its
     * result (when it was started for one), restarts and resumes. Returns the screen now on top.
     */
    private static Activity close(Activity finished) {
        moveTo(finished, Lifecycle.State.DESTROYED);
        stack.remove(finished);
        if (stack.isEmpty()) return finished;
        Activity below = top();
        java.util.Map<Intent.FilterComparison, ?> forResult = org.robolectric.util.ReflectionHelpers.getField(
                shadowOf(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "intentRequestCodeMap");
        if (startedFrom.get(finished) == below && forResult.containsKey(new Intent.FilterComparison(finished.getIntent()))) {
            shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        moveTo(below, Lifecycle.State.RESUMED);
        shadowOf(Looper.getMainLooper()).idle();
        return below;
    }

    /** Where each screen the driver started stands in its lifecycle (after setup(), resumed). */
    private static final java.util.Map<Activity, Lifecycle.State> states = new java.util.WeakHashMap<>();

    /** Moves the activity through its lifecycle to the state, one step at a time, as the system does. */
    private static void moveTo(Activity activity, Lifecycle.State state) {
        org.robolectric.android.controller.ActivityController<?> controller =
                org.robolectric.util.ReflectionHelpers.getField(shadowOf(activity), "controller");
        Lifecycle.State now = states.getOrDefault(activity, Lifecycle.State.RESUMED);
        if (now == Lifecycle.State.DESTROYED) return;
        states.put(activity, state);
        if (now.isAtLeast(Lifecycle.State.RESUMED) && !state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
        if (now.isAtLeast(Lifecycle.State.STARTED) && !state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
        if (state == Lifecycle.State.DESTROYED) controller.destroy();
        if (!now.isAtLeast(Lifecycle.State.STARTED) && state.isAtLeast(Lifecycle.State.STARTED)) controller.restart();
        if (!now.isAtLeast(Lifecycle.State.RESUMED) && state == Lifecycle.State.RESUMED) controller.resume();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The activity, its fragments and the texts that are visible on the screen. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("activity: ").append(activity.getClass().getName()).append('\n');
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) out.append("fragment: ").append(f.getClass().getName()).append('\n');
            }
        }
        for (String text : visibleTexts(activity.getWindow().getDecorView())) out.append("text: ").append(text).append('\n');
        return out.toString();
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Types the text into the n-th visible text field of the screen, as a user would. */
    public static void type(Activity activity, int n, String text) {
        List<View> fields = new ArrayList<>();
        find(activity.getWindow().getDecorView(), v -> v instanceof android.widget.EditText, fields);
        ((TextView) fields.get(n)).setText(text);
    }

    /** Clicks the visible view that shows the text (ignoring case). */
    public static void click(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && v.isClickable() && ((TextView) v).getText().toString().equalsIgnoreCase(text), found);
        if (found.isEmpty()) throw new AssertionError("nothing shows \"" + text + "\": " + describe(activity));
        requireEnabled(found.get(0));
        found.get(0).performClick();
    }

    /**
     * Taps the row (list entry, tab) that shows the text (ignoring case) where it is on the screen: the nearest
     * clickable view holding it. Pages a pager keeps beside the shown one are off the screen and not tapped.
     * Returns once the tap is handled (follow() to see where it leads).
     */
    public static void tap(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        // nothing draws here, and drawing is what carries a pager's scroll on: let scrolls end where they go
        findAny(activity.getWindow().getDecorView(), v -> {
            v.computeScroll();
            return false;
        }, found);
        find(activity.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equalsIgnoreCase(text) && v.getGlobalVisibleRect(new android.graphics.Rect()), found);
        for (View v : found) {
            for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.getParent() instanceof android.widget.AdapterView) {
                    // a row of a list view: the list hears the tap as an item click
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) at.getParent();
                    int position = list.getPositionForView(at);
                    requireEnabled(at);
                    if (list.getAdapter() instanceof android.widget.ListAdapter
                            && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(position)) throw new AssertionError("row \"" + text + "\" is disabled");
                    list.performItemClick(at, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (at.isClickable()) {
                    requireEnabled(at);
                    at.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("nothing on the screen shows \"" + text + "\": " + describe(activity));
    }

    /** A finger's tap on the view (down and up at its centre), for views that listen to touches rather than clicks. */
    public static void press(View view) {
        requireEnabled(view);
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the action bar's item (or its action view), as the user does; fails when the item is hidden or disabled.
     */
    public static void menu(Activity activity, int itemId) {
        List<View> bars = new ArrayList<>();
        find(activity.getWindow().getDecorView(), v -> v instanceof androidx.appcompat.widget.Toolbar, bars);
        for (View bar : bars) {
            android.view.MenuItem item = ((androidx.appcompat.widget.Toolbar) bar).getMenu().findItem(itemId);
            if (item == null) continue;
            if (!item.isVisible() || !item.isEnabled()) throw new AssertionError("menu item " + item.getTitle() + " hidden or disabled");
            if (item.getActionView() != null) {
                requireEnabled(item.getActionView());
                item.getActionView().performClick();
            } else {
                ((androidx.appcompat.widget.Toolbar) bar).getMenu().performIdentifierAction(itemId, 0);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        throw new AssertionError("no menu item " + itemId + ": " + describe(activity));
    }

    /** Opens the navigation drawer's item, as a user's tap on it does, and follows the app to the next screen. */
    public static Activity drawer(Activity activity, int itemId, long timeoutMillis) {
        List<View> found = new ArrayList<>();
        // a closed drawer is invisible: open it first, as the user's swipe or toolbar tap does
        find(activity.getWindow().getDecorView(), v -> v instanceof androidx.drawerlayout.widget.DrawerLayout, found);
        if (!found.isEmpty()) {
            ((androidx.drawerlayout.widget.DrawerLayout) found.get(0)).openDrawer(androidx.core.view.GravityCompat.START, false);
            shadowOf(Looper.getMainLooper()).idle();
            found.clear();
        }
        // a closed drawer is laid out but not visible, so it is looked for among all views
        findAny(activity.getWindow().getDecorView(),
                v -> v instanceof com.google.android.material.navigation.NavigationView, found);
        if (found.isEmpty()) throw new AssertionError("no navigation drawer: " + describe(activity));
        android.view.MenuItem item = ((com.google.android.material.navigation.NavigationView) found.get(0)).getMenu().findItem(itemId);
        if (item == null || !item.isVisible() || !item.isEnabled()) throw new AssertionError("drawer item hidden or disabled: " + describe(activity));
        ((com.google.android.material.navigation.NavigationView) found.get(0)).getMenu().performIdentifierAction(itemId, 0);
        return follow(activity, timeoutMillis);
    }

    /** A finger's tap on a disabled view, or on one inside a disabled parent, does nothing: the driver refuses it. */
    private static void requireEnabled(View view) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (!at.isEnabled()) {
                throw new AssertionError("disabled, a tap does nothing: " + view + " on a screen showing " + visibleTexts(view.getRootView()));
            }
        }
    }

    private static void findAny(View view, java.util.function.Predicate<View> test, List<View> out) {
        if (test.test(view)) out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) findAny(group.getChildAt(i), test, out);
        }
    }

    private static void find(View view, java.util.function.Predicate<View> test, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (test.test(view)) out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) find(group.getChildAt(i), test, out);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
