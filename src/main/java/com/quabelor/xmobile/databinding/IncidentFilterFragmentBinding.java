/*
 * Base binding for the incident filter layout, with status, severity and owner chip groups; it
 * declares no fields and no bindable variables.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public abstract class IncidentFilterFragmentBinding extends ViewDataBinding {
    /**
     * All eighteen views passed in are discarded; only the component, root and field count reach
     * the base class, so code holding this type cannot reach the chips through it.
     */
    protected IncidentFilterFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView owner
            , Chip ownerAll
            , ChipGroup ownerChips
            , Chip ownerMe
            , TextView severity
            , ChipGroup severityChips
            , Chip severityCritical
            , Chip severityHigh
            , Chip severityLow
            , Chip severityMedium
            , Chip severityMinimal
            , TextView status
            , ChipGroup statusChips
            , Chip statusInprogress
            , Chip statusMitigated
            , Chip statusOpen
            , Chip statusRejected
            , Chip statusResolved
            ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
