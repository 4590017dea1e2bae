/*
 * Dialog button listener that launches a fixed intent from the given context and then dismisses
 * the dialog.
 */
package com.quabelor.xmobile.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * An OnClickListener that starts an Activity when pressed
 */
public final class StartActivityListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final Intent intent;

    public StartActivityListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The activity is started before the dismiss, so if startActivity throws, the dialog stays
        // open.
        context.startActivity(intent);
        dialog.dismiss();
    }
}
