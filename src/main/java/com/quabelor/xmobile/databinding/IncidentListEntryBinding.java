/*
 * Holds the text and icon views of one incident list row and the entry it shows. The constructor
 * keeps seven of its eleven views, storing several under names that differ from their parameters,
 * and leaves setEntry to subclasses.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textview.MaterialTextView;
import com.quabelor.xmobile.incidents.view.model.IncidentListEntry;

public abstract class IncidentListEntryBinding extends ViewDataBinding {
    public final AppCompatImageView iconView;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView statusText;

    public final TextView severityText;

    public final TextView timeText;

    public final MaterialTextView detailText;

    /**
     * Assigned only by subclasses, since this class never writes it.
     */
    protected IncidentListEntry mEntry;

    protected IncidentListEntryBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatImageView iconView
            , AppCompatImageView iconTriangleAlert
            , TextView incidentEntryTimeText
            , TextView item_title
            , TextView item_passiveStatus
            , TextView item_latency
            , TextView item_time
            , MaterialTextView mapMarkerTitle
            , androidx.constraintlayout.widget.Guideline guidelineLeft
            , androidx.constraintlayout.widget.Guideline guidelineRight
            , LinearLayout item_zoneLayout
            ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        // Field names do not match parameter names: titleText takes incidentEntryTimeText,
        // subtitleText takes item_title, statusText item_passiveStatus, severityText item_latency,
        // timeText item_time and detailText mapMarkerTitle. iconTriangleAlert, both guidelines and
        // item_zoneLayout are dropped.
        this.titleText = incidentEntryTimeText;
        this.subtitleText = item_title;
        this.statusText = item_passiveStatus;
        this.severityText = item_latency;
        this.timeText = item_time;
        this.detailText = mapMarkerTitle;
    }

    public abstract void setEntry(IncidentListEntry entry);

}
