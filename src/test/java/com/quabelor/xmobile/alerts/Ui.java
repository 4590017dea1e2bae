package com.quabelor.xmobile.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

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
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getAdapter().getItemId(position));
                return;
            }
        }
        throw new AssertionError("no row shows \"" + text + "\"");
    }

    /** The row of the screen's list that shows the text. */
    static View row(Activity activity, String text) {
        ListView list = list(activity.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows \"" + text + "\": " + AppDriver.describe(activity));
    }

    /** The dialog on top, if one shows. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Picks an item of the list dialog on top. */
    static void choose(String item) {
        Dialog dialog = dialog();
        if (dialog == null) throw new AssertionError("no dialog shows");
        clickRow(list(dialog.getWindow().getDecorView()), item);
    }

    /** Taps an item of the toolbar's menu. */
    static void menu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.xToolbar);
        if (!toolbar.getMenu().performIdentifierAction(itemId, 0)) throw new AssertionError("no menu item " + itemId);
    }
}
