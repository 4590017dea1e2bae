/*
 * Reacts to checked changes in IncidentFilterFragment. Kind 1 dispatches the status filters, and
 * kind 0 falls through past the switch to dispatch the severity filters. The button and its new
 * checked state are not read; the dispatch methods receive only the fragment.
 */
package com.quabelor.xmobile.incidents.view;

import android.widget.CompoundButton;

public final class IncidentFilterCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object fragment;

    public IncidentFilterCheckedListener(int n, Object o) {
        this.kind = n;
        this.fragment = o;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        // Any kind other than 0 or 1 reaches throw null.
        switch (this.kind) {
            default: {
                throw null;
            }
            case 1: {
                IncidentFilterFragment.dispatchStatusFilters((IncidentFilterFragment)this.fragment);
                return;
            }
            case 0: 
        }
        IncidentFilterFragment.dispatchSeverityFilters((IncidentFilterFragment)this.fragment);
    }
}
