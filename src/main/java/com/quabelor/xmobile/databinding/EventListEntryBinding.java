package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.events.view.model.EventListEntry;

/**
 * Base binding for one event list row. It exposes the title, time, icon, detail, status and count
 * views, and the entry comes in through setEntry.
 */
public abstract class EventListEntryBinding extends ViewDataBinding {
    public final TextView titleText;

    public final TextView timeText;

    public final ImageView iconImage;

    public final TextView detailText;

    public final TextView statusText;

    public final TextView countText;

    protected EventListEntry mEntry;

    /**
     * @param bindingComponent The bindable component
     * @param root             The view that contains this layout, and the views with {@code android:tag}
     * @param localFieldCount  The number of fields, including those that don't have fields
     *                         but have variables.
     */
    protected EventListEntryBinding(Object bindingComponent, View root, int localFieldCount
        , TextView titleText
        , ConstraintLayout eventListItemRootLayout
        , TextView timeText
        , ImageView iconImage
        , TextView detailText
        , TextView statusText
        , LinearLayout detailTextContainer
        , AppCompatImageView progressContainer
        , TextView countText
        , LinearLayout statusTextContainer
        ) {
        // Only six of the views passed in get public fields; the root layout, the containers and
        // the progress image are not stored.
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.timeText = timeText;
        this.iconImage = iconImage;
        this.detailText = detailText;
        this.statusText = statusText;
        this.countText = countText;
    }
    /**
     * Implementations store the entry and schedule a rebind.
     */
    public abstract void setEntry(EventListEntry entry);
}
