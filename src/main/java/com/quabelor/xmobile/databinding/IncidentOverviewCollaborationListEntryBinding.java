/*
 * Holds the views of one collaboration list row (title, channel icon, name, subtitle and time) and
 * the CollaborationListEntry shown in it; subclasses implement its setter.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textview.MaterialTextView;
import com.quabelor.xmobile.incidents.view.model.CollaborationListEntry;

public abstract class IncidentOverviewCollaborationListEntryBinding extends ViewDataBinding {
    public final MaterialTextView titleText;

    public final ImageView channelIcon;

    public final TextView nameText;

    public final MaterialTextView subtitleText;

    public final TextView timeText;

    /**
     * Never assigned in this class; subclasses set it.
     */
    protected CollaborationListEntry mEntry;

    /**
     * Each of the five views is kept under the field of the same name; the field count comes from
     * the subclass.
     */
    protected IncidentOverviewCollaborationListEntryBinding(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialTextView titleText
            , ImageView channelIcon
            , TextView nameText
            , MaterialTextView subtitleText
            , TextView timeText
            ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.channelIcon = channelIcon;
        this.nameText = nameText;
        this.subtitleText = subtitleText;
        this.timeText = timeText;
    }

    public abstract void setEntry(CollaborationListEntry entry);

}
