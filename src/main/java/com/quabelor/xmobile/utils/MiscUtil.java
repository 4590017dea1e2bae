package com.quabelor.xmobile.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.model.Home;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers used across the screens: messages, keyboard, dates and numbers, phone and e-mail
 * intents, and the server resources the current account's /home lists.
 *
 * <p>{@code m}, {@code j} and {@code g} are the short names some callers still use for
 * {@link #showMessage}, {@link #sendEmail} and {@link #dialPhoneNumber}.</p>
 */
public final class MiscUtil {

    private static final String TAG = "MiscUtil";

    private MiscUtil() {
    }

    // ---- errors ----

    /** The full stack trace of {@code throwable} as text ("" for null). */
    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getStackTraceString(Throwable throwable) {
        return stackTraceToString(throwable);
    }

    /** The message of {@code throwable}, or its class name when it has none. */
    public static String getExceptionMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        String message = throwable.getMessage();
        return TextUtils.isEmpty(message) ? throwable.getClass().getName() : message;
    }

    // ---- messages ----

    /** Shows the string {@code messageResId} as a long toast; a null context shows nothing. */
    public static void showMessage(Context context, int messageResId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
    }

    public static void m(Context context, int messageResId) {
        showMessage(context, messageResId);
    }

    // ---- keyboard ----

    /** Shows or hides the soft keyboard for {@code view}. */
    public static void setKeyboardVisibility(Context context, View view, boolean visible) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        if (visible) {
            view.requestFocus();
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context context, View view, boolean visible) {
        setKeyboardVisibility(context, view, visible);
    }

    public static void toggleKeyboard(Context context, View view, boolean visible) {
        setKeyboardVisibility(context, view, visible);
    }

    /**
     * Makes a touch on any view of the tree that is not a text field set the keyboard to
     * {@code keyboardVisible} (false: touching outside a field hides the keyboard).
     */
    public static void setupUI(final Activity activity, View view, final boolean keyboardVisible) {
        if (view == null) {
            return;
        }
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((touched, event) -> {
                setKeyboardVisibility(activity, touched, keyboardVisible);
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(activity, group.getChildAt(i), keyboardVisible);
            }
        }
    }

    // ---- dates and times ----

    /** Sets {@code calendar} to 00:00:00.000 of its day. */
    public static void setToStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void clearTime(Calendar calendar) {
        setToStartOfDay(calendar);
    }

    /** Formats {@code date} with {@code pattern} in the default locale ("" for a null date). */
    public static String formatDate(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Parses {@code text} with {@code format}; null when the text is null or does not match. */
    public static Date parseDate(String text, SimpleDateFormat format) {
        if (text == null) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            XLog.logWarning(TAG, "Unable to parse date '" + text + "' with " + format.toPattern());
            return null;
        }
    }

    private static boolean is24Hour(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    /** "HH:mm" with the 24-hour clock, "hh:mm a" otherwise. */
    public static String getTimeFormat(Context context) {
        return is24Hour(context) ? "HH:mm" : "hh:mm a";
    }

    /** "HH:mm" with the 24-hour clock, "h:mm a" otherwise. */
    public static String getTimeFormatPattern(Context context) {
        return is24Hour(context) ? "HH:mm" : "h:mm a";
    }

    /** The time pattern of the system's 12/24-hour setting. */
    public static String getSystemTimeFormat(Context context) {
        return getTimeFormatPattern(context);
    }

    /** Month, day and time, following the system's 12/24-hour setting. */
    public static String getDatePattern(Context context) {
        return "MMM dd, " + getTimeFormatPattern(context);
    }

    /**
     * A time for lists: only the time for today, the date and time for an earlier day (with the year
     * when it is not this year).
     */
    public static String formatTimestamp(Context context, long timeInMillis) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (!DateUtils.isToday(timeInMillis)) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        }
        return DateUtils.formatDateTime(context, timeInMillis, flags);
    }

    public static String formatCreationDate(Context context, long creationDate) {
        return formatTimestamp(context, creationDate);
    }

    // ---- numbers ----

    /** Formats {@code value} in the default locale with between the given numbers of decimals. */
    public static String formatNumber(Number value, int minFractionDigits, int maxFractionDigits) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        return format.format(value == null ? 0 : value);
    }

    public static String formatDecimal(double value, int minFractionDigits, int maxFractionDigits) {
        return formatNumber(value, minFractionDigits, maxFractionDigits);
    }

    // ---- phone and e-mail ----

    /**
     * Calls {@code number} ({@code callDirectly}: at once, which needs the CALL_PHONE permission;
     * otherwise the dialer opens with it). A non-empty {@code extension} is dialled after a pause.
     */
    public static void dialPhoneNumber(Context context, String number, String extension, Boolean callDirectly) {
        String dialString = TextUtils.isEmpty(extension) ? number : number + "," + extension;
        Intent intent = new Intent(Boolean.TRUE.equals(callDirectly) ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.fromParts("tel", dialString, null));
        startOrReport(context, intent, R.string.unable_to_call_number);
    }

    public static void g(Context context, String number, String extension, Boolean callDirectly) {
        dialPhoneNumber(context, number, extension, callDirectly);
    }

    /** Opens the e-mail app with a new message to {@code emailAddress}. */
    public static void sendEmail(Context context, String emailAddress) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        startOrReport(context, intent, R.string.unable_to_open_link);
    }

    public static void j(Context context, String emailAddress) {
        sendEmail(context, emailAddress);
    }

    private static void startOrReport(Context context, Intent intent, int failureMessageResId) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            XLog.logWarningThrowable(TAG, "Unable to start " + intent.getAction(), e);
            showMessage(context, failureMessageResId);
        }
    }

    // ---- server resources of the current account (from /home) ----

    /**
     * Whether the /home resource list stored for the current account names {@code resourceName}
     * ("alerts", "event/tracking", "attachments/engine/form"...). False without a current account
     * or stored list.
     */
    public static boolean isFunctionAvailable(Context context, String resourceName) {
        if (context == null) {
            return false;
        }
        XSharedPreferencesManager preferencesManager =
                ((QuabeLorApplication) context.getApplicationContext()).getSharedPreferencesManager();
        if (preferencesManager.getCurrentAccount() == null) {
            return false;
        }
        String names = preferencesManager.getCurrentAccountString(Home.SHARED_PREFS_KEY_DELIMITED_RESOURCE_NAMES, null);
        if (TextUtils.isEmpty(names)) {
            return false;
        }
        return Arrays.asList(names.split("\\|")).contains(resourceName);
    }

    public static boolean hasPermission(Context context, String resourceName) {
        return isFunctionAvailable(context, resourceName);
    }

    public static boolean isEndpointSupported(Context context, String resourceName) {
        return isFunctionAvailable(context, resourceName);
    }

    public static boolean isFeatureEnabled(Context context, String resourceName) {
        return isFunctionAvailable(context, resourceName);
    }
}
