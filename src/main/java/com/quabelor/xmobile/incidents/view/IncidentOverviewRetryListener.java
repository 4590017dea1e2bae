/*
 * Click listener for IncidentOverviewFragment whose stored kind selects a case; every handled case
 * sends the same shared Retry.INSTANCE intent to the fragment's view model.
 */
package com.quabelor.xmobile.incidents.view;

import android.view.View;

import com.quabelor.xmobile.incidents.view.intent.IncidentOverviewIntent;

public final class IncidentOverviewRetryListener implements View.OnClickListener {
    public final int kind;
    public final Object fragment;

    public IncidentOverviewRetryListener(int n, Object o) {
        this.kind = n;
        this.fragment = o;
    }

    // Every variant sends a retry intent to the fragment's view model.
    @Override
    public final void onClick(View view) {
        // For kinds 0 through 3 the result is the same whatever the value, so kind does not change
        // the outcome for those; the clicked view is never read.
        switch (this.kind) {
            // Kinds outside 0 to 3 reach throw null.
            default: {
                throw null;
            }
            case 3: {
                ((IncidentOverviewFragment)this.fragment).getViewModel().dispatch(IncidentOverviewIntent.Retry.INSTANCE);
                return;
            }
            case 2: {
                ((IncidentOverviewFragment)this.fragment).getViewModel().dispatch(IncidentOverviewIntent.Retry.INSTANCE);
                return;
            }
            case 1: {
                ((IncidentOverviewFragment)this.fragment).getViewModel().dispatch(IncidentOverviewIntent.Retry.INSTANCE);
                return;
            }
            // Kind 0 has an empty case and falls out of the switch to the dispatch below it.
            case 0: 
        }
        ((IncidentOverviewFragment)this.fragment).getViewModel().dispatch(IncidentOverviewIntent.Retry.INSTANCE);
    }
}
