/*
 * Mirrors a Material bottom sheet's state on two views. On collapse both are hidden. On any other
 * state the dimmer shows, and the first view appears once the sheet is fully expanded. The
 * fragment passes its dismiss button as that first view.
 */
package com.quabelor.xmobile.alerts;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class AlertDetailsBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    final View sheet;
    final View dimmerView;

    AlertDetailsBottomSheetCallback(AlertDetailsFragment fragment, View sheet, View dimmerView) {
        this.sheet = sheet;
        this.dimmerView = dimmerView;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            sheet.setVisibility(View.GONE);
            dimmerView.setVisibility(View.GONE);
        } else {
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                sheet.setVisibility(View.VISIBLE);
            }
            dimmerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // The offset is 0 when collapsed and 1 when expanded, so the dimmer fades in as the sheet
        // is dragged open.
        dimmerView.setAlpha(slideOffset);
    }

}
