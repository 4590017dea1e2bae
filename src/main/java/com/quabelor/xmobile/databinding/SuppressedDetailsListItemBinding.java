/*
 * Declares the title and value views of one suppressed-event details row and the entry they show,
 * leaving the binding of the entry to a subclass.
 */
package com.quabelor.xmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.events.view.model.SuppressedEventDetailsEntry;

/**
 * Binding of one labelled row of the suppressed-event details.
 */
public abstract class SuppressedDetailsListItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView valueText;

    @Nullable
    protected SuppressedEventDetailsEntry mDetailsEntry;

    /**
     * The views come already found in the inflated layout, and the subclass passes them in layout
     * order.
     */
    protected SuppressedDetailsListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView titleText
            , TextView valueText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.valueText = valueText;
    }

    /**
     * The implementation stores the entry, marks it dirty and schedules a rebind.
     */
    public abstract void setDetailsEntry(@Nullable SuppressedEventDetailsEntry detailsEntry);

    @Nullable
    public SuppressedEventDetailsEntry getDetailsEntry() {
        return mDetailsEntry;
    }

    /**
     * Inflates suppressed_details_list_item and returns its binding, attaching the view to root
     * only when attachToRoot is true.
     */
    @NonNull
    public static SuppressedDetailsListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.suppressed_details_list_item, root, attachToRoot);
    }

}
