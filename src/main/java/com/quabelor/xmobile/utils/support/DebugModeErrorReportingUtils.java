/*
 * Shows a message in a Material alert dialog whose body is a scrolling text view, with an OK
 * button that dismisses the dialog.
 */
package com.quabelor.xmobile.utils.support;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.base.Strings;
import com.quabelor.xmobile.R;

public class DebugModeErrorReportingUtils
{
    /**
     * The dialog and which parameters are not read. Only the activity and the message shape the
     * dialog.
     */
    public static void showScrollableMessage(Activity activity, String message, DialogInterface dialog, int which)
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, 0);
        TextView tv = new TextView(activity);
        tv.setVerticalScrollBarEnabled(true);
        // A null or empty message leaves the text view blank instead of passing null to setText.
        if (!Strings.isNullOrEmpty(message))
        {
            tv.setText(message);
        }
        // Wrapping the TextView in a ScrollView lets a long message scroll instead of being cut
        // off by the dialog's height.
        final ScrollView sv = new ScrollView(activity);
        sv.setVerticalScrollBarEnabled(true);
        sv.addView(tv);
        builder.setView(sv);
        builder.setPositiveButton(R.string.ok, SupportDismissListener.instance);
        builder.show();
    }

}
