/*
 * Handles dialog button clicks for CreateIncidentFragment, with the stored kind choosing the
 * action; the clicked button index is not read. Kind 1 re-enables the fragment's back-pressed
 * callback. Kind 0 falls through past the switch.
 */
package com.quabelor.xmobile.incidents.view;

import android.content.DialogInterface;

public final class CreateIncidentDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object fragment;

    public CreateIncidentDialogListener(int n, Object o) {
        this.kind = n;
        this.fragment = o;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Any kind other than 0 or 1 reaches throw null.
        switch (this.kind) {
            default: {
                throw null;
            }
            case 1: {
                CreateIncidentFragment.getOnBackPressedCallback((CreateIncidentFragment)this.fragment).setEnabled(true);
                return;
            }
            case 0: 
        }
        // Kind 0 disables the back-pressed callback before triggering back navigation; while it is
        // enabled, onBackPressed would be handled by that callback again.
        CreateIncidentFragment createIncidentFragment = (CreateIncidentFragment)this.fragment;
        CreateIncidentFragment.getOnBackPressedCallback(createIncidentFragment).setEnabled(false);
        createIncidentFragment.requireActivity().onBackPressed();
    }
}
