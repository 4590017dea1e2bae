/*
 * Shared listener that dismisses the clicked dialog regardless of which button; use INSTANCE,
 * since the constructor is private.
 */
package com.quabelor.xmobile.component.phone;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    private DismissOnClickListener() {
    }
}
