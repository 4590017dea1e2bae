/*
 * Shows one contact's devices as a vertical timeline list under a header of contact details, with
 * a star toggle and a temporary-absence menu action. Each start clears the list, fetches the
 * contact's devices, fills the adapter and then fetches the person record. That record becomes
 * latestContactInfo, which drives a privilege check and the header fill, with an extra site lookup
 * when the record has a site id but no site name. The injected contact, latestContactInfo, the
 * adapter and the menu items are the state these steps share. Several network callbacks drop their
 * results once the fragment is no longer resumed.
 */
package com.quabelor.xmobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.f2prateek.dart.Dart;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.StarredContact;
import com.quabelor.xmobile.model.XMSite;
import com.quabelor.xmobile.model.contact.GroupShiftOccurrenceDetails;
import com.quabelor.xmobile.model.devices.DeviceType;
import com.quabelor.xmobile.model.devices.xmdevices.DevicesWrapper;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.model.xm.XMPerson;
import com.quabelor.xmobile.model.xm.XMPersonResultList;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.ResourcesExtensionsKt;
import com.quabelor.xmobile.ui.resource.PeopleResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.ui.resource.SitesResource;
import com.quabelor.xmobile.ui.resource.xm.XMGroupResource;
import com.quabelor.xmobile.ui.resource.xm.XMPeopleResource;
import com.quabelor.xmobile.utils.MiscUtil;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.FragmentResumeAwareConsumer;
import com.quabelor.xmobile.utils.retrofit.FragmentResumeAwareRetrofitErrorConsumer;
import com.quabelor.xmobile.utils.retrofit.RetrofitErrorConsumer;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.RetrofitUtils;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.HttpException;
import retrofit2.Response;

public class ContactDetailsTimelineFragment extends ListFragment {

    public static final String TAG = ContactDetailsTimelineFragment.class.getSimpleName();

    /**
     * Injected by Dart from the arguments in onCreate, and from saved state in onCreateView;
     * injection throws without it. Its id, names, target name and site name key the
     * starred-contacts entry.
     */
    XMPerson contact;
    /**
     * Optional injected shift occurrence; when it carries a group id, checkPrivileges can fall
     * back to a group supervisor lookup.
     */
    GroupShiftOccurrenceDetails groupShiftOccurrenceDetails;

    /**
     * A single error dialog is kept, and the show* methods build a new one only when none is
     * showing, so repeated errors don't stack dialogs.
     */
    private AlertDialog dialog;
    /**
     * Device list from the latest devices request, or an empty list when the response had no body.
     * onDevicesLoaded iterates it, so it is set before that call.
     */
    private List<XMDevice> devices;
    private ArrayAdapter<XMDevice> adapter;

    private View headerView;
    private View footerView;

    private MenuItem starItem;
    private MenuItem temporaryAbsenceItem;

    /**
     * Both click listeners come from the hosting XNavDrawerActivity in onActivityCreated and are
     * null under any other host; the device row listeners check for null.
     */
    private TemporaryAbsenceClickedListener temporaryAbsenceClickedListener;
    private XmDeviceClickedListener deviceClickedListener;

    /**
     * Person record from the latest getPerson call, or a copy of contact when that call failed
     * with a non-401 HTTP error while resumed. checkPrivileges and populateDetails require it
     * non-null, and populateContactDetails fills the header from it.
     */
    XMPerson latestContactInfo;

    private int disabledTextColor;
    private int blueColor;

    private float blackTextAlpha;
    private float disabledTextAlpha;

    /**
     * Takes the feature toggle's free-tier flag. When it is true, rows whose device type isn't
     * free are dimmed and send their clicks to the upgrade prompt.
     */
    private boolean isPrivileged;

    private XSharedPreferencesManager preferencesManager;
    private RetrofitFactory retrofitFactory;

    /**
     * Holds only the current privilege check subscription, which onDestroy disposes.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Clicks on dimmed device rows show the upgrade snackbar; the long-click variant does the same
     * and returns true to consume the event.
     */
    private final View.OnClickListener upgradeClickListener =
            view -> ((XActivity) requireActivity()).showUpgradeSnackbar();

    private final View.OnLongClickListener upgradeLongClickListener = view -> {
        upgradeClickListener.onClick(view);
        return true;
    };

    /**
     * Long press on an enabled row returns false (not consumed) when there is no listener or no
     * position tag, true when that position has no device, and otherwise whatever the copy dialog
     * call returns.
     */
    private final View.OnLongClickListener deviceLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (deviceClickedListener == null || v.getTag() == null) {
                return false;
            }

            // The tag is the adapter position set in getView; ListView passes adapter positions
            // there, so the header row doesn't shift it.
            int position = (Integer) v.getTag();
            XMDevice device = adapter.getItem(position);
            if (device == null) {
                return true;
            }

            return deviceClickedListener.showCopyToClipboardDialog(device, v.findViewById(R.id.device_details));
        }
    };

    private final View.OnClickListener deviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is attached only in the adapter's getView, so clicks can only arrive
            // after the adapter exists.
            Preconditions.checkNotNull(adapter, "onClick called while adapter not set");

            if (deviceClickedListener == null || v.getTag() == null) {
                return;
            }

            int position = (Integer) v.getTag();
            XMDevice device = adapter.getItem(position);
            // Devices with no details text are ignored, so tapping them does nothing.
            if (device == null || Strings.isNullOrEmpty(device.getDeviceDetails())) {
                return;
            }

            deviceClickedListener.onDeviceClicked(device);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A host other than XNavDrawerActivity leaves both listeners null, so device taps are then
        // ignored.
        FragmentActivity activity = requireActivity();
        if (activity instanceof XNavDrawerActivity) {
            XNavDrawerActivity xNavDrawerActivity = (XNavDrawerActivity) activity;
            deviceClickedListener = xNavDrawerActivity.deviceClickedListener;
            temporaryAbsenceClickedListener = xNavDrawerActivity.temporaryAbsenceClickedListener;
        } else {
            deviceClickedListener = null;
            temporaryAbsenceClickedListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Fills contact and groupShiftOccurrenceDetails from the arguments; this throws
        // IllegalStateException when "contact" is absent.
        Dart.inject(this, getArguments());

        // The preferences manager, the Retrofit factory and the tier flag all come from the
        // application object.
        QuabeLorApplication application = (QuabeLorApplication) requireActivity().getApplication();
        preferencesManager = application.getSharedPreferencesManager();
        retrofitFactory = application.getRetrofitFactory();
        isPrivileged = application.getFeatureToggleUtil().isFreeProductTier();

        Context context = getContext();

        ContextCompat.getColor(context, R.color.xRed);
        disabledTextColor = context.getColor(R.color.xDisabledText);
        blueColor = context.getColor(R.color.xBlue);

        // Alpha values for enabled and dimmed row text, read as float dimensions.
        blackTextAlpha = ResourcesExtensionsKt.getFloatDimen(getResources(), R.dimen.xBlackText);
        disabledTextAlpha = ResourcesExtensionsKt.getFloatDimen(getResources(), R.dimen.xDisabledText);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is rebuilt from scratch on each call, so both items and their action views are
        // recreated and the fields point at the new ones.
        menu.clear();

        XNavDrawerActivity activity = (XNavDrawerActivity) requireActivity();
        // The temporary-absence action (id 3) starts hidden and is shown only through
        // setTemporaryAbsenceVisible, which receives checkPrivileges' result.
        temporaryAbsenceItem = menu.add(Menu.NONE, 3, Menu.NONE,
                R.string.viewTemporaryAbsences);
        ImageButton temporaryAbsencesImageButton = new ImageButton(requireActivity());

        temporaryAbsencesImageButton.setId(R.id.temporary_absences);
        temporaryAbsencesImageButton.setImageResource(R.drawable.ic_icon_absences);
        temporaryAbsencesImageButton.setForegroundGravity(Gravity.CENTER);
        temporaryAbsencesImageButton.setBackgroundColor(Color.TRANSPARENT);
        temporaryAbsencesImageButton.setPadding(33, 33, 33, 33);
        // Opens absences for the injected contact and shift occurrence through the host's
        // listener.
        temporaryAbsencesImageButton.setOnClickListener(view -> temporaryAbsenceClickedListener.showAbsenceForPerson(contact, groupShiftOccurrenceDetails));
        temporaryAbsenceItem.setActionView(temporaryAbsencesImageButton);
        temporaryAbsenceItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        temporaryAbsenceItem.setVisible(false);

        // Star toggle (id 2); its checkbox stays disabled until populateContactDetails enables it
        // and sets its checked state from storage.
        starItem = menu.add(Menu.NONE, 2, Menu.NONE, R.string.toggleStarring);
        CheckBox starCheckbox = new CheckBox(requireActivity());

        starCheckbox.setButtonDrawable(R.drawable.star_checkbox_selector);
        starCheckbox.setGravity(Gravity.CENTER);
        starCheckbox.setPadding(33, 33, -33, 33);
        // Every change in the checked state is written to starred-contacts storage, including
        // changes made by setChecked in populateContactDetails.
        starCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> updateStarred(isChecked));
        starItem.setActionView(starCheckbox);
        // requestContactInfo disables the checkbox again at the start of each reload, so it can't
        // be toggled while data loads.
        starItem.getActionView().setEnabled(false);
        activity.populateMenu(menu);
        activity.setDrawerIndicatorEnabled(false);
        activity.getSupportActionBar().setElevation(getResources().getDimension(R.dimen.toolbarElevation));
        activity.getSupportActionBar().setDisplayOptions(10);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        starItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On recreation the saved state is injected over the arguments only when it carries
        // "contact", since injection throws without it.
        if (savedInstanceState != null && savedInstanceState.containsKey("contact")) {
            Dart.inject(this, savedInstanceState);
        }

        View v = inflater.inflate(
                R.layout.contact_details_timeline, container, false);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Refresh reruns the whole load sequence: devices first, then the person record, then
            // privileges and details.
            case R.id.refresh_link_item:
                requestContactInfo();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloading on every start makes the list and header reflect the server each time the
        // fragment becomes visible.
        requestContactInfo();
    }

    @Override
    public void onStop() {
        // Hides the upgrade snackbar that onDevicesLoaded may have shown, so it doesn't outlive
        // the screen.
        super.onStop();

        ((XActivity) requireActivity()).dismissUpgradeSnackbar();
    }

    @Override
    public void onDestroy() {
        // Disposes the pending privilege check, the only subscription kept in disposables.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MiscUtil.setupUI(requireActivity(), view, false);
        // Rows show devices in adapter order; each row reads the device before it through
        // deviceAt, and the delays of earlier rows, to draw the timeline.
        adapter = new ArrayAdapter<XMDevice>(view.getContext(), R.layout.contact_device_timeline_list_item) {
            // Returns the device at index pos - 1 when 1 <= pos < getCount(), otherwise null. With
            // 3 devices, deviceAt(2) is item 1 and deviceAt(3) is null.
            private XMDevice deviceAt(int pos) {
                return (pos > 0 && pos < getCount()) ? adapter.getItem(pos - 1) : null;
            }

            @Override
            public boolean isEmpty() {
                // Reports non-empty even with zero devices, so the ListView never treats the list
                // as empty; the no-devices message is shown through its own layout instead.
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View contactDeviceTimelineViewItem = convertView;

                // if it's not recycled, initialize some attributes
                if (contactDeviceTimelineViewItem == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    contactDeviceTimelineViewItem = inflater.inflate(
                            R.layout.contact_device_timeline_list_item, null);
                }

                XMDevice device = getItem(position);
                Preconditions.checkNotNull(device, "Unable to get item at position " + position);
                // A row is enabled unless isPrivileged is set and the device type isn't free.
                boolean isEnabled = !isPrivileged || device.getDeviceType().isFreeDevice();
                boolean isObscurePrivilegedDevice = XMDevice.Companion.isObscuredPrivilegedDevice(device);

                TextView deviceNameTextView = contactDeviceTimelineViewItem.findViewById(R.id.device_name);
                deviceNameTextView.setText(XMDevice.Companion.generateAnnotatedDeviceName(device, isPrivileged, getContext(), null));

                TextView deviceDetailsTextView = contactDeviceTimelineViewItem.findViewById(R.id.device_details);
                deviceDetailsTextView.setText(device.getDeviceDetails());

                TextView dotTextView = contactDeviceTimelineViewItem.findViewById(
                        R.id.timeline_dot_text);
                View timelineTopLine = contactDeviceTimelineViewItem.findViewById(
                        R.id.timeline_above_dot);

                // The first device gets the start label and no line above its dot.
                if (position == 0) {
                    dotTextView.setVisibility(View.VISIBLE);
                    dotTextView.setText(R.string.start_label);
                    timelineTopLine.setVisibility(View.INVISIBLE);
                } else {
                    // The dot shows a time only when the previous device has a non-zero delay.
                    // With delays [5, 0, 10], row 1 shows a label and row 2 hides its dot because
                    // row 1's delay is 0.
                    XMDevice previousDevice = deviceAt(position);
                    boolean showTimeLabel = previousDevice != null &&
                            previousDevice.getDelay() != null &&
                            previousDevice.getDelay() != 0;

                    if (showTimeLabel) {
                        dotTextView.setVisibility(View.VISIBLE);

                        String timeLabel = "";

                        // Sums the delays of all earlier devices, skipping nulls, so the label
                        // counts minutes since the start rather than since the previous device.
                        // With delays [5, 3, 10], row 2 shows 8.
                        if (deviceAt(position) != null) {
                            int delay = 0;
                            for (int i = 0; i < position; i++) {
                                Integer earlierDelay = adapter.getItem(i).getDelay();
                                if (earlierDelay != null) {
                                    delay += earlierDelay;
                                }
                            }
                            timeLabel = getString(R.string.my_devices_time_label_m, delay);
                        }

                        dotTextView.setText(timeLabel);
                        timelineTopLine.setVisibility(View.VISIBLE);
                    } else {
                        dotTextView.setVisibility(View.GONE);
                        timelineTopLine.setVisibility(View.VISIBLE);
                    }
                }

                // The last device has no following device to wait for, so its delay row is hidden.
                boolean isLastItem = position == getCount() - 1;
                Integer delay = device.getDelay();
                View delayRow = contactDeviceTimelineViewItem.findViewById(
                        R.id.timeline_delay_row);

                // Colors only the minute part of the delay sentence: indexOf finds where the
                // formatted minutes sit inside the full sentence, and the span covers exactly that
                // substring.
                if (delay != null && delay != 0 && !isLastItem) {
                    delayRow.setVisibility(View.VISIBLE);
                    TextView delayTextView = (TextView)
                            contactDeviceTimelineViewItem.findViewById(R.id.timeline_delay_text);

                    String delayMinuteText = getString(R.string.my_devices_time_label_m, delay);
                    String delayTimeText = getString(R.string.my_devices_time_text, delayMinuteText);
                    SpannableString mySpannableString = new SpannableString(delayTimeText);

                    ForegroundColorSpan foregroundColorSpan =
                            new ForegroundColorSpan(getResources().getColor(R.color.xBlackText));

                    int fromTextIndex = delayTimeText.indexOf(delayMinuteText);
                    int toTextIndex = delayTimeText.indexOf(delayMinuteText) + delayMinuteText.length();

                    mySpannableString.setSpan(foregroundColorSpan, fromTextIndex, toTextIndex,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    delayTextView.setText(mySpannableString);
                } else {
                    delayRow.setVisibility(View.GONE);
                }

                // Both branches set the button visibility, text alpha, tag and listeners, so a
                // recycled row never keeps the state of the device it showed before.
                if (isEnabled) {
                    View upgradeButton = contactDeviceTimelineViewItem.findViewById(R.id.upgrade_button);
                    upgradeButton.setVisibility(View.GONE);
                    ((TextView) contactDeviceTimelineViewItem.findViewById(R.id.device_name)).setAlpha(blackTextAlpha);
                    ((TextView) contactDeviceTimelineViewItem.findViewById(R.id.device_details)).setAlpha(blackTextAlpha);

                    View deviceClickableContainer = contactDeviceTimelineViewItem.findViewById(R.id.clickable_container);
                    // The position tag lets the shared click listeners look up this row's device
                    // in the adapter.
                    deviceClickableContainer.setTag(position);
                    deviceClickableContainer.setOnClickListener(deviceClickListener);
                    deviceClickableContainer.setOnLongClickListener(deviceLongClickListener);
                } else {
                    contactDeviceTimelineViewItem.findViewById(R.id.upgrade_button)
                            .setVisibility(View.VISIBLE);
                    ((TextView) contactDeviceTimelineViewItem.findViewById(R.id.device_name)).setAlpha(disabledTextAlpha);
                    ((TextView) contactDeviceTimelineViewItem.findViewById(R.id.device_details)).setAlpha(disabledTextAlpha);

                    View deviceClickableContainer = contactDeviceTimelineViewItem.findViewById(R.id.clickable_container);
                    deviceClickableContainer.setTag(position);
                    // Dimmed rows send both click and long click to the upgrade prompt instead of
                    // the device listeners.
                    deviceClickableContainer.setOnClickListener(upgradeClickListener);
                    deviceClickableContainer.setOnLongClickListener(upgradeLongClickListener);
                }

                DeviceType deviceType = device.getDeviceType();
                ImageView deviceItemTypeImageView = contactDeviceTimelineViewItem.findViewById(R.id.device_icon);

                // Obscured devices show a transparent image and skip the tint mode below.
                if (isObscurePrivilegedDevice) {
                    deviceItemTypeImageView.setImageResource(android.R.color.transparent);
                } else {
                    // Device type ordinals: 5 email, 11 SMS, 14 and 15 phone
                    switch (deviceType.ordinal()) {
                        case 5:
                            deviceItemTypeImageView.setImageResource(R.drawable.ic_icon_email_contacts);
                            // Email icons are tinted blue even on disabled rows; SMS and phone
                            // icons switch to the disabled color on disabled rows.
                            deviceItemTypeImageView.getDrawable().setTint(blueColor);
                            break;
                        case 11:
                            deviceItemTypeImageView.setImageResource(R.drawable.ic_icon_sms_contacts);

                            int sMSColor = isEnabled ? blueColor : disabledTextColor;
                            deviceItemTypeImageView.getDrawable().setTint(sMSColor);
                            break;
                        case 14:
                        case 15:
                            deviceItemTypeImageView.setImageResource(R.drawable.ic_icon_phone_contacts);

                            int deviceColor = isEnabled ? blueColor : disabledTextColor;
                            deviceItemTypeImageView.getDrawable().setTint(deviceColor);
                            break;
                        default:
                            deviceItemTypeImageView.setImageResource(android.R.color.transparent);
                            break;
                    }

                    // SRC_IN keeps the icon's shape and replaces its colors with the tint; it also
                    // applies to the transparent default image.
                    deviceItemTypeImageView.getDrawable().setTintMode(PorterDuff.Mode.SRC_IN);
                }

                return contactDeviceTimelineViewItem;
            }
        };

        headerView = LayoutInflater.from(
                view.getContext()).inflate(R.layout.contact_details_timeline_header, null, false);

        // The header is added before setListAdapter, which ListView requires on older platform
        // versions.
        getListView().addHeaderView(headerView);

        setListAdapter(adapter);
    }

    /**
     * A null contact counts as not starred. Otherwise membership is checked with a StarredContact
     * built from the same five fields that updateStarred stores.
     */
    final boolean isContactStarred() {
        if (contact == null) {
            return false;
        }

        StarredContact starredContact = new StarredContact(contact.getId(),
                contact.getFirstName(),
                contact.getLastName(),
                contact.getTargetName(),
                contact.getSiteName());

        return preferencesManager.getStarredContacts().contains(starredContact);
    }

    /**
     * Final step of each load. It enables the star and shows the header and list, adds a footer
     * when there are devices or the no-devices message when there are none, then fills the contact
     * fields from latestContactInfo.
     */
    final void populateContactDetails() {
        Preconditions.checkNotNull(adapter, "populating contact details while adapter not set");

        starItem.getActionView().setEnabled(true);
        headerView.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.VISIBLE);

        // A new footer is inflated on each call; requestContactInfo and onDevicesLoaded remove the
        // previous one first, so reloads don't stack footers.
        if (adapter.getCount() > 0) {
            footerView = LayoutInflater.from(
                    requireActivity()).inflate(R.layout.timeline_generic_footer_row, null, false);
            getListView().addFooterView(footerView);
        } else {
            requireActivity().findViewById(R.id.no_devices_layout).setVisibility(View.VISIBLE);
            TextView tv = requireActivity().findViewById(R.id.tv_empty);
            tv.setText(R.string.no_devices_on_contact_details);
        }

        XMPerson person = latestContactInfo;
        // Without latestContactInfo the contact fields keep their current text, but the star item
        // is still shown below.
        if (person != null) {
            String userNameText = getString(R.string.space_separated_strings,
                    person.getFirstName(), person.getLastName());
            TextView userNameField = requireActivity().findViewById(R.id.userName);
            // Each field is looked up in the activity and skipped when the layout lacks it.
            if (userNameField != null) {
                userNameField.setText(userNameText);
            }

            String targetName = person.getTargetName();
            TextView userIdTextView = requireActivity().findViewById(R.id.userId);
            if (userIdTextView != null) {
                userIdTextView.setText(targetName);
            }

            TextView siteTextView = requireActivity().findViewById(R.id.site);
            XMPerson contact = person;

            if (siteTextView != null) {
                // An empty or missing site name hides the site field instead of showing a blank
                // line.
                if (Strings.isNullOrEmpty(contact.getSiteName())) {
                    siteTextView.setVisibility(View.GONE);
                } else {
                    siteTextView.setText(contact.getSiteName());
                }
            }

            TextView timeTextView = requireActivity().findViewById(R.id.contact_local_time);
            contact = person;

            if (timeTextView != null) {
                if (Strings.isNullOrEmpty(contact.getTimezone())) {
                    timeTextView.setVisibility(View.GONE);
                } else {
                    // Formats the current time in the contact's time zone, using MiscUtil's time
                    // pattern minus its first character. The text is fixed when this runs and
                    // doesn't tick.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            MiscUtil.getTimeFormat(requireActivity()).substring(1),
                            Locale.getDefault());
                    dateFormat.setTimeZone(TimeZone.getTimeZone(contact.getTimezone()));

                    timeTextView.setText(getString(R.string.contact_specific_local_time,
                            dateFormat.format(new Date())));
                }
            }
        }

        starItem.setVisible(true);

        CheckBox starCheckbox = (CheckBox) starItem.getActionView();
        // setChecked fires the checkbox listener when the state changes, so this writes the stored
        // state back through updateStarred.
        starCheckbox.setChecked(isContactStarred());
    }

    /**
     * Only reports the timeout, so the list stays hidden from requestContactInfo; then it ends the
     * pending request.
     */
    public void showTimeoutError() {
        showToast(getString(R.string.timeout_error));
        ((XActivity) requireActivity()).onRequestFinished();
    }

    /**
     * Replaces the hidden list with the no-devices message, reports a connection error and ends
     * the pending request.
     */
    public void showConnectionError() {
        getListView().setVisibility(View.GONE);
        requireActivity().findViewById(R.id.no_devices_layout).setVisibility(View.VISIBLE);
        TextView tv = requireActivity().findViewById(R.id.tv_empty);
        tv.setText(R.string.no_devices_on_contact_details);
        showToast(getString(R.string.connection_error));
        ((XActivity) requireActivity()).onRequestFinished();
    }

    /**
     * Handles a 404 on devices. A starred contact gets a blocking dialog whose OK unstars it, asks
     * ContactActivity for a refresh and goes back. An unstarred contact gets the connection error
     * screen.
     */
    public void showContactNotAvailable() {
        if (isContactStarred()) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new MaterialAlertDialogBuilder(requireActivity(), 0)
                        .setMessage(requireActivity().getString(R.string.contact_not_available_message))
                        .setTitle(requireActivity().getString(R.string.contact_not_available))
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            // OK acts only when there is a back stack entry to return to;
                            // otherwise it just closes the dialog.
                            if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                                updateStarred(false);

                                ((ContactActivity) requireActivity()).setRefreshNeeded(true);
                                requireActivity().onBackPressed();
                            }
                        })
                        .setCancelable(false)
                        .create();

                dialog.show();
            }
        } else {
            showConnectionError();
            // Returns early because showConnectionError already calls onRequestFinished, which
            // would otherwise run twice.
            return;
        }
        ((XActivity) requireActivity()).onRequestFinished();
    }

    /**
     * Handles a 403 on devices. A starred contact gets a dialog where yes unstars and goes back
     * and no just goes back. An unstarred contact gets the no-devices message and a toast naming
     * the contact.
     */
    public void showUnauthorizedDevices() {
        if (isContactStarred()) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new MaterialAlertDialogBuilder(requireActivity(), 0)
                        .setMessage(requireActivity().getString(R.string.unauthorized_access_contact))
                        .setTitle(requireActivity().getString(R.string.contact_not_available))
                        .setPositiveButton(R.string.cancel_response_yes, (dialog, which) -> {
                            if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                                updateStarred(false);
                                requireActivity().onBackPressed();
                            }
                        })
                        .setNegativeButton(R.string.cancel_response_no, (dialog, which) -> {
                            if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                                requireActivity().onBackPressed();
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog.show();
            }
        } else {
            getListView().setVisibility(View.GONE);
            requireActivity().findViewById(R.id.no_devices_layout).setVisibility(View.VISIBLE);
            TextView tv = requireActivity().findViewById(R.id.tv_empty);
            if (tv != null) {
                tv.setText(R.string.no_devices_on_contact_details);
            }
            String contactsNameString = getString(R.string.space_separated_strings,
                    contact.getFirstName(), contact.getLastName());
            // The unauthorized message is a format string filled with the contact's first and last
            // name.
            String unauthorizedAccessMsg = String.format(getString(R.string.unauthorized_access_devices),
                    contactsNameString);
            if (unauthorizedAccessMsg != null) {
                showToast(unauthorizedAccessMsg);
            }
        }
        ((XActivity) requireActivity()).onRequestFinished();
    }

    final void showToast(String message) {
        Toast.makeText(requireActivity()
                        .getApplicationContext(),
                message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores or removes an entry keyed by the injected contact's id, names, target name and site
     * name, so contact must be set.
     */
    private void updateStarred(boolean isStarred) {
        StarredContact starredContact = new StarredContact(contact.getId(),
                contact.getFirstName(),
                contact.getLastName(),
                contact.getTargetName(),
                contact.getSiteName());

        if (isStarred) {
            preferencesManager.addStarredContact(starredContact);
        } else {
            preferencesManager.removeStarredContact(starredContact);
        }
    }

    /**
     * Rewrites a starred entry when the first name, last name or site name differs between the
     * injected contact and latestContactInfo; id and target name aren't compared. Both must be
     * non-null or the preconditions throw.
     */
    static void updateStarredIfChanged(ContactDetailsTimelineFragment fragment) {
        Preconditions.checkNotNull(fragment.contact, "contact not set");
        Preconditions.checkNotNull(fragment.latestContactInfo, "latestContactInfo not set");

        XMPerson previous = fragment.contact;
        XMPerson latest = fragment.latestContactInfo;

        // Example: a contact whose site is null and a latest record whose site is "North" give
        // needsUpdate true, so the stored entry built from the old fields is replaced by one built
        // from the new fields.
        boolean needsUpdate = !TextUtils.equals(latest.getFirstName(), previous.getFirstName()) ||
                !TextUtils.equals(latest.getLastName(), previous.getLastName()) ||
                !TextUtils.equals(latest.getSiteName(), previous.getSiteName());

        if (needsUpdate) {
            StarredContact starredPrevious = new StarredContact(previous.getId(),
                    previous.getFirstName(),
                    previous.getLastName(),
                    previous.getTargetName(),
                    previous.getSiteName());

            StarredContact starredLatest = new StarredContact(latest.getId(),
                    latest.getFirstName(),
                    latest.getLastName(),
                    latest.getTargetName(),
                    latest.getSiteName());

            fragment.preferencesManager.replaceStarredContact(starredPrevious, starredLatest);
        }
    }

    /**
     * Logs the request URL followed by "code - message". A 403 logs the unauthorized-access text
     * instead, and a 500 with message "Server Error" ends in ": 500 - Server Error".
     */
    static void logHttpError(ContactDetailsTimelineFragment fragment, HttpException httpException) {
        String errorMsg = "HTTP error in request to " + httpException.response().raw().request().url() + ": ";

        errorMsg = (httpException.code() == 403)
                ? errorMsg + fragment.getString(R.string.unauthorized_access_contact_details)
                : errorMsg + httpException.code() + " - " + httpException.response().message();

        XLog.logError(TAG, errorMsg);
    }

    /**
     * Logs the full stack trace of a non-HTTP error from a supervisor lookup.
     */
    static void logError(ContactDetailsTimelineFragment fragment, Throwable error) {
        XLog.logError(TAG, MiscUtil.getStackTraceString(error));
    }

    /**
     * Handles HTTP errors from the person request. A 401 hides the spinner and offers to log in
     * again, even when the fragment is not resumed. Any other code, only while resumed, is logged,
     * ends the request and still continues the load with the data at hand.
     */
    static void handleDevicesHttpError(ContactDetailsTimelineFragment fragment,
                                       HttpException ex,
                                       XActivity activity) {
        int code = ex.code();

        if (code == 401) {
            SpinnerUtil.hideSpinner(activity);
            fragment.showLoggedOutDialog();
        } else if (fragment.isResumed()) {
            activity.onRequestFinished();

            String errorMsg;
            if (code == 403) {
                errorMsg = fragment.getString(R.string.unauthorized_access_contact_details);
            } else {
                errorMsg = ex.response().message();
            }

            if (errorMsg != null) {
                XLog.logError(TAG, errorMsg);
            }

            // Fall back to the information in the contact when no latest contact info was loaded
            if (fragment.latestContactInfo == null) {
                fragment.latestContactInfo = new XMPerson(fragment.contact);
            }

            // Same continuation as onPersonLoaded, so a failed person request still shows the
            // devices and the contact details.
            fragment.checkPrivileges();
            fragment.populateDetails();
        }
    }

    /**
     * Handles non-HTTP errors from the person request. An IOException shows the no-connection
     * error and keeps the screen; any other error shows a toast and pops the back stack.
     */
    static void handleDevicesError(ContactDetailsTimelineFragment fragment,
                                   Throwable throwable,
                                   XActivity activity) {
        ((XActivity) fragment.requireActivity()).onRequestFinished();
        XLog.logError(TAG, MiscUtil.getStackTraceString(throwable));
        SpinnerUtil.hideSpinner(activity);

        if (throwable instanceof IOException) {
            activity.showNoConnectionError();
        } else {
            fragment.showToast(activity.getString(R.string.connection_error));
            fragment.getFragmentManager().popBackStack();
        }
    }

    /**
     * Shows the logged-out dialog only when both the preferences manager and a current account
     * exist; otherwise it does nothing.
     */
    final void showLoggedOutDialog() {
        Optional<XSharedPreferencesManager> optSpm = Optional.fromNullable(preferencesManager);
        Optional<Account> optAccount = optSpm.isPresent()
                ? Optional.fromNullable(preferencesManager.getCurrentAccount())
                : Optional.absent();
        if (optAccount.isPresent()) {
            new LoggedOutDialog().show(optAccount.get(), requireActivity());
        }
    }

    /**
     * Fills the contact details directly, or first fetches the site name when latestContactInfo
     * has a site id but no name.
     */
    private void populateDetails() {
        Preconditions.checkNotNull(latestContactInfo, "populateDetails called before latestContactInfo set");
        // Hides the spinner left from the person request; the site branch shows it again for its
        // own request.
        SpinnerUtil.hideSpinner(requireActivity());

        if (latestContactInfo.getSiteName() == null &&
                latestContactInfo.getXmSiteInfoWrapper() != null) {
            String siteId = latestContactInfo.getXmSiteInfoWrapper().getId();

            SpinnerUtil.showSpinner(requireActivity());
            ((XActivity) requireActivity()).onRequestStarted();

            Account account = preferencesManager.getCurrentAccount();
            Preconditions.checkNotNull(account, "unable to get current account information");

            SitesResource sitesResource = retrofitFactory.createRetrofit(
                    requireActivity(), account, ResourcePath.MOBILE_API_VER_01, SitesResource.class);

            // Results are handled on the main thread. onErrorComplete turns an error, already
            // handled by doOnError, into completion, so the bare subscribe() receives no error.
            sitesResource.getSite(siteId)
                    .toMaybe()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(new FragmentResumeAwareConsumer(this) {
                        @Override
                        public void consumeItem(Object item) {
                            // The site name goes into latestContactInfo first, then the starred
                            // entry is rewritten, and only then is it copied into contact.
                            // updateStarredIfChanged compares the two, so this order lets it still
                            // see the old site name in contact.
                            XMSite site = (XMSite) item;
                            if (latestContactInfo != null && contact != null) {
                                ((XActivity) requireActivity()).onRequestFinished();

                                latestContactInfo.setSiteName(site.getName());
                                if (isContactStarred()) {
                                    updateStarredIfChanged(ContactDetailsTimelineFragment.this);
                                }
                                contact.setSiteName(site.getName());
                                populateContactDetails();
                            }
                        }
                    })
                    .doOnError(new FragmentResumeAwareRetrofitErrorConsumer(this, 401, 403) {
                        @Override
                        protected void onForbidden(HttpException ex) {
                            // A 403 on the site reports and leaves the screen, a 401 offers to log
                            // in again, and other errors report, log and leave as well.
                            showToast(getString(R.string.unauthorized_access_site));
                            getFragmentManager().popBackStack();
                        }

                        @Override
                        protected void onUnauthorized(HttpException ex) {
                            showLoggedOutDialog();
                        }

                        @Override
                        protected void onOtherError(Throwable throwable) {
                            showToast(getString(R.string.connection_error));
                            XLog.logError(TAG, String.valueOf(throwable));
                            getFragmentManager().popBackStack();
                        }
                    })
                    .onErrorComplete()
                    .doFinally(() -> {
                        // The spinner is hidden only while resumed, because requireActivity throws
                        // once the fragment is detached.
                        if (isResumed()) {
                            SpinnerUtil.hideSpinner(requireActivity());
                        }
                    })
                    .subscribe();
        } else {
            populateContactDetails();
        }
    }

    /**
     * Starts a full reload: shows the spinner, disables the star, hides the list and the empty
     * message, clears the devices and the footer, then requests the contact's devices with
     * timeframes. Nothing is requested when there is no current account.
     */
    private void requestContactInfo() {
        Preconditions.checkNotNull(adapter, "populateContactInformation called when adapter not set");

        SpinnerUtil.showSpinner(requireActivity());
        ((XActivity) requireActivity()).onRequestStarted();

        if (starItem != null) {
            starItem.getActionView().setEnabled(false);
        }

        getListView().setVisibility(View.GONE);
        requireActivity().findViewById(R.id.no_devices_layout).setVisibility(View.GONE);
        adapter.clear();

        if (footerView != null) {
            getListView().removeFooterView(footerView);
        }

        Account account = preferencesManager.getCurrentAccount();

        if (account != null) {
            Preconditions.checkNotNull(contact, "doContactInfoRequest called while contact not set");

            // The request is enqueued, and its callbacks lead either to onDevicesLoaded or to one
            // of the show* error screens.
            retrofitFactory.createRetrofit(requireActivity(), account, ResourcePath.MOBILE_API_VER_01, PeopleResource.class)
                    .getPeopleDevices(contact.getTargetName(), "timeframes")
                    .enqueue(new XmCallback<DevicesWrapper>() {
                        @Override
                        public void onResponse(Response<DevicesWrapper> response) {
                            DevicesWrapper wrapper = response.body();

                            // Responses that arrive after the fragment has left the resumed state
                            // are dropped.
                            if (!isResumed()) {
                                return;
                            }

                            SpinnerUtil.hideSpinner(requireActivity());

                            // A successful response without a body counts as no devices, so
                            // onDevicesLoaded still runs and the no-devices message is shown.
                            if (response.isSuccessful()) {
                                if (wrapper != null) {
                                    setDevices(wrapper);
                                } else {
                                    devices = Collections.emptyList();
                                }
                                onDevicesLoaded();
                                return;
                            }

                            int errorCode = response.code();
                            // Error codes map to screens: 403 unauthorized, 404 contact not
                            // available, 408 timeout, and any other code a connection error.
                            switch (errorCode) {
                                case 403:
                                    showUnauthorizedDevices();
                                    break;

                                case 404:
                                    showContactNotAvailable();
                                    break;

                                case 408:
                                    showTimeoutError();
                                    break;

                                default:
                                    showConnectionError();
                                    break;
                            }
                        }

                        @Override
                        public void onResponseUnauthorized(Response<DevicesWrapper> response) {
                            // XmCallback reports unauthorized responses here; while resumed, the
                            // user is offered to log in again.
                            if (isResumed()) {
                                showLoggedOutDialog();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Transport failures end the request and show the no-connection error.
                            if (isResumed()) {
                                SpinnerUtil.hideSpinner(requireActivity());
                                ((XActivity) requireActivity()).onRequestFinished();
                                ((XActivity) requireActivity()).showNoConnectionError();
                            }
                        }
                    });
        }
    }

    /**
     * Keeps the list carried by the wrapper for onDevicesLoaded to read.
     */
    public void setDevices(DevicesWrapper wrapper) {
        devices = wrapper.getDevices();
    }

    /**
     * Fills the adapter from devices and offers an upgrade when any device type isn't free. It
     * then requests the person record, whose result continues the load in onPersonLoaded or in the
     * error handlers.
     */
    public void onDevicesLoaded() {
        adapter.clear();

        if (footerView != null) {
            getListView().removeFooterView(footerView);
        }

        ((XActivity) requireActivity()).onRequestFinished();

        for (XMDevice d : devices) {
            adapter.add(d);
        }

        boolean hasUpgrade = false;
        // Stops at the first device whose type isn't free, since one such device is enough to
        // offer the upgrade.
        for (XMDevice device : devices) {
            if (!device.getDeviceType().isFreeDevice()) {
                hasUpgrade = true;
                break;
            }
        }

        if (hasUpgrade) {
            ((XActivity) requireActivity()).showUpgradeSnackbarIfNeeded();
        }

        // A second spinner and request start cover the person request; onPersonLoaded or the error
        // handlers end them.
        SpinnerUtil.showSpinner(requireActivity());

        XActivity activity = (XActivity) requireActivity();
        activity.onRequestStarted();

        Account account = preferencesManager.getCurrentAccount();
        if (account != null) {
            Preconditions.checkNotNull(contact, "doUserDetailsRequest called when contact is null");

            QuabeLorApplication xmApplication = (QuabeLorApplication) activity.getApplication();
            xmApplication.getRetrofitFactory()
                    .createRetrofit(requireActivity(), account, ResourcePath.MOBILE_API_VER_01, PeopleResource.class)
                    .getPerson(contact.getTargetName())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(person -> onPersonLoaded(activity, person))
                    .doOnError(new RetrofitErrorConsumer() {
                        @Override
                        protected void handleHttpException(HttpException ex) {
                            handleDevicesHttpError(ContactDetailsTimelineFragment.this, ex, activity);
                        }

                        @Override
                        protected void onOtherError(Throwable throwable) {
                            handleDevicesError(ContactDetailsTimelineFragment.this, throwable, activity);
                        }
                    })
                    .compose(RetrofitUtils::toOptionalSource)
                    .subscribe();
        }
    }

    /**
     * Decides whether the temporary-absence action is shown: the current user is the contact, or
     * else a supervisor of the contact, or else a supervisor of the shift's group. Without a
     * current account nothing runs; otherwise onRequestStarted is paired with onRequestFinished in
     * doFinally.
     */
    private void checkPrivileges() {
        Preconditions.checkNotNull(latestContactInfo, "latestContactInfo not set");

        Account account = preferencesManager.getCurrentAccount();
        if (account == null) {
            return;
        }

        XActivity activity = (XActivity) requireActivity();
        activity.onRequestStarted();

        // Emits true when latestContactInfo's id equals the account's user UUID, and otherwise
        // completes empty so the next check runs.
        Maybe<Boolean> isSelf = Maybe.just(latestContactInfo.getId().equals(account.getUserUUID()))
                .filter(v -> (Boolean) v);

        // Tells whether the current user is among the contact's supervisors. It is empty when
        // contact is null or when the lookup fails, because errors are logged and then turned into
        // completion.
        Maybe<Boolean> isSupervisor = this.contact == null
                ? Maybe.empty()
                : ((QuabeLorApplication) activity.getApplication()).getRetrofitFactory()
                .createRetrofit(
                        requireActivity(),
                        account,
                        ResourcePath.XM_API_VER_01,
                        XMPeopleResource.class)
                .getPersonSupervisors(this.contact.getId())
                .map((XMPersonResultList result) -> {
                    Account currentAccount = this.preferencesManager.getCurrentAccount();

                    // Example: supervisors with ids A and B and a user UUID of B give true; a list
                    // with no matching id gives false.
                    for (XMPerson supervisor : result.getSupervisors()) {
                        if (supervisor.getId().equals(currentAccount.getUserUUID())) {
                            return true;
                        }
                    }

                    return false;
                }).doOnError(new RetrofitErrorConsumer() {
                    @Override
                    protected void onOtherError(Throwable throwable) {
                        logError(ContactDetailsTimelineFragment.this, throwable);
                    }

                    @Override
                    protected void handleHttpException(HttpException ex) {
                        logHttpError(ContactDetailsTimelineFragment.this, ex);
                    }
                }).toMaybe()
                .onErrorComplete();

        // switchIfEmpty subscribes each fallback only when the previous step is empty, so a self
        // match makes no supervisor request. A false from the contact supervisors is filtered out,
        // so the group lookup still runs.
        Disposable disposable = isSelf.switchIfEmpty(isSupervisor)
                .filter((Boolean v) -> v) // Only allow the event if user is self or supervisor
                .switchIfEmpty(
                        // Only prepare to load supervisors from a group's shift if neither user
                        // nor supervisor are true
                        this.groupShiftOccurrenceDetails == null ||
                                this.groupShiftOccurrenceDetails.getGroupId() == null
                                ? Maybe.empty()
                                : ((QuabeLorApplication) activity.getApplication()).getRetrofitFactory()
                                .createRetrofit(
                                        requireActivity(),
                                        account,
                                        ResourcePath.XM_API_VER_01,
                                        XMGroupResource.class)
                                .getGroupSupervisors(this.groupShiftOccurrenceDetails.getGroupId())
                                .map((XMPersonResultList result) -> {
                                    Account currentAccount = this.preferencesManager.getCurrentAccount();

                                    for (XMPerson supervisor : result.getSupervisors()) {
                                        if (supervisor.getId().equals(currentAccount.getUserUUID())) {
                                            return true;
                                        }
                                    }

                                    // This last step's result isn't filtered, so a false here
                                    // reaches setTemporaryAbsenceVisible and keeps the action
                                    // hidden.
                                    return false;
                                }).doOnError(new RetrofitErrorConsumer() {
                            @Override
                            protected void onOtherError(Throwable throwable) {
                                logError(ContactDetailsTimelineFragment.this, throwable);
                            }

                            @Override
                            protected void handleHttpException(HttpException ex) {
                                logHttpError(ContactDetailsTimelineFragment.this, ex);
                            }
                        })
                                .toMaybe()
                                .onErrorComplete()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::setTemporaryAbsenceVisible)
                .doFinally(activity::onRequestFinished)
                .subscribe();
        // Disposes any earlier privilege check before keeping this one, so an older check can no
        // longer deliver its result after a reload.
        disposables.clear();
        disposables.add(disposable);
    }

    /**
     * Ignores results that arrive after the fragment has left the resumed state.
     */
    private void setTemporaryAbsenceVisible(Boolean visible) {
        if (!isResumed()) {
            return;
        }

        temporaryAbsenceItem.setVisible(visible);
    }

    /**
     * Continues the load with the fetched person. It ends the person request and stores the person
     * as latestContactInfo before calling checkPrivileges and populateDetails, which both require
     * it.
     */
    private void onPersonLoaded(XActivity activity, XMPerson xmPerson) {
        if (!isResumed()) {
            return;
        }

        activity.onRequestFinished();
        latestContactInfo = xmPerson;
        checkPrivileges();
        populateDetails();
    }
}
