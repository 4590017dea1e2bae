package com.quabelor.xmobile.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows and hides the busy spinner of a screen. The activity spinner is an indeterminate
 * {@link ProgressBar} laid over the activity's content, added on first use and found again by its tag;
 * the row spinner is the first ProgressBar inside the given view. A null or finishing activity, or a
 * view without a ProgressBar, is left alone.
 *
 * <p>{@code d}/{@code a} are the short names some callers still use for show/hide.</p>
 */
public final class SpinnerUtil {

    static final String SPINNER_TAG = "com.quabelor.xmobile.utils.SpinnerUtil.spinner";

    private SpinnerUtil() {
    }

    public static void showSpinner(Activity activity) {
        setActivitySpinnerVisible(activity, true);
    }

    public static void hideSpinner(Activity activity) {
        setActivitySpinnerVisible(activity, false);
    }

    public static void show(Activity activity) {
        showSpinner(activity);
    }

    public static void hide(Activity activity) {
        hideSpinner(activity);
    }

    public static void dismissSpinner(Activity activity) {
        hideSpinner(activity);
    }

    public static void d(Activity activity) {
        showSpinner(activity);
    }

    public static void a(Activity activity) {
        hideSpinner(activity);
    }

    /** Shows the first ProgressBar found in {@code view} (a list row, for example). */
    public static void startSpinner(View view) {
        ProgressBar progressBar = findProgressBar(view);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the first ProgressBar found in {@code view}. */
    public static void stopSpinner(View view) {
        ProgressBar progressBar = findProgressBar(view);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** Hides the activity's spinner (the same as {@link #hideSpinner(Activity)}). */
    public static void stopSpinner(Activity activity) {
        hideSpinner(activity);
    }

    /** Shows the activity's spinner (the same as {@link #showSpinner(Activity)}). */
    public static void startSpinner(Activity activity) {
        showSpinner(activity);
    }

    private static void setActivitySpinnerVisible(final Activity activity, final boolean visible) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            View spinner = content.findViewWithTag(SPINNER_TAG);
            if (spinner == null) {
                if (!visible) {
                    return;
                }
                ProgressBar progressBar = new ProgressBar(activity);
                progressBar.setIndeterminate(true);
                progressBar.setTag(SPINNER_TAG);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                content.addView(progressBar, params);
                spinner = progressBar;
            }
            spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                spinner.bringToFront();
            }
        });
    }

    private static ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ProgressBar found = findProgressBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
