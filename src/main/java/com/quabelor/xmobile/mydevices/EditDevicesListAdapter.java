/*
 * Backs an editable list of devices that the user can reorder by dragging, with delay rows placed
 * between devices. setDevices builds the rows from XMDevice objects and keeps a backup copy. Drags
 * go through moveItem, deletions through each row's cross icon, and delay edits through the row's
 * EditText, and each change calls back into the listener fragment to enable saving. After a
 * deletion, validateAndRestore either reverts to the backup or calls normalizeItems, which tidies
 * the delay rows and then refreshes the backup, so the backup holds the last list that was
 * accepted.
 */
package com.quabelor.xmobile.mydevices;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.devices.DeviceType;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Allows us to reorder devices using a recyclerView
 */
public class EditDevicesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Used to build the delete dialog and to format the locked row's delay label.
     */
    private final Context context;
    /**
     * The rows in display order: device rows (isDevice true) mixed with delay rows (isDevice
     * false). Adapter positions index straight into this list.
     */
    final List<EditDeviceObj> items = new ArrayList<>();

    /**
     * Both listeners are cast to EditMyDevicesTimelineFragment where they are used, so they must
     * be that fragment or the cast throws ClassCastException.
     */
    private final OnStartDragListener dragListener;
    final ListModificationListener modificationListener;
    /**
     * Snapshot of the last accepted list. validateAndRestore copies it back when a drag leaves a
     * locked device followed by a non-zero delay.
     */
    private List<EditDeviceObj> backupDevices;
    /**
     * Ids of devices the user confirmed for deletion. Entries are only ever added, so one id can
     * appear more than once only if the same device is deleted twice.
     */
    private final List<String> removedDeviceIds = new ArrayList<>();
    /**
     * Set only between attach and detach, so clearFocus does nothing while the adapter is not
     * attached.
     */
    private RecyclerView recyclerView;

    /**
     * Implement this if we need to take any action based on the user adding/removing devices
     */
    public interface ListModificationListener {
        void enableSave();

        void setErrorVisibility(int visibility);
    }

    public EditDevicesListAdapter(@NonNull final Context context, @NonNull final OnStartDragListener dragListener,
                                  @NonNull final ListModificationListener modificationListener) {

        this.context = context;
        this.dragListener = dragListener;
        this.modificationListener = modificationListener;
    }

    /**
     * Runs after a row is removed. It validates or restores the list, enables saving, and shows
     * the error when the first or last row is a delay. An empty list counts as valid and hides the
     * error.
     */
    private void updateTimelineVisibility() {
        validateAndRestore();
        ((EditMyDevicesTimelineFragment) modificationListener).enableSave();
        if (items.size() == 0) {
            ((EditMyDevicesTimelineFragment) modificationListener).setErrorVisibility(View.GONE);
        } else {
            final boolean isFirstDelay = !items.get(0).isDevice;
            final boolean isLastDelay = !items.get(items.size() - 1).isDevice;
            if (isFirstDelay || isLastDelay) {
                ((EditMyDevicesTimelineFragment) modificationListener).setErrorVisibility(View.VISIBLE);
            } else {
                ((EditMyDevicesTimelineFragment) modificationListener).setErrorVisibility(View.GONE);
            }
        }
    }

    /**
     * The position is captured when the dialog opens and used unchanged when Delete is pressed.
     * The dialog cannot be cancelled, so the user must choose Delete or Cancel.
     */
    private void showDeleteConfirmation(EditDeviceObj deviceObj, final int position) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(context.getString(R.string.delete_device_confirmation_title));
        builder.setMessage(context.getString(R.string.delete_device_confirmation_message, deviceObj.name));
        builder.setPositiveButton(R.string.delete, (dialog, which) -> {
            // The id is read from the row at the position and not from deviceObj. Recording it
            // first lets the caller later drop the device on its side.
            removedDeviceIds.add(items.get(position).deviceId);
            items.remove(position);
            notifyDataSetChanged();
            // Removing a device can leave two delays or two devices next to each other, so the
            // list is validated and normalized again.
            updateTimelineVisibility();
        }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Takes the focus away from the row being edited (a delay field), so its input is finished.
     */
    public void clearFocus() {
        if (recyclerView != null) {
            recyclerView.clearFocus();
        }
    }

    /**
     * Returns the live list and not a copy, so callers see deletions made later.
     */
    public List<String> getRemovedDeviceIds() {
        return removedDeviceIds;
    }

    /**
     * Copies the list itself, but the EditDeviceObj rows are shared, so changing a row's delay
     * through the result changes the adapter too.
     */
    public List<EditDeviceObj> getDevices() {
        return new ArrayList<>(items);
    }

    /**
     * Swaps the two rows and reports a move. It enables saving but does not validate; validation
     * happens only on a later call to validateAndRestore. It always returns true, so the move is
     * always accepted.
     */
    public boolean moveItem(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        ((EditMyDevicesTimelineFragment) modificationListener).enableSave();
        return true;
    }

    /**
     * Restores the last valid list when a locked device is followed by a non-zero delay,
     * otherwise normalizes the current list.
     */
    public void validateAndRestore() {
        // A locked device may not be followed by a delay row whose delay is non-zero. For example,
        // dragging a locked device B into A, 5s-delay, B gives A, B, 5s-delay, C, and that
        // triggers a revert.
        boolean revertToBackup = false;
        // Stops one short of the end because each step reads the row at i + 1.
        for (int i = 0; i < items.size() - 1; i++) {
            final EditDeviceObj item = items.get(i);
            if (item.locked) {
                if (!items.get(i + 1).isDevice && items.get(i + 1).delay != 0) {
                    revertToBackup = true;
                    break;
                }
            }
        }
        if (revertToBackup) {
            // Copies the backup back into items without running normalizeItems and without
            // refreshing the backup.
            items.clear();
            items.addAll(backupDevices);
            notifyDataSetChanged();
        } else {
            normalizeItems();
        }
    }

    /**
     * Removes misplaced delay rows and inserts empty delays between adjacent unlocked devices,
     * repeating until the list no longer changes.
     */
    public void normalizeItems() {
        // Each pass makes at most one change and then breaks, because removing or inserting shifts
        // the indices of the rest of the loop. The method then calls itself until a pass changes
        // nothing.
        boolean refreshRequired = false;
        for (int i = 0; i < items.size(); i++) {
            final EditDeviceObj deviceObj = items.get(i);
            // A delay can never be the first or last row. For example, 0s-delay, A, B loses its
            // leading delay.
            if ((i == 0 || i == items.size() - 1) && !deviceObj.isDevice) {
                items.remove(i);
                refreshRequired = true;
                break;
            } else if ((i < items.size() - 1) && !deviceObj.isDevice && deviceObj.delay == 0
                    && (!items.get(i - 1).isDevice || !items.get(i + 1).isDevice || items.get(i - 1).locked)) {
                items.remove(i);
                refreshRequired = true;
                break;
            } else if (deviceObj.isDevice && !deviceObj.locked && i < items.size() - 1 && items.get(i + 1).isDevice) {
                final EditDeviceObj newObj = new EditDeviceObj();
                newObj.isDevice = false;
                // The new delay row takes the id and type of the device in front of it, just as
                // setDevices does.
                newObj.deviceId = deviceObj.deviceId;
                newObj.deviceType = deviceObj.deviceType;
                newObj.delay = 0;
                items.add(i + 1, newObj);
                refreshRequired = true;
                break;
            }
        }
        notifyDataSetChanged();
        if (refreshRequired) {
            normalizeItems();
        }

        // This runs again as each recursive call returns, but each time it copies the same final
        // list, so the backup ends up equal to the normalized items.
        backupDevices.clear();
        backupDevices.addAll(items);
    }

    /**
     * Resets the list of devices and the backup copy used for restoring it
     *
     * @param devices List of devices to show
     */
    public void setDevices(List<XMDevice> devices) {
        // For example, devices A, B (locked for "delay") and C become A, A-delay, B, C. No delay
        // follows the locked B or the last device C.
        items.clear();
        for (int i = 0; i < devices.size(); i++) {
            final XMDevice device = devices.get(i);
            EditDeviceObj mobileDeviceObj = new EditDeviceObj();
            mobileDeviceObj.isDevice = true;
            mobileDeviceObj.name = device.getName();
            mobileDeviceObj.details = device.getDeviceDetails();
            mobileDeviceObj.deviceId = device.getId();
            mobileDeviceObj.deviceType = device.getDeviceType();
            // The device row stores its delay too, but only a delay row shows it in an editable
            // field.
            mobileDeviceObj.delay = device.getDelay();
            mobileDeviceObj.externallyOwned = device.isExternallyOwned();
            // A device counts as locked only when its locked array contains the string "delay". A
            // null or empty array leaves the default of false.
            if (device.getLocked() != null && device.getLocked().length > 0) {
                mobileDeviceObj.locked = Arrays.asList(device.getLocked()).contains("delay");
            }
            items.add(mobileDeviceObj);
            if (i < devices.size() - 1 && !mobileDeviceObj.locked) {
                mobileDeviceObj = new EditDeviceObj();
                mobileDeviceObj.isDevice = false;
                mobileDeviceObj.deviceId = device.getId();
                mobileDeviceObj.deviceType = device.getDeviceType();
                // The delay row starts with the delay of the device in front of it, so a delay of
                // 0 shows the add-time button instead of the field.
                mobileDeviceObj.delay = device.getDelay();
                items.add(mobileDeviceObj);
            }
        }
        // The first backup is taken before any normalization runs.
        backupDevices = new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Locked is checked first, so a locked row uses type 2 whether or not it is a device.
        // Otherwise device rows are type 0 and delay rows are type 1. These numbers must match
        // onCreateViewHolder.
        if (items.get(position).locked) {
            return 2;
        }
        return items.get(position).isDevice ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final EditDeviceObj deviceObj = items.get(position);
        if (viewHolder.getItemViewType() == 0) {
            final DeviceDetailsViewHolder holder = (DeviceDetailsViewHolder) viewHolder;
            holder.nameView.setText(deviceObj.name);
            holder.detailsView.setText(deviceObj.details);
            // An externally owned device keeps the space its cross takes (INVISIBLE) but cannot be
            // deleted. The listener is cleared so a recycled holder does not keep a click handler
            // from an earlier row.
            if (deviceObj.externallyOwned) {
                holder.crossView.setVisibility(View.INVISIBLE);
                holder.crossView.setOnClickListener(null);
            } else {
                holder.crossView.setVisibility(View.VISIBLE);
                holder.crossView.setOnClickListener(v -> {
                    if (deviceObj.isDevice) {
                        // Uses the holder's current adapter position and not the bound position,
                        // because earlier moves may have shifted the row.
                        showDeleteConfirmation(deviceObj, viewHolder.getAdapterPosition());
                    } else {
                        items.remove(viewHolder.getAdapterPosition());
                        updateTimelineVisibility();
                    }
                });
            }
            // A touch on the handle starts a drag. It returns false so the touch is not consumed
            // and still reaches the other listeners.
            holder.handleView.setOnTouchListener((v, event) -> {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    ((EditMyDevicesTimelineFragment) dragListener).startDrag(viewHolder);
                }
                return false;
            });
        } else if (viewHolder.getItemViewType() == 1) {
            final DeviceDelayViewHolder holder = (DeviceDelayViewHolder) viewHolder;
            // Need to remove the text change listeners set when this viewHolder is attached to the recyclerView
            // and before it gets recycled by the adapter
            ((DeviceDelayViewHolder) viewHolder).delayEdit.removeTextChangedListener(((DeviceDelayViewHolder) viewHolder).textWatcher);
            if (deviceObj.delay == 0) {
                holder.timeDelayLayout.setVisibility(View.GONE);
                holder.addTimeLayout.setVisibility(View.VISIBLE);
                holder.addTimeLayout.setOnClickListener(v -> {
                    holder.timeDelayLayout.setVisibility(View.VISIBLE);
                    // Tapping "add time" gives the empty delay a starting value of 5. The rebind
                    // then shows the edit field with "5" in it.
                    deviceObj.delay = 5;
                    holder.addTimeLayout.setVisibility(View.GONE);
                    notifyDataSetChanged();
                    ((EditMyDevicesTimelineFragment) modificationListener).enableSave();
                });
            } else {
                holder.timeDelayLayout.setVisibility(View.VISIBLE);
                holder.addTimeLayout.setVisibility(View.GONE);
            }
            holder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field is ignored, so clearing the text keeps the last delay. Typing
                    // 12 updates the delay once it differs from the stored text and enables
                    // saving.
                    if (!TextUtils.isEmpty(s)) {
                        // The setText call below fires this watcher with the stored value, and
                        // this equality check keeps that call from counting as a user edit.
                        if (!TextUtils.equals(String.valueOf(items.get(viewHolder.getAdapterPosition()).delay), s)) {
                            items.get(viewHolder.getAdapterPosition()).delay = Integer.parseInt(String.valueOf(s));
                            ((EditMyDevicesTimelineFragment) modificationListener).enableSave();
                        }
                    }
                }
            };
            // The watcher must be attached before setText, and it is the one removed on the next
            // rebind.
            holder.delayEdit.addTextChangedListener(holder.textWatcher);
            holder.delayEdit.setText(String.valueOf(deviceObj.delay));
            holder.handleView.setOnTouchListener((v, event) -> {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    ((EditMyDevicesTimelineFragment) dragListener).startDrag(viewHolder);
                }
                return false;
            });
            holder.crossView.setOnClickListener(v -> {
                if (deviceObj.isDevice) {
                    showDeleteConfirmation(deviceObj, viewHolder.getAdapterPosition());
                } else {
                    // Removing a delay row skips the confirmation and records no id, and it relies
                    // on updateTimelineVisibility to refresh the list.
                    items.remove(viewHolder.getAdapterPosition());
                    updateTimelineVisibility();
                }
            });
        } else if (viewHolder.getItemViewType() == 2) {
            // Locked rows have no cross icon, so they can be dragged but not deleted here, and
            // their delay is shown as a read-only label.
            final ExternalDeviceDelayViewHolder holder = (ExternalDeviceDelayViewHolder) viewHolder;
            holder.nameView.setText(deviceObj.name);
            holder.detailsView.setText(deviceObj.details);
            // A zero delay hides the delay section. Otherwise the value is formatted into the
            // label string.
            if (deviceObj.delay == 0) {
                holder.timeDelayLayout.setVisibility(View.GONE);
            } else {
                holder.timeDelayLayout.setVisibility(View.VISIBLE);
                holder.delayLabel.setText(context.getString(R.string.device_time_delay_label3, deviceObj.delay));
            }
            holder.handleView.setOnTouchListener((v, event) -> {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    ((EditMyDevicesTimelineFragment) dragListener).startDrag(viewHolder);
                }
                return false;
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the device row and type 1 the editable delay row. Every other value,
        // which is type 2 from getItemViewType, inflates the locked row.
        if (viewType == 0) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_details_row, parent, false);
            return new DeviceDetailsViewHolder(view);
        } else if (viewType == 1) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_delay_row, parent, false);
            return new DeviceDelayViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.external_locked_device_delay_row, parent, false);
            return new ExternalDeviceDelayViewHolder(view);
        }
    }

    /**
     * A single row in the list. The boxed Boolean and Integer fields are unboxed in the
     * conditions, so code that sets them must not leave isDevice or delay null before they are
     * read.
     */
    class EditDeviceObj {
        Boolean isDevice;
        private String name;
        private String details;
        Integer delay;
        String deviceId;
        DeviceType deviceType;
        /**
         * These default to false, so delay rows and devices without a lock entry are never treated
         * as externally owned or locked.
         */
        Boolean externallyOwned = false;
        Boolean locked = false;

        EditDeviceObj() {
        }
    }

    /**
     * Row for an unlocked device, showing its name, details, drag handle and delete cross.
     */
    public static class DeviceDetailsViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {
        public final TextView nameView;
        public final TextView detailsView;
        public final ImageView handleView;
        public final ImageView crossView;

        public DeviceDetailsViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.device_name);
            detailsView = itemView.findViewById(R.id.device_details);
            handleView = itemView.findViewById(R.id.handle);
            crossView = itemView.findViewById(R.id.cross);
        }

        @Override
        public void onDragStart() {
            // Grey while the row is being dragged. onDragEnd sets it back to transparent.
            itemView.setBackgroundColor(0xFFCCCCCC);
        }

        @Override
        public void onDragEnd() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Row for a locked device: name, details, a drag handle and a read-only delay label, with no
     * delete control.
     */
    public static class ExternalDeviceDelayViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {
        public final TextView nameView;
        public final TextView detailsView;
        public final ImageView handleView;
        public final TextView delayLabel;
        public final LinearLayout timeDelayLayout;

        public ExternalDeviceDelayViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.device_name);
            detailsView = itemView.findViewById(R.id.device_details);
            handleView = itemView.findViewById(R.id.handle);
            delayLabel = itemView.findViewById(R.id.tv_device_time_delay);
            timeDelayLayout = itemView.findViewById(R.id.device_time_delay_layout);
        }

        @Override
        public void onDragStart() {
            itemView.setBackgroundColor(0xFFCCCCCC);
        }

        @Override
        public void onDragEnd() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Row for an editable delay between devices. It shows either the add-time button or the delay
     * field.
     */
    public static class DeviceDelayViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {
        public final ImageView handleView;
        public final ImageView crossView;
        public final LinearLayout timeDelayLayout;
        public final LinearLayout addTimeLayout;
        public final EditText delayEdit;
        /**
         * Holds the watcher currently attached to delayEdit so the next bind can detach it. It is
         * null until the holder is bound for the first time.
         */
        public TextWatcher textWatcher;

        public DeviceDelayViewHolder(View itemView) {
            super(itemView);
            handleView = itemView.findViewById(R.id.handle);
            timeDelayLayout = itemView.findViewById(R.id.device_time_delay_layout);
            addTimeLayout = itemView.findViewById(R.id.device_add_time_layout);
            delayEdit = itemView.findViewById(R.id.et_device_time_delay);
            crossView = itemView.findViewById(R.id.cross);
        }

        @Override
        public void onDragStart() {
            itemView.setBackgroundColor(0xFFCCCCCC);
        }

        @Override
        public void onDragEnd() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
