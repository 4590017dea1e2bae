package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.events.view.XExpandableTextView;
import com.quabelor.xmobile.events.view.model.EventCommentListEntry;

/**
 * Base binding for one comment row: author as title, creation time as subtitle, and the comment in
 * an expandable text view.
 */
public abstract class EventCommentListItemBinding extends ViewDataBinding {
    public final TextView subtitleText;

    public final XExpandableTextView expandableText;
    public final TextView titleText;

    /**
     * The last entry given to setEntry. It may be null, and getEntry returns it as it is.
     */
    protected EventCommentListEntry mEntry;

    /**
     * @param bindingComponent The bindable component
     * @param root             The view that contains this layout, and the views with {@code android:tag}
     * @param localFieldCount  The number of fields, including those that don't have fields
     *                         but have variables.
     */
    protected EventCommentListItemBinding(Object bindingComponent, View root, int localFieldCount
        , Button buttonToggle
        , TextView titleText
        , TextView subtitleText
        , LinearLayout textViewContainer
        , XExpandableTextView expandableText
        ) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.expandableText = expandableText;
    }
    /**
     * Implementations store the entry and schedule a rebind; they do not observe changes inside
     * it.
     */
    public abstract void setEntry(EventCommentListEntry entry);

    public EventCommentListEntry getEntry() {
        return mEntry;
    }
}
