/*
 * Declares the views and the model slot of the suppressed-event details header, leaving to a
 * subclass the setter that turns the model into view values.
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
import com.quabelor.xmobile.events.view.model.SuppressedEventDetailsHeaderModel;

/**
 * Binding of the suppressed-event details header: the event date and the integration name.
 */
public abstract class SuppressedDetailsHeaderBinding extends ViewDataBinding {
    @NonNull
    public final TextView eventDateText;

    @NonNull
    public final TextView integrationText;

    @Nullable
    protected SuppressedEventDetailsHeaderModel mHeaderModel;

    /**
     * The two text views arrive already found in the inflated layout, in the order the subclass
     * passes them.
     */
    protected SuppressedDetailsHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView eventDateText
            , TextView integrationText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.eventDateText = eventDateText;
        this.integrationText = integrationText;
    }

    /**
     * The implementation stores the model, marks it dirty and schedules a rebind; null is
     * accepted.
     */
    public abstract void setHeaderModel(@Nullable SuppressedEventDetailsHeaderModel headerModel);

    @Nullable
    public SuppressedEventDetailsHeaderModel getHeaderModel() {
        return mHeaderModel;
    }

    /**
     * Inflates suppressed_details_header and returns its binding; with attachToRoot true the view
     * is also added to root.
     */
    @NonNull
    public static SuppressedDetailsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.suppressed_details_header, root, attachToRoot);
    }

}
