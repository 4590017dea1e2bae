/*
 * Declares the date and integration views of one suppressed-event list row and the entry they
 * show; a subclass binds the entry to the views.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.quabelor.xmobile.events.view.model.SuppressedEventListEntry;

/**
 * Binding of one suppressed-event row: the event date and the integration name.
 */
public abstract class SuppressedEventListItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView eventDateText;

    @NonNull
    public final TextView integrationText;

    @Nullable
    protected SuppressedEventListEntry mListEntry;

    /**
     * Receives the two text views already found in the layout, date first, then integration.
     */
    protected SuppressedEventListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView eventDateText
            , TextView integrationText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.eventDateText = eventDateText;
        this.integrationText = integrationText;
    }

    /**
     * The implementation stores the entry and schedules a rebind; null blanks the row.
     */
    public abstract void setListEntry(@Nullable SuppressedEventListEntry listEntry);

    @Nullable
    public SuppressedEventListEntry getListEntry() {
        return mListEntry;
    }

}
