/*
 * Dialog button listener that dismisses its dialog whichever button was pressed; the private
 * constructor makes INSTANCE the one shared object.
 */
package com.quabelor.xmobile.component.phone;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }

    private DismissDialogListener() {
    }
}
