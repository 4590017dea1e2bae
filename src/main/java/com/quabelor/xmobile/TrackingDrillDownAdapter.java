/*
 * Fills a ListView with one row per tracking report entry: the recipient's name, an overall status
 * line, and one sub-row per device showing delivery status, device name, time, and a device icon
 * coloured by status. The adapter keeps its own copy of the items, which replaceItems swaps
 * wholesale. getView reuses recycled rows and rebuilds their device sub-rows each time. On new
 * rows it stores the status text's default colours in the view's tag, so a recycled row that was
 * painted red can be restored.
 */
package com.quabelor.xmobile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelor.xmobile.model.trackingDetails.TrackingReportData;
import com.quabelor.xmobile.model.trackingDetails.TrackingReportDeviceInfo;
import com.quabelor.xmobile.utils.MiscUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class TrackingDrillDownAdapter extends BaseAdapter {
    /**
     * Copied from the constructor argument, so later changes to the caller's list only reach this
     * adapter through replaceItems.
     */
    private final List<TrackingReportData> items;
    private final LayoutInflater inflater;
    private final Context context;
    private final SimpleDateFormat dateFormat;

    public TrackingDrillDownAdapter(List<TrackingReportData> trackingReportDataItems, Context context) {
        super();
        // Parses the fixed timestamp form with a literal T and a numeric zone offset such as +0000
        // (pattern letter Z).
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        items = new ArrayList<>(trackingReportDataItems);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Because the field is final, the same list is cleared and refilled before the list is
     * notified.
     */
    public void replaceItems(List<TrackingReportData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the order of the list rather than the
        // entries themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only freshly inflated rows record their default text colours in the tag. Every row this
        // adapter creates passes through here, so the cast at 352 finds a ColorStateList.
        if (view == null) {
            view = inflater.inflate(R.layout.tracking_drilldown_item, null, false);
            TextView statusView = (TextView) view.findViewById(R.id.user_status_info);
            statusView.setTag(statusView.getTextColors());
        }
        TrackingReportData data = items.get(position);
        TextView recipientName = (TextView) view.findViewById(R.id.recipient_name);
        ViewGroup detailsRow = (ViewGroup) view.findViewById(R.id.notification_details_row);
        TextView userStatusView = (TextView) view.findViewById(R.id.user_status_info);
        recipientName.setText(data.getFullName());

        // The status line has three cases. With null or no devices, it shows red "failed" with no
        // icon. With a last response and its device type, it shows the response in the default
        // colour with a reply icon. Otherwise it is hidden.
        if (data.getTrackingReportDevices() == null || data.getTrackingReportDevices().size() == 0) {
            userStatusView.setVisibility(View.VISIBLE);
            userStatusView.setText(context.getString(R.string.failed));
            userStatusView.setTextColor(context.getResources().getColor(R.color.xRed));
            userStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (data.getLastResponse() != null && data.getLastResponseDeviceType() != null){
            userStatusView.setVisibility(View.VISIBLE);
            userStatusView.setText(data.getLastResponse());
            userStatusView.setTextColor((ColorStateList) userStatusView.getTag());
            userStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_green, 0, 0, 0);
        } else {
            userStatusView.setVisibility(View.GONE);
        }

        // Recycled rows still hold the previous item's device sub-rows, so these are removed
        // before new ones are added.
        detailsRow.removeAllViews();
        // With null devices the row ends here with an empty detail area. An empty list reaches the
        // loop and adds nothing.
        if (data.getTrackingReportDevices() == null) {
            return view;
        }
        for (TrackingReportDeviceInfo info : data.getTrackingReportDevices()) {
            // Each sub-row is inflated new without a parent and attached at 481. A device without
            // a time therefore shows the layout's default text, not a stale value.
            View deviceView = inflater.inflate(R.layout.tracking_drilldown_devices_item, null);
            TextView deliveryStatus = (TextView) deviceView.findViewById(R.id.delivery_status);
            TextView deliveryDevice = (TextView) deviceView.findViewById(R.id.delivery_device_type);
            ImageView deviceImage = (ImageView) deviceView.findViewById(R.id.device_img);
            TextView statusTimeView = (TextView) deviceView.findViewById(R.id.delivery_status_time);

            deliveryDevice.setText(info.getDeviceName());
            if (info.getDeliveryStatusTime() != null) {
                // The time is read with the fixed pattern from the constructor and shown with the
                // pattern MiscUtil.getDatePattern returns for this context.
                Date test = MiscUtil.parseDate(info.getDeliveryStatusTime(),dateFormat);
                SimpleDateFormat formatter = new SimpleDateFormat(MiscUtil.getDatePattern(context));
                Date date = new Date(test.getTime());
                statusTimeView.setText(formatter.format(date));
            }

            // The status sets both the text colour and the icon colour family: blue for delivered,
            // green for responded, grey for pending or any other value, red for failed. Java
            // matches case labels by value, so FAILED still reaches its own branch even though it
            // follows default. Example: a FAX device that RESPONDED shows "responded" in green
            // with the green fax icon.
            switch (info.getDeliveryStatus()) {
                case DELIVERED:
                    deliveryStatus.setText(context.getString(R.string.delivered));
                    deliveryStatus.setTextColor(context.getResources().getColor(R.color.xBlue));
                    // For delivered devices, any type not listed here, such as BROWSER or
                    // TEXT_PHONE, gets the blue mobile icon.
                    switch (info.getDeviceType()) {
                        case TEXT_PAGER:
                        case NUMERIC_PAGER:
                            deviceImage.setImageResource(R.drawable.ic_pager_blue);
                            break;
                        case VOICE:
                        case VOICE_IVR:
                            deviceImage.setImageResource(R.drawable.ic_phone_blue);
                            break;
                        case EMAIL:
                            deviceImage.setImageResource(R.drawable.ic_blue_envelope);
                            break;
                        case FAX:
                            deviceImage.setImageResource(R.drawable.ic_fax_blue);
                            break;
                        default:
                            deviceImage.setImageResource(R.drawable.ic_mobile_blue);
                            break;
                    }
                    break;
                case RESPONDED:
                    deliveryStatus.setText(context.getString(R.string.responded));
                    deliveryStatus.setTextColor(context.getResources().getColor(R.color.xTrackingReportGreen));
                    // TEXT_PHONE and the default case use the same icon. Only this status has a
                    // web icon for BROWSER.
                    switch (info.getDeviceType()) {
                        case EMAIL:
                            deviceImage.setImageResource(R.drawable.ic_green_envelope);
                            break;
                        case BROWSER:
                            deviceImage.setImageResource(R.drawable.ic_web_green);
                            break;
                        case VOICE_IVR:
                        case VOICE:
                            deviceImage.setImageResource(R.drawable.ic_phone_green);
                            break;
                        case TEXT_PAGER:
                        case NUMERIC_PAGER:
                            deviceImage.setImageResource(R.drawable.ic_pager_green);
                            break;
                        case FAX:
                            deviceImage.setImageResource(R.drawable.ic_fax_green);
                            break;
                        case TEXT_PHONE:
                            deviceImage.setImageResource(R.drawable.ic_mobile_green);
                            break;
                        default:
                            deviceImage.setImageResource(R.drawable.ic_mobile_green);
                    }
                    break;
                case PENDING:
                default:
                    deliveryStatus.setText(context.getString(R.string.pending));
                    deliveryStatus.setTextColor(context.getResources().getColor(R.color.xGrey) );
                    switch (info.getDeviceType()) {
                        case EMAIL:
                            deviceImage.setImageResource(R.drawable.ic_gray_envelope);
                            break;
                        case FAX:
                            deviceImage.setImageResource(R.drawable.ic_fax_gray);
                            break;
                        case TEXT_PAGER:
                        case NUMERIC_PAGER:
                            deviceImage.setImageResource(R.drawable.ic_pager_gray);
                            break;
                        case VOICE:
                        case VOICE_IVR:
                            deviceImage.setImageResource(R.drawable.ic_phone_gray);
                            break;
                        case TEXT_PHONE:
                            deviceImage.setImageResource(R.drawable.ic_mobile_gray);
                            break;
                        default:
                            deviceImage.setImageResource(R.drawable.ic_mobile_gray);
                    }
                    break;
                case FAILED:
                    deliveryStatus.setText(context.getString(R.string.failed));
                    deliveryStatus.setTextColor(context.getResources().getColor(R.color.xRed));
                    switch (info.getDeviceType()) {
                        case EMAIL:
                            deviceImage.setImageResource(R.drawable.ic_red_envelope);
                            break;
                        case FAX:
                            deviceImage.setImageResource(R.drawable.ic_fax_red);
                            break;
                        case TEXT_PAGER:
                        case NUMERIC_PAGER:
                            deviceImage.setImageResource(R.drawable.ic_pager_red);
                            break;
                        case VOICE:
                        case VOICE_IVR:
                            deviceImage.setImageResource(R.drawable.ic_phone_red);
                            break;
                        case TEXT_PHONE:
                            deviceImage.setImageResource(R.drawable.ic_mobile_red);
                            break;
                        default:
                            deviceImage.setImageResource(R.drawable.ic_mobile_red);
                    }
                    break;
            }
            detailsRow.addView(deviceView);
        }
        return view;
    }
}
