package com.quabelor.xmobile.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;


import com.quabelor.xmobile.R;
import com.quabelor.xmobile.start.AppDriver;

import org.robolectric.shadows.ShadowDialog;

/** What a user's taps on lists, dialogs and the toolbar do, for the alerts tests. */
final class Ui {

    private Ui() {
    }

    /** The first list on the screen (or in a dialog). */
    static ListView list(View root) {
        if (root instanceof ListView && root.getVisibility() == View.VISIBLE) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row of the screen's list that shows the text. */
    static void clickRow(Activity activity, String text) {
        clickRow(list(activity.getWindow().getDecorView()), text);
    }

    static void clickRow(ListView list, String text) {
        if (list == null) throw new AssertionError("no list to find \"" + text + "\" in");
        View row = row(list, text);
        if (row == null) throw new AssertionError("no row shows \"" + text + "\"");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The row of the screen's list that shows the text, scrolled into view. */
    static View row(Activity activity, String text) {
        View row = row(list(activity.getWindow().getDecorView()), text);
        if (row == null) throw new AssertionError("no row shows \"" + text + "\": " + AppDriver.describe(activity));
        return row;
    }

    /** Whether a row of the screen's list shows the text, once the user scrolls to it. */
    static boolean hasRow(Activity activity, String text) {
        return row(list(activity.getWindow().getDecorView()), text) != null;
    }

    /** Scrolls the list from its top, as a user's swipes do, until a row shows the text; null when none does. */
    private static View row(ListView list, String text) {
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        for (int position = 0; position < Math.max(count, 1); position++) {
            if (count > 0) {
                list.setSelection(position);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppDriver.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The showing dialog, newest first, that shows the text; null when none does. */
    static Dialog dialog(String text) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && AppDriver.visibleTexts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    /** Picks an item of the showing list dialog that offers it. */
    static void choose(String item) {
        Dialog dialog = dialog(item);
        if (dialog == null) throw new AssertionError("no dialog offers \"" + item + "\"");
        clickRow(list(dialog.getWindow().getDecorView()), item);
    }

    /** Taps the positive button of the showing dialog that shows the text. */
    static void confirm(String text) {
        Dialog dialog = dialog(text);
        if (dialog == null) throw new AssertionError("no dialog shows \"" + text + "\"");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
