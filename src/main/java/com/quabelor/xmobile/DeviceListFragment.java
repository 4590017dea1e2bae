/*
 * Lists the active, supported devices of one recipient and lets the user toggle each one into or
 * out of the send selection. Arguments from newInstance seed the recipient, the selection and the
 * free-tier flag. onStart fetches the devices, populateDevices sorts and filters them into
 * DeviceRecipient rows, and DeviceListAdapter draws each row through a cached ViewHolder, greying
 * out paid devices on the free tier. Failures come back through DeviceListErrorConsumer to
 * handleHttpError, and a parallel user-details request may rename the recipient through
 * UserDetailsCallback. The selection is written back to the activity's intent in onDestroy.
 */
package com.quabelor.xmobile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import app.util.strings.StringHelpers;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.quabelor.xmobile.model.RecipientType;
import com.quabelor.xmobile.model.StarredContact;
import com.quabelor.xmobile.model.User;
import com.quabelor.xmobile.model.devices.DeviceType;
import com.quabelor.xmobile.model.devices.xmdevices.AndroidPushXMDevice;
import com.quabelor.xmobile.model.devices.xmdevices.ApplePushXMDevice;
import com.quabelor.xmobile.model.devices.xmdevices.DevicesWrapper;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.model.workflow.Recipient;
import com.quabelor.xmobile.service.retrofit.SendMessageUtil;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.widget.UpgradeButton;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class DeviceListFragment extends ListFragment {
    static final String TAG = DeviceListFragment.class.getSimpleName();
    /**
     * Device types the list can show; populateDevices drops any active device whose type is not in
     * this list.
     */
    private final List<DeviceType> supportedDeviceTypes =
            Arrays.asList(DeviceType.EMAIL, DeviceType.VOICE,
                    DeviceType.TEXT_PHONE, DeviceType.TEXT_PAGER, DeviceType.NUMERIC_PAGER,
                    DeviceType.APPLE_PUSH, DeviceType.ANDROID_PUSH, DeviceType.BLACKBERRY_PUSH);
    /**
     * Passed to the adapter as the click handler for rows disabled on the free tier, so tapping
     * their name or details shows the upgrade snackbar instead of selecting the device.
     */
    private final View.OnClickListener upgradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((XActivity)requireActivity()).showUpgradeSnackbar();
        }
    };
    /**
     * Read once from the arguments in onCreate; when set, rows for devices that are not free are
     * disabled.
     */
    private boolean freeTier;
    /**
     * Created anew in each onStart and disposed in onStop, because a disposed CompositeDisposable
     * immediately disposes anything added to it later.
     */
    private CompositeDisposable disposables;
    private ArrayAdapter<DeviceRecipient> adapter;
    /**
     * Backing list of the adapter; populateDevices fills it through the adapter rather than
     * directly.
     */
    private List<DeviceRecipient> recipients;
    /**
     * Shared with the adapter, which reads it to draw the checkmarks; clicks add and remove
     * entries, and onDestroy writes it back to the activity's intent.
     */
    private ArrayList<Recipient> selectedRecipients;
    /**
     * The person whose devices are listed; each row's Recipient is built from it with device
     * fields added.
     */
    private Recipient currentRecipient;
    /**
     * Last dialog shown by handleHttpError; it is checked so that a second 403 or 404 does not
     * stack another dialog while one is on screen.
     */
    private AlertDialog dialog;

    /**
     * Package-private so DeviceListErrorConsumer and UserDetailsCallback can read the current
     * account and the starred contacts.
     */
    XSharedPreferencesManager preferencesManager;
    private SendMessageUtil sendMessageUtil;

    /**
     * Creates the fragment with the arguments onCreate reads: the recipient whose devices are
     * listed, the current selection, and whether the product tier is free.
     */
    public static DeviceListFragment newInstance(Recipient currentRecipient, List<Recipient> selectedRecipients, boolean isProductTierFree) {
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("EXTRA_CURRENT_SELECTED_RECIPIENT", currentRecipient);
        // Copied into an ArrayList because a Bundle stores parcelable lists only as ArrayList.
        arguments.putParcelableArrayList("EXTRA_UPDATED_SELECTED_RECIPIENTS", new ArrayList<>(selectedRecipients));
        arguments.putBoolean("EXTRA_IS_PRODUCT_TIER_FREE", isProductTierFree);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The arguments are only set by newInstance, so the fragment must be created that way.
        currentRecipient = getArguments().getParcelable("EXTRA_CURRENT_SELECTED_RECIPIENT");
        selectedRecipients = getArguments().getParcelableArrayList("EXTRA_UPDATED_SELECTED_RECIPIENTS");
        freeTier = getArguments().getBoolean("EXTRA_IS_PRODUCT_TIER_FREE");
        recipients = new ArrayList<>();

        // The cast requires the application object to be a QuabeLorApplication.
        QuabeLorApplication app = (QuabeLorApplication) requireActivity().getApplication();
        preferencesManager = app.getSharedPreferencesManager();
        sendMessageUtil = app.getSendMessageUtil();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every menu item so that none from the host show on this screen, then tells the
        // host, which must be a SendActivity for this cast to hold.
        menu.clear();
        ((SendActivity)requireActivity()).onFragmentMenuCleared();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_list_fragment_layout, container, false);

        // The adapter wraps the same recipients list, so rows added through it land in that list.
        adapter = new DeviceListAdapter(requireActivity(), recipients, upgradeClickListener);
        setListAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The result of this screen leaves through the activity's intent: the selection after this
        // screen's toggles, plus a flag asking for the keyboard.
        requireActivity().getIntent().putParcelableArrayListExtra("EXTRA_UPDATED_SELECTED_RECIPIENTS", selectedRecipients);
        requireActivity().getIntent().putExtra("EXTRA_SHOW_KEYBOARD_EXPLICIT", true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Recipient equality decides the toggle, so a second tap on the same device removes the
        // Recipient the first tap added.
        Recipient r = adapter.getItem(position).getRecipient();

        // Toggle this device coming and going from selectedRecipients.
        if (!selectedRecipients.contains(r)) {
            selectedRecipients.add(r);
        } else {
            selectedRecipients.remove(r);
        }
        // Redraws so that the tapped row's indicator switches between the plus icon and the
        // checkmark.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        ActionBar actionBar = ((SendActivity)requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Falls back to a generic title when no recipient was passed.
            actionBar.setTitle(currentRecipient != null
                    ? currentRecipient.getDisplayName()
                    : requireActivity().getResources().getString(R.string.device_list_title));
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        // Made before super.onStart so the subscription below always has a live container.
        disposables = new CompositeDisposable();
        super.onStart();

        // A result that arrives after the fragment has stopped being resumed is dropped without
        // populating the list.
        Consumer<DevicesWrapper> sendSuccessConsumer = devices -> {
            if (isResumed()) {
                SpinnerUtil.hideSpinner(requireActivity());
                populateDevices(devices.getDevices());
            }
        };

        // Error handling is in DeviceListErrorConsumer. The 401 code is passed to its superclass
        // along with this fragment.
        DeviceListErrorConsumer httpError = new DeviceListErrorConsumer(this, this, 401);

        // The request is keyed by the recipient's target name. The spinner appears at subscription
        // and is hidden by the success consumer or by the error consumer's other-error path.
        Disposable disposable = sendMessageUtil.fetchPeopleDevices(currentRecipient.getTargetName())
            .doOnSubscribe(disposables -> SpinnerUtil.showSpinner(requireActivity()))
            .subscribe(sendSuccessConsumer, httpError);

        disposables.add(disposable);
    }

    @Override
    public void onStop() {
        // Ends the device-fetch subscription so that no callback reaches the fragment after it
        // stops.
        disposables.dispose();
        super.onStop();
        ((XActivity) requireActivity()).dismissUpgradeSnackbar();
    }

    /**
     * Turns the status code of a failed device fetch into what the user sees. Example: a 403 for a
     * recipient who is a starred contact opens a non-cancelable dialog asking whether to remove
     * the contact, and a 403 for anyone else shows a toast; the list is cleared in both cases. A
     * 404 opens a dialog whose OK removes the starred contact and goes back. A 408 shows a timeout
     * toast, and 500 or any other code shows the connection-error toast.
     */
    static void handleHttpError(DeviceListFragment fragment, int statusCode) {
        switch (statusCode) {
            case 403:
                // Set when the recipient, compared as a StarredContact built from first name, last
                // name and target name, is among the stored starred contacts.
                boolean contactDeleted = false;
                if (fragment.currentRecipient != null) {
                    StarredContact contactToDelete = new StarredContact(
                            fragment.currentRecipient.getFirstName(),
                            fragment.currentRecipient.getLastName(),
                            fragment.currentRecipient.getTargetName()
                        );
                    contactDeleted = fragment.preferencesManager.getStarredContacts().contains(contactToDelete);
                }

                if (contactDeleted) {
                    // Only one dialog at a time: a new one is built when none exists or the last
                    // one is no longer showing.
                    if (fragment.dialog == null || !fragment.dialog.isShowing()) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireActivity(), 0);
                        builder.setMessage(fragment.requireActivity().getString(R.string.unauthorized_access_contact))
                            .setTitle(fragment.requireActivity().getString(R.string.contact_not_available));

                        // Both buttons go back only when the back stack has an entry; Yes first
                        // removes the starred contact.
                        builder.setPositiveButton(R.string.cancel_response_yes, (dialog2, which) -> {
                            if (fragment.requireActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                                fragment.saveStarredContact();
                                fragment.requireActivity().onBackPressed();
                            }
                        }).setNegativeButton(R.string.cancel_response_no, (dialog2, which) -> {
                            if (fragment.requireActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                                fragment.requireActivity().onBackPressed();
                            }
                        });

                        // Not cancelable, so the user must pick one of the buttons.
                        builder.setCancelable(false);

                        fragment.dialog = builder.create();
                        fragment.dialog.show();
                    }
                } else {
                    fragment.showToast(fragment.requireActivity().getString(R.string.unauthorized_access_device_list));
                }

                // Runs for every 403, whether a dialog or a toast was shown, so no stale rows stay
                // visible.
                fragment.adapter.clear();
                break;

            case 404:
                if (fragment.dialog == null || !fragment.dialog.isShowing()) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireActivity(), 0);
                    builder.setMessage(fragment.requireActivity().getString(R.string.contact_not_available_message))
                            .setTitle(fragment.requireActivity().getString(R.string.contact_not_available));

                    // OK removes the starred contact and returns to the previous screen, but only
                    // when the back stack holds an entry.
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                        if (fragment.requireActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                            fragment.saveStarredContact();
                            fragment.requireActivity().onBackPressed();
                        }
                    });

                    builder.setCancelable(false);
                    fragment.dialog = builder.create();
                    fragment.dialog.show();

                }
                break;

            case 408:
                fragment.showToast(fragment.requireActivity().getString(R.string.timeout_error));
                break;
            // A 500 falls through to the same toast as any unlisted code.
            case 500:
            default:
                fragment.showToast(fragment.requireActivity().getString(R.string.connection_error));
                break;
        }
    }

    /**
     * True when the first or the last name differs from the current recipient's, compared
     * case-sensitively with equals; for example, Ann Lee against Anne Lee gives true.
     */
    static boolean hasNameChanged(DeviceListFragment fragment, User updatedUser) {
        if (updatedUser.getFirstName().equals(fragment.currentRecipient.getFirstName())
                && updatedUser.getLastName().equals(fragment.currentRecipient.getLastName()))
            return false;
        else
            return true;
    }

    /**
     * Swaps the stored starred contact keyed by the recipient's present names for one built from
     * the fetched user, including its identifier and site name. It reads currentRecipient's names,
     * so it must run before applyUserName changes them.
     */
    static void replaceStarredContact(DeviceListFragment fragment, User updatedUser) {
        StarredContact oldContact = new StarredContact(
                fragment.currentRecipient.getFirstName(),
                fragment.currentRecipient.getLastName(),
                fragment.currentRecipient.getTargetName());
        StarredContact newContact = new StarredContact(
                updatedUser.getFirstName(),
                updatedUser.getLastName(),
                updatedUser.getIdentifier(),
                updatedUser.getSite().getName());

        fragment.preferencesManager.replaceStarredContact(oldContact, newContact);
    }

    /**
     * Writes the fetched names into currentRecipient and replaces the first row with a row built
     * from it, which has no details and is not privileged. The adapter must already hold at least
     * one row, since getItem(0) is read first.
     */
    static void applyUserName(DeviceListFragment fragment, User updatedUser) {
        fragment.currentRecipient.setFirstName(updatedUser.getFirstName());
        fragment.currentRecipient.setLastName(updatedUser.getLastName());
        fragment.adapter.remove(fragment.adapter.getItem(0));
        DeviceRecipient recip = new DeviceRecipient(fragment.currentRecipient);
        fragment.adapter.insert(recip, 0);
    }

    /**
     * Sorts the fetched devices, rebuilds the rows from the active ones of supported types, and
     * asks for the upgrade snackbar when any listed device is not free. It also starts the
     * user-details request.
     */
    private void populateDevices(List<XMDevice> devices) {
        // Orders by name when both names exist and differ; otherwise by sequence, with a missing
        // sequence counted as 0. Example: two devices named Work with sequences 2 and null compare
        // as 2 - 0 = 2, so the one with no sequence comes first.
        Collections.sort(devices, (o1, o2) -> {
            String name1 = o1.getName();
            String name2 = o2.getName();
            if (name1 != null && name2 != null) {
                int n = name1.compareTo(name2);
                if (n != 0) {
                    return n;
                }
            }
            Integer sequence1 = o1.getSequence();
            if (sequence1 == null) {
                sequence1 = 0;
            }
            Integer sequence2 = o2.getSequence();
            if (sequence2 == null) {
                sequence2 = 0;
            }
            return sequence1 - sequence2;
        });
        // Old rows are cleared first, so a repeated fetch replaces the list rather than adding to
        // it.
        adapter.clear();

        boolean isPaidDeviceInList = false;

        // The user-details request runs alongside the list. UserDetailsCallback may later rename
        // currentRecipient and replace row 0.
        if(!Strings.isNullOrEmpty(currentRecipient.getTargetName())) {
            sendMessageUtil.loadUser(currentRecipient.getTargetName(), new UserDetailsCallback(this));
        }

        for (XMDevice d : devices) {
            // Inactive devices and types outside supportedDeviceTypes never get a row.
            if (d.getStatus().isActive()) {
                if (supportedDeviceTypes.contains(d.getDeviceType())) {
                    if (!d.getDeviceType().isFreeDevice()) {
                        isPaidDeviceInList = true;
                    }
                    // Each row's recipient copies the person's recipient and adds the device name,
                    // the device type's enum name (read back with DeviceType.valueOf in bind) and
                    // the DEVICE recipient type.
                    Recipient.Builder builder = new Recipient.Builder(this.currentRecipient);
                    builder.setDeviceName(d.getName());
                    builder.setDeviceType(d.getDeviceType().name());
                    builder.setType(RecipientType.DEVICE);
                    Recipient r = builder.build();

                    DeviceRecipient deviceToAdd;
                    // Push devices show a fixed mobile-device description instead of their own
                    // details; a missing privileged flag counts as false.
                    if (d
                     instanceof
                     AndroidPushXMDevice || d instanceof ApplePushXMDevice) {
                     deviceToAdd = new DeviceRecipient(r, requireActivity().getString(R.string.mobile_device_description), d.getPrivileged() != null ? d.getPrivileged() : false );
                    } else {
                        deviceToAdd = new DeviceRecipient(r, d.getDeviceDetails(), d.getPrivileged() != null ? d.getPrivileged() : false );
                    }
                    adapter.add(deviceToAdd);
                }
            }
        }

        // The upgrade snackbar is requested only when at least one paid device made it into the
        // list.
        if (isPaidDeviceInList) {
            ((XActivity) requireActivity()).showUpgradeSnackbarIfNeeded();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes from the starred contacts the contact built from the recipient's first name, last
     * name and target name; the 403 and 404 dialogs call this before going back.
     */
    private void saveStarredContact() {
        StarredContact contact = new StarredContact(
                currentRecipient.getFirstName(),
                currentRecipient.getLastName(),
                currentRecipient.getTargetName()
        );
        preferencesManager.removeStarredContact(contact);
    }

    private void showToast(String msg) {
        Toast.makeText(requireActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * This is the model object for the ListView, containing both the {@link Recipient}
     * for the device, as well as a string of information about what device it really is.
     */
    private static class DeviceRecipient {
        private final Recipient recipient;
        private final String details;
        /**
         * A Boolean so that the one-argument constructor can leave it null; isPrivileged reads
         * null as false.
         */
        private final Boolean privileged;


        public DeviceRecipient(Recipient recipient, String details, boolean isPrivileged) {
            this.recipient = recipient;
            this.details = details;
            this.privileged = isPrivileged;
        }

        /**
         * Row for the recipient itself, with no details and no privileged mark; the recipient must
         * not be null.
         */
        public DeviceRecipient(Recipient recipient) {
            Objects.requireNonNull(recipient);
            this.recipient = recipient;
            this.details = null;
            this.privileged = null;
        }

        String getDetails() {
            return details;
        }

        Recipient getRecipient() {
            return recipient;
        }

        public boolean isPrivileged() {
            return privileged != null && privileged;
        }
    }

    /**
     * An inner class rather than a static one, because it reads the fragment's selection and
     * free-tier flag for each row.
     */
    private class DeviceListAdapter extends ArrayAdapter<DeviceRecipient> {
        private final View.OnClickListener disabledClickListener;
        /**
         * Creates a new adapter backed by the given recipients.
         *
         * @param context   The current context.
         * @param recipients The list of DeviceRecipient objects to show.
         * @param disabledClickListener listener for rows of devices that are not available in the free tier.
         */
        public DeviceListAdapter(Context context, List<DeviceRecipient> recipients, View.OnClickListener disabledClickListener) {
            super(context, R.layout.device_list_item, recipients);
            this.disabledClickListener = disabledClickListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceRecipient deviceRecipient = getItem(position);
            // The selection is checked on every draw, so toggles show up after
            // notifyDataSetChanged.
            boolean isSelected = selectedRecipients.contains(
                    deviceRecipient.getRecipient());

            // Reuses the recycled row view when the list offers one; the holder stored in its tag
            // is reused with it.
            if (convertView == null) {
                convertView = requireActivity().getLayoutInflater().inflate(R.layout.device_list_item,
                        parent, false);
            }
            ViewHolder viewHolder = ViewHolder.from(convertView);
            viewHolder.bind(deviceRecipient, isSelected, freeTier, disabledClickListener);
            return convertView;
        }
    }

    /**
     * Caches the views and resources of one list row.
     */
    private static class ViewHolder {
        private final TextView nameView;
        private final TextView detailsView;
        private final ImageView indicatorView;
        @SuppressWarnings("SpellCheckingInspection")
        private final Drawable greenIcon;
        private final UpgradeButton upgradeButton;
        /**
         * Drawn over the selection icon on rows disabled by the free tier.
         */
        private final Drawable greyIcon;
        private final int textColor;
        private final int disabledTextColor;
        private final String privilegedText;

        /**
         * Looks up the row's views and loads the colors, icons and privileged label once per row
         * view rather than on every bind.
         */
        private ViewHolder(View item) {
            nameView = item.findViewById(R.id.device_name);
            detailsView = item.findViewById(R.id.device_details);
            indicatorView = item.findViewById(R.id.selection_indicator);
            upgradeButton = item.findViewById(R.id.upgrade_button);

            Context context = item.getContext();
            textColor = ContextCompat.getColor(context, R.color.xBlackText);
            disabledTextColor = context.getColor(R.color.xDisabledText);
            greenIcon = context.getDrawable(R.drawable.ic_circle_plus_green);
            greyIcon = context.getDrawable(R.drawable.ic_circle_plus_grey);
            privilegedText = context.getString(R.string.privileged_device_text_indicator);
        }

        /**
         * Return the {@link ViewHolder} associated with {@code itemView} if there is one; otherwise,
         * construct one, with passed {@link View} as argument.
         *
         * @param itemView the view for this holder
         *
         * @return the instance of ViewHolder for {@code view}.
         */
        public static ViewHolder from(View itemView) {
            Preconditions.checkNotNull(itemView, "view must not be null");

            // A tag that is missing or of another type is replaced with a new holder.
            if (!(itemView.getTag() instanceof ViewHolder)) {
                itemView.setTag(new ViewHolder(itemView));
            }

            return (ViewHolder) itemView.getTag();
        }

        /**
         * Bind the attributes of the passed {@link DeviceRecipient} object to this table row.
         *
         * @param deviceRecipient the DeviceRecipient for this table row.
         * @param isSelected whether the recipient is selected
         * @param isFreeTier whether the user's account is in free tier
         * @param disabledItemClickHandler listener to attach to the name and detail text fields of a disabled device
         */
        void bind(DeviceRecipient deviceRecipient, boolean isSelected, boolean isFreeTier, View.OnClickListener disabledItemClickHandler) {
            Preconditions.checkNotNull(deviceRecipient, "deviceRecipient must not be null");
            Preconditions.checkNotNull(disabledItemClickHandler, "disabledItemClickHandler must not be null");
            Recipient recipient = deviceRecipient.getRecipient();
            // A row without a recipient gets no name unless it is privileged.
            String deviceName = recipient != null ? recipient.getDeviceName() : null;
            if (deviceRecipient.isPrivileged()) {
                // Privileged devices get the label after a space: a device named Work shows Work,
                // a space, then the privileged text. With no name, only the label is shown.
                deviceName = (deviceName != null ? StringHelpers.concatStringObject(deviceName, " ") : "") + privilegedText;
            }
            nameView.setText(deviceName);
            detailsView.setText(deviceRecipient.getDetails());
            if (isSelected) {
                indicatorView.setImageResource(R.drawable.ic_checkmark_green);
            } else {
                indicatorView.setImageResource(R.drawable.ic_circle_plus_green);
            }

            // A row is disabled only when it has a recipient and a device type, the tier is free,
            // and that type is a paid one; every other row is enabled.
            boolean isEnabled = recipient == null || recipient.getDeviceType() == null || !isFreeTier || DeviceType.valueOf(recipient.getDeviceType()).isFreeDevice();

            // A recycled row may come from a disabled device, so both states are applied.
            if (isEnabled) {
                nameView.setTextColor(textColor);
                nameView.setOnClickListener(null);
                detailsView.setTextColor(textColor);
                detailsView.setOnClickListener(null);
                // A listener, even a null one, makes a view clickable; the taps go to the row again.
                nameView.setClickable(false);
                detailsView.setClickable(false);
                // The indicator keeps the selection's icon set above.
            } else {
                nameView.setTextColor(disabledTextColor);
                nameView.setOnClickListener(disabledItemClickHandler);
                detailsView.setTextColor(disabledTextColor);
                detailsView.setOnClickListener(disabledItemClickHandler);
                indicatorView.setImageDrawable(greyIcon);
            }

            // The upgrade button is visible exactly on disabled rows.
            upgradeButton.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        }
    }
}
