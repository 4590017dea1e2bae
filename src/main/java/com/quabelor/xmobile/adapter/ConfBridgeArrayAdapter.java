/*
 * Binds a list of conference bridges with a type header, a name, an optional details line, a
 * selection radio and, for some types, an expandable dial-in panel. A header is drawn only where a
 * row's type differs from the previous row's, so bridges of one type should be adjacent. Callers
 * drive the state through setSelection, setShowError, setItemClickListener and setNumberWatcher.
 * The adapter changes selectedPosition on its own only when an arrow is tapped, and then redraws
 * with notifyDataSetChanged. The expanded row shows toll-free and toll numbers plus either a fixed
 * bridge number or an editable number field whose edits reach numberWatcher.
 */
package com.quabelor.xmobile.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.ConfBridgeDetail;
import com.quabelor.xmobile.model.ConferenceBridgeType;
import com.quabelor.xmobile.utils.MiscUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows are grouped under type headers, with a radio for the chosen bridge. Non-quabeLor bridges
 * expand through the arrow to show dial-in numbers. selectedPosition (expanded row) and
 * selectedBridge (checked row) are tracked separately.
 */
public class ConfBridgeArrayAdapter extends ArrayAdapter<ConfBridgeDetail>
{
    /**
     * Parses raw start times of the form date, 'T', time and a numeric zone offset. It is fixed to
     * Locale.US, so parsing does not depend on the device locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    /**
     * Position of the expanded row, or -1 when none is. The field starts at 0, so position 0
     * counts as expanded until setSelection or an arrow tap changes it.
     */
    private int selectedPosition;
    /**
     * The checked bridge, compared by equals on every row; it is null until setSelection is
     * called.
     */
    private ConfBridgeDetail selectedBridge;
    /**
     * When set, the checked bridge's number field shows the error text and an error-coloured tint.
     * This needs the row to be expanded and the bridge not static.
     */
    private boolean showError;

    private static class ViewHolder
    {
        TextView header;
        /**
         * Top padding read from the layout at inflation, kept so it can be restored after the
         * first row has zeroed it.
         */
        int headerTopPadding;
        TextView displayName;
        RadioButton selectorButton;
        TextView details;
        ImageView downArrow;
        View detailsLayout;
    }

    private final List<ConfBridgeDetail> bridges;
    /**
     * Set on every row view. The listener can read the row position from the tag keyed by
     * R.string.clicked_conf_bridge_position.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Attached to the expanded row's number field on each bind. It is detached while the stored
     * number is written, so setText is not reported to it as an edit.
     */
    private TextWatcher numberWatcher;

    public ConfBridgeArrayAdapter(final Context context, final List<ConfBridgeDetail> bridges)
    {
        super(context, R.layout.conf_bridge_list_item, bridges);
        this.bridges = bridges;
    }

    public List<ConfBridgeDetail> getBridges()
    {
        return bridges;
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    public ConfBridgeDetail getSelectedBridge()
    {
        return selectedBridge;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Every call resets header padding and visibility, the details line, the arrow, the expansion
     * panel and the radio, because a recycled view may carry another bridge's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        final ConfBridgeDetail bridge = bridges.get(position);

        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.conf_bridge_list_item, parent, false);

            viewHolder = new ViewHolder();
            TextView header = (TextView) convertView.findViewById(R.id.conf_bridge_header);
            viewHolder.header = header;
            viewHolder.headerTopPadding = header.getPaddingTop();

            TextView userName = (TextView) convertView.findViewById(R.id.display_name);
            viewHolder.displayName = userName;

            TextView details = (TextView) convertView.findViewById(R.id.bridge_details);
            viewHolder.details = details;

            ImageView downArrow = (ImageView) convertView.findViewById(R.id.iv_down_arrow);
            viewHolder.downArrow = downArrow;

            RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.conf_bridge_selector_button);
            viewHolder.selectorButton = radioButton;

            View detailsLayout = convertView.findViewById(R.id.conf_bridge_details);
            viewHolder.detailsLayout = detailsLayout;

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener and the position tag are set on every bind, since a recycled view may now
        // stand for another position.
        convertView.setOnClickListener(itemClickListener);
        // The position is stored under a resource-id key, so it does not replace the ViewHolder
        // kept as the plain tag.
        convertView.setTag(R.string.clicked_conf_bridge_position, position);

        // The first row's header gets no top padding; other rows get the padding read from the
        // layout when the row was inflated.
        if (position == 0)
        {
            viewHolder.header.setPadding(viewHolder.header.getPaddingLeft(), 0, viewHolder.header.getPaddingRight(), viewHolder.header.getPaddingBottom());
        }
        else
        {
            viewHolder.header.setPadding(viewHolder.header.getPaddingLeft(), viewHolder.headerTopPadding, viewHolder.header.getPaddingRight(), viewHolder.header.getPaddingBottom());
        }

        // Show section header if needed
        ConfBridgeDetail curConfBridge = this.getItem(position);
        // A header is needed at position 0 or when the type differs from the previous item's. For
        // types A, A, B, headers show on rows 0 and 2 only.
        boolean needHeader = true;
        if (position > 0)
        {
            ConfBridgeDetail prevConfBridge = this.getItem(position - 1);
            if (prevConfBridge != null && (curConfBridge.getType() == prevConfBridge.getType()))
            {
                needHeader = false;
            }
        }

        if (needHeader)
        {
            // The header text is the string resource given by the bridge type's label.
            viewHolder.header.setText(getContext().getString(bridge.getType().getLabel()));
            viewHolder.header.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.header.setVisibility(View.GONE);
        }

        viewHolder.displayName.setText(bridge.getName());
        viewHolder.downArrow.setVisibility(View.VISIBLE);
        viewHolder.details.setVisibility(View.GONE);
        // Tapping the arrow on the expanded row collapses it by setting -1; on any other row it
        // expands that row, so at most one row is expanded. The list is then redrawn and the
        // keyboard hidden from the tapped view.
        viewHolder.downArrow.setOnClickListener(view -> {
            if (position == selectedPosition)
            {
                selectedPosition = -1;
            }
            else
            {
                selectedPosition = position;
            }

            notifyDataSetChanged();
            MiscUtil.hideKeyboard(getContext(), view, false);
        });

        // quabeLor bridges never expand. The details line shows the description, or else the start
        // time and initiator when both are known.
        if (bridge.getType() == ConferenceBridgeType.QUABELOR_BRIDGE)
        {
            if (!TextUtils.isEmpty(bridge.getDescription()))
            {
                viewHolder.details.setText(bridge.getDescription());
                viewHolder.details.setVisibility(View.VISIBLE);
            }
            else if (bridge.getInitiatorName() != null && (bridge.getBridgeStartTime() != null || bridge.getFormattedBridgeStartTime() != null))
            {
                // A raw start time takes priority over the preformatted one. It is parsed with
                // timeFormat and then formatted: a start at 14:30 shows as 02:30 PM with the month
                // and day in 12-hour mode, and as 14:30 in 24-hour mode.
                String startTime;
                if (bridge.getBridgeStartTime() != null)
                {
                    Date newStartTime = MiscUtil.parseDate(bridge.getBridgeStartTime(), this.timeFormat);
                    String format = "hh:mm aa MMM dd";
                    if (DateFormat.is24HourFormat(getContext()))
                    {
                        format = "HH:mm MMM dd";
                    }

                    startTime = MiscUtil.formatDate(format, newStartTime);
                }
                else
                {
                    startTime = bridge.getFormattedBridgeStartTime();
                }

                viewHolder.details.setVisibility(View.VISIBLE);
                viewHolder.details.setText(getContext().getString(R.string.conf_bridge_details_label, startTime, bridge.getInitiatorName()));
            }

            // For this type, the arrow and the expansion panel stay hidden whatever
            // selectedPosition holds.
            viewHolder.downArrow.setVisibility(View.GONE);
            viewHolder.detailsLayout.setVisibility(View.GONE);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();

            // A description shows the details line; otherwise the line stays hidden from the reset
            // above.
            if (!TextUtils.isEmpty(bridge.getDescription()))
            {
                viewHolder.details.setVisibility(View.VISIBLE);
                viewHolder.details.setText(bridge.getDescription());
            }

            viewHolder.detailsLayout.setVisibility(View.GONE);

            // Only the expanded row fills in the dial-in panel. Its views are found inside
            // detailsLayout on each bind rather than held in the ViewHolder.
            if (selectedPosition == position)
            {
                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.detailsLayout.setVisibility(View.VISIBLE);

                TextView tollFreeNumber = (TextView) viewHolder.detailsLayout.findViewById(R.id.toll_free_number);
                TextView tollNumber = (TextView) viewHolder.detailsLayout.findViewById(R.id.toll_number);
                TextView bridgeNumber = (TextView) viewHolder.detailsLayout.findViewById(R.id.tv_bridge_number);

                // Each number line is the label followed by the value, and only the label is bold.
                // With a 10-character label, the span covers indices 0 to 9 and the number after
                // it stays plain.
                SpannableString freeNumberLabel = new SpannableString(getContext().getString(R.string.tollfree_number) + bridge.getTollFreeNumber());
                freeNumberLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, getContext().getString(R.string.tollfree_number).length(), 0);
                tollFreeNumber.setText(freeNumberLabel);

                SpannableString tollLabel = new SpannableString(getContext().getString(R.string.toll_number) + bridge.getTollNumber());
                tollLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, getContext().getString(R.string.toll_number).length(), 0);
                tollNumber.setText(tollLabel);

                View numberInputLayout = viewHolder.detailsLayout.findViewById(R.id.bridge_number_input_layout);

                // Static bridges show their number as fixed text and hide the input; the others
                // hide that text and show an editable field.
                if (bridge.isStaticBridge())
                {
                    SpannableString bridgeNumberLabel = new SpannableString(getContext().getString(R.string.bridge_number) + bridge.getBridgeNumber());
                    bridgeNumberLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, getContext().getString(R.string.bridge_number).length(), 0);

                    bridgeNumber.setVisibility(View.VISIBLE);
                    bridgeNumber.setText(bridgeNumberLabel);

                    numberInputLayout.setVisibility(View.GONE);
                }
                else
                {
                    bridgeNumber.setVisibility(View.GONE);
                    numberInputLayout.setVisibility(View.VISIBLE);

                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    EditText numberInput = (EditText) holder.detailsLayout.findViewById(R.id.et_conf_bridge_number);
                    final View itemView = convertView;
                    // Returning true consumes the touch, so the field does not take it; forwarding
                    // it to the row's onTouchEvent lets a full tap reach the row's click listener.
                    numberInput.setOnTouchListener((v, motionEvent) -> {
                        // Already selected: let the edit text handle the touch
                        if (bridge.equals(selectedBridge))
                        {
                            return false;
                        }

                        // Not selected yet: pass the touch to the row so it gets selected
                        itemView.onTouchEvent(motionEvent);
                        return true;
                    });

                    // The watcher is detached before setText and reattached after it, so the
                    // watcher sees only user edits and not the stored number being written.
                    numberInput.removeTextChangedListener(numberWatcher);
                    numberInput.setText(bridge.getBridgeNumber());
                    numberInput.addTextChangedListener(numberWatcher);

                    View v = viewHolder.detailsLayout;
                    TextView error = v.findViewById(R.id.error_text);
                    EditText editText = v.findViewById(R.id.et_conf_bridge_number);
                    // The error shows only after setShowError(true) and only on the checked
                    // bridge. Every other case restores the medium grey tint, which a recycled
                    // field needs because the filter stays on its background drawable.
                    if (showError && bridge.equals(selectedBridge))
                    {
                        error.setVisibility(View.VISIBLE);
                        editText.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.errorText), PorterDuff.Mode.SRC_ATOP);
                    }
                    else
                    {
                        error.setVisibility(View.GONE);
                        editText.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.xGreyMedium), PorterDuff.Mode.SRC_ATOP);
                    }
                }

                rotateArrow(true, viewHolder.downArrow);
            }
            else
            {
                rotateArrow(false, viewHolder.downArrow);
            }
        }

        // The radio follows selectedBridge by equals, independently of which row is expanded.
        if (bridge.equals(selectedBridge))
        {
            viewHolder.selectorButton.setChecked(true);
        }
        else
        {
            viewHolder.selectorButton.setChecked(false);
        }

        return convertView;
    }

    /**
     * Takes effect the next time an expanded, non-static row binds its field.
     */
    public void setNumberWatcher(TextWatcher watcher)
    {
        numberWatcher = watcher;
    }

    /**
     * Sets both the checked bridge and the expanded row without redrawing, so the change shows
     * only after notifyDataSetChanged or the next bind.
     */
    public void setSelection(ConfBridgeDetail bridge, int position)
    {
        selectedBridge = bridge;
        selectedPosition = position;
    }

    /**
     * flipUp is true for the expanded row and false for other non-quabeLor rows.
     */
    private void rotateArrow(boolean flipUp, ImageView view)
    {
        view.clearAnimation();

        if (flipUp)
        {
            // Rotation targets an absolute angle, so binding an already expanded row again leaves
            // the arrow at 180 degrees with no further turn.
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(view);
            viewPropertyAnimatorCompat.rotation(180);
            viewPropertyAnimatorCompat.start();
        }
        else
        {
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(view);
            viewPropertyAnimatorCompat.rotation(0);
            viewPropertyAnimatorCompat.start();
        }
    }

    /**
     * Read only in getView, so the error state appears when the list is next redrawn.
     */
    public void setShowError(boolean showError)
    {
        this.showError = showError;
    }
}
