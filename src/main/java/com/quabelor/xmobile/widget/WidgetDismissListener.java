package com.quabelor.xmobile.widget;

import android.content.DialogInterface;

/** A OnClickListener for an AlertDialog button that dismisses the dialog when pressed. */
public final class WidgetDismissListener implements DialogInterface.OnClickListener {

    /**
     * The listener holds no state, so one shared instance serves every dialog. The private
     * constructor keeps it the only instance.
     */
    public static final WidgetDismissListener instance = new WidgetDismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    private WidgetDismissListener() {}
}
