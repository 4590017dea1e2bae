package com.quabelor.xmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.quabelor.xmobile.R;

/**
 * Binding of the tracking report header. It has no variables; its view holder looks its views up by id.
 */
public abstract class TrackingReportHeaderBinding extends ViewDataBinding {
    protected TrackingReportHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static TrackingReportHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.tracking_report_header, root, attachToRoot);
    }

}
