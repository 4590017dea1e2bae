/*
 * Shows the signed-in user's notification devices as a vertical timeline and offers an add-device
 * menu, using data loaded in a chain of network calls. On each resume the person is taken from the
 * activity or fetched. Their name and site go into the list header. Their devices are loaded and
 * stored in `devices`. `showDevices` then fetches the catalog of device names, and only after that
 * installs the adapter and rebuilds the floating add menu. The adapter, the menu builder and the
 * click handlers all read the shared `devices`, `deviceNames`, `canAddDevices` and static
 * `isPaidSite` fields. That is why `deviceNames` must be loaded before any row or menu button can
 * be used.
 */
package com.quabelor.xmobile.mydevices;

import android.animation.Animator;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XActivity;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.XNavDrawerActivity;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.DeviceName;
import com.quabelor.xmobile.model.DeviceNameWrapper;
import com.quabelor.xmobile.model.XMSite;
import com.quabelor.xmobile.model.XRestError;
import com.quabelor.xmobile.model.devices.DeviceType;
import com.quabelor.xmobile.model.devices.xmdevices.DevicesWrapper;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.model.xm.XMPerson;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.ResourcesExtensionsKt;
import com.quabelor.xmobile.ui.resource.DeviceNamesResource;
import com.quabelor.xmobile.ui.resource.PeopleResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.ui.resource.SitesResource;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.FragmentResumeAwareConsumer;
import com.quabelor.xmobile.utils.retrofit.FragmentResumeAwareRetrofitErrorConsumer;
import com.quabelor.xmobile.utils.retrofit.RetrofitErrorConsumer;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.RetrofitUtils;
import com.quabelor.xmobile.utils.retrofit.XmCallback;
import com.quabelor.xmobile.widget.UpgradeButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.HttpException;
import retrofit2.Response;

public class MyDevicesListFragment extends ListFragment {

    /**
     * Only these three types can appear as buttons in the add-device menu. `rebuildAddDeviceMenu`
     * ignores catalog entries of any other type.
     */
    private static final List<DeviceType> supportedDeviceTypes = Arrays.asList(
                                                                        DeviceType.EMAIL,
                                                                        DeviceType.TEXT_PHONE,
                                                                        DeviceType.VOICE);
    /**
     * Static, so every instance shares it. It is refreshed from the feature toggle in each
     * `onStart` and read by the adapter, `showDevices`, `checkPaidDevices` and the menu builder.
     */
    private static boolean isPaidSite;

    /**
     * Inflated in `onStart`, and shown only after the device names load. `showPersonDetails` and
     * `loadSite` write into it, so they must run after `onStart`.
     */
    View headerView;
    XSharedPreferencesManager preferencesManager;
    /**
     * Tracks the buttons this fragment added to `actionsMenu`, so the next rebuild can remove
     * exactly those before adding new ones. An empty list means the menu has nothing to offer.
     */
    final List<FloatingActionButton> menuButtons = new ArrayList<>();
    /**
     * True while the "no devices available" snackbar and its slide animation are running. It stops
     * a second expand from stacking another snackbar.
     */
    boolean snackbarShowing = false;

    /**
     * Replaced wholesale by `setDevices`. Its order is the timeline order, and row delays are
     * summed in this order.
     */
    private List<XMDevice> devices = new ArrayList<>();
    /**
     * Null until the device-name request succeeds. After that it is sorted by device type and read
     * by `getUnlistedDeviceNames` and `rebuildAddDeviceMenu`.
     */
    List<DeviceName> deviceNames;
    private RetrofitFactory retrofitFactory;

    /**
     * Copied from the current account's add-device permission in `onStart`. It controls whether
     * rows open the detail screen and whether the add menu and edit menu are shown.
     */
    private boolean canAddDevices;
    private Account account;

    /**
     * Static values resolved from the theme and resources in `onStart`, because the static
     * `ViewHolder` and `rebuildAddDeviceMenu` have no context of their own to read them from.
     */
    private static int menuButtonColor;
    private static int pressedButtonColor;
    private static int lockedButtonColor;
    private static float enabledTextAlpha;
    private static float disabledTextAlpha;

    /**
     * The floating add menu, the full-screen dimmer shown behind it while expanded, and a helper
     * view whose touch listener opens the menu when it holds no buttons.
     */
    FloatingActionsMenu actionsMenu;
    View dimmerView;
    View menuHelperView;
    /**
     * The menu's on-screen rectangle, captured when the menu has no buttons. Touches on the helper
     * view that fall inside it expand the menu so the user still gets feedback.
     */
    private Rect menuBounds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, and with it the loaded devices and names, is kept across
        // configuration changes. Views are still recreated through `onCreateView`.
        setRetainInstance(true);
        QuabeLorApplication application = (QuabeLorApplication)requireActivity().getApplication();
        preferencesManager = application.getSharedPreferencesManager();
        retrofitFactory = application.getRetrofitFactory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each time the options menu is built, the activity's action bar is reset to show the
        // drawer toggle and the "My devices" title.
        XNavDrawerActivity drawerActivity = (XNavDrawerActivity) requireActivity();
        drawerActivity.setDrawerIndicatorEnabled(true);
        ActionBar actionBar = drawerActivity.getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.xm_my_devices_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.my_devices_list, container, false);
        menuHelperView = rootView.findViewById(R.id.fab_menu_helper_view);
        actionsMenu = rootView.findViewById(R.id.device_labels);
        // Disabled until `rebuildAddDeviceMenu` finds at least one button to add.
        actionsMenu.setEnabled(false);
        dimmerView = rootView.findViewById(R.id.dimmer_view);
        // Tapping the dimmed background closes the menu, and the collapse listener then fades the
        // dimmer out.
        dimmerView.setOnClickListener(view -> actionsMenu.collapse());
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapse on pause so the menu and its dimmer are not left open when the screen returns.
        actionsMenu.collapse();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyDevicesActivity activity = (MyDevicesActivity) requireActivity();
        // The spinner stays up through the person, device and device-name requests. `showDevices`'
        // callbacks hide it, as do the person error path and the name-request failure path.
        SpinnerUtil.showSpinner(activity);
        XMPerson person = activity.getPerson();
        // The activity caches the person. Once it is set, later resumes skip the people request
        // and go straight to loading the devices and the site.
        if (person != null) {
            showPersonDetails(person);
            loadDevices();
            loadSite(person.getXmSiteInfoWrapper().getId());
        } else {
            String userId = preferencesManager.getCurrentUserUuid();
            // Fetches the current user's person record and delivers the result on the main thread.
            // On success it caches the person in the activity and continues with the same three
            // steps as the cached branch.
            retrofitFactory.createRetrofit(getContext(), account, ResourcePath.MOBILE_API_VER_01,
                    PeopleResource.class)
                .getPerson(userId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(person1 -> {
                    // The request may finish after the user has left the screen. Touching views or
                    // starting more calls then would act on a paused fragment, so the result is
                    // dropped.
                    if (!isResumed()) return;
                    activity.setPerson(person1);
                    showPersonDetails(person1);
                    loadDevices();
                    loadSite(person1.getXmSiteInfoWrapper().getId());
                })
                .doOnError(new RetrofitErrorConsumer(401) {
                    @Override protected void onUnauthorized(HttpException e) {
                        if (!MyDevicesListFragment.this.isResumed()) return;
                        LoggedOutDialog loggedOutDialog = new LoggedOutDialog();
                        loggedOutDialog.show(preferencesManager.getCurrentAccount(), requireActivity());
                    }

                    @Override protected void onOtherError(Throwable e) {
                        // The error is logged even when the fragment is no longer resumed; only
                        // the UI update is skipped.
                        if (MyDevicesListFragment.this.isResumed()) {
                            SpinnerUtil.hideSpinner(requireActivity());
                        }
                        XLog.logErrorThrowable("Get People", "Get People", e);
                    }
                })
                .compose(RetrofitUtils::toOptionalSource)
                .subscribe();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list has no adapter on first start and again after `onStop`. Header and footer rows
        // are added to the list only when it has none.
        if (getListView().getAdapter() == null) {
            View footerView = LayoutInflater.from(requireActivity())
                    .inflate(R.layout.timeline_generic_footer_row, null, false);
            getListView().addFooterView(footerView);

            headerView = LayoutInflater.from(getContext())
                    .inflate(R.layout.contact_details_timeline_header, null, false);
            getListView().addHeaderView(headerView);
        }
        // Re-read on every start, so a change of account or of permission takes effect the next
        // time the screen becomes visible.
        account = preferencesManager.getCurrentAccount();
        canAddDevices = account.isViewScreenAddDeviceGranted();
        // Updates the shared static flag before any row or menu button is built in this start
        // cycle.
        isPaidSite = ((QuabeLorApplication)requireActivity().getApplication())
                .getFeatureToggleUtil().isPaidSite();
        ContextCompat.getColor(getContext(), R.color.xBlackText);
        // Button colors for the add menu: normal, pressed, and locked for device types that need
        // an upgrade.
        lockedButtonColor = getContext().getColor(R.color.xGrey);
        menuButtonColor = ResourcesExtensionsKt.getAttributeColor(getContext().getTheme(), R.attr.colorSecondary);
        pressedButtonColor = getContext().getColor(R.color.xBluePressed);
        // Two alpha levels that `ViewHolder.setDimmed` applies to a row's name and details text.
        enabledTextAlpha = ResourcesExtensionsKt.getTypedFloat(getResources(), R.dimen.xBlackText);
        disabledTextAlpha = ResourcesExtensionsKt.getTypedFloat(getResources(), R.dimen.xGrey);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((XActivity) requireActivity()).onFragmentStopped();
        // Detaching the adapter means the list is empty until `showDevices` installs a fresh
        // adapter after the next load.
        setListAdapter(null);
    }

    /**
     * Opens the timeline editor in the main content frame in place of this list.
     */
    private void openEditTimeline(){
        Fragment timelineFragment = new EditMyDevicesTimelineFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.main_content_frame,
                timelineFragment, EditMyDevicesTimelineFragment.class.getSimpleName());
        // Adding to the back stack lets Back return to this list, whose `onResume` then reloads
        // everything.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Loads the person's site and stores it in the activity, then shows its name in the header. A
     * 401 error shows the logged-out dialog.
     */
    private void loadSite(String siteId) {
        retrofitFactory.createRetrofit(getContext(), account, ResourcePath.MOBILE_API_VER_01,
                SitesResource.class)
            .getSite(siteId)
            .toMaybe()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSuccess(new FragmentResumeAwareConsumer<XMSite>(this) {
                @Override
                public void consumeItem(XMSite site) {
                    ((MyDevicesActivity)requireActivity()).setSite(site);
                    TextView siteText = headerView.findViewById(R.id.site);
                    siteText.setText(site.getName());
                }
            })
            .doOnError(new FragmentResumeAwareRetrofitErrorConsumer(this, 401) {
                @Override protected void onUnauthorized(HttpException e) {
                    LoggedOutDialog loggedOutDialog = new LoggedOutDialog();
                    loggedOutDialog.show(preferencesManager.getCurrentAccount(), requireActivity());
                }
            })
            .onErrorComplete().subscribe();
    }


    /**
     * Requests the user's devices with the "timeframes" argument. On success it stores them and
     * calls `showDevices`, which starts the device-name request.
     */
    private void loadDevices(){
        SpinnerUtil.showSpinner(requireActivity());
        String userId = preferencesManager.getCurrentUserUuid();
        // This local copy shadows the `account` field and is read fresh from preferences for this
        // request.
        Account account = preferencesManager.getCurrentAccount();
        retrofitFactory.createRetrofit(getContext(), account, ResourcePath.MOBILE_API_VER_01,
                PeopleResource.class)
            .getPeopleDevices(userId, "timeframes")
            .enqueue(new XmCallback<DevicesWrapper>() {
                @Override
                public void onResponse(Response<DevicesWrapper> response) {
                    if (!isResumed()) return;
                    // A successful response replaces `devices` before `showDevices` reads it.
                    if (response.isSuccessful()) {
                        setDevices(response.body());
                        showDevices();
                    } else {
                        // Any other non-success status shows a connection error and closes the
                        // whole activity, not just this fragment.
                        Toast.makeText(requireActivity(), R.string.connection_error,
                                Toast.LENGTH_LONG).show();
                        requireActivity().finish();
                    }
                }

                @Override
                public void onResponseUnauthorized(Response<DevicesWrapper> response) {
                    // The unauthorized path shows the logged-out dialog for the current account.
                    if (!isResumed()) return;
                    new LoggedOutDialog().show(preferencesManager.getCurrentAccount(), requireActivity());
                }

                @Override
                public void onFailure(Throwable t) {
                    // Network-level failures are passed to the activity's shared failure handling.
                    if (!isResumed()) return;
                    ((XActivity) requireActivity()).onRequestFailed();
                }
            });
    }

    /**
     * Fills the header's name and ID fields. It needs `headerView`, which `onStart` inflates
     * before `onResume` calls this.
     */
    private void showPersonDetails(XMPerson person) {
        ((TextView) headerView.findViewById(R.id.userName))
                .setText(getString(R.string.recipient_full_name,
                        person.getFirstName(), person.getLastName()));
        ((TextView) headerView.findViewById(R.id.userId))
                .setText(person.getTargetName());
    }

    /**
     * Replaces the device list with the wrapper's list. Nothing is redrawn until `showDevices`
     * installs a new adapter.
     */
    public void setDevices(DevicesWrapper devicesWrapper) {
        devices = devicesWrapper.getDevices();
    }

    /**
     * Adapts `devices` into timeline rows. Each row shows the device, a dot with the cumulative
     * wait before it, and, under every row except the last, a bar with that device's delay.
     */
    class MyDeviceListAdapter extends BaseAdapter {
        private final String startLabel;

        public MyDeviceListAdapter(){
            startLabel = getString(R.string.start_label);
        }

        /**
         * Returns the device just before `index`. Index 0 and indexes at or past the count give
         * null. With three devices, index 2 returns device 1, while index 0 and index 3 return
         * null.
         */
        private XMDevice getDeviceAt(int index) {
            if (index > 0 && index < getCount()) {
                return devices.get(index - 1);
            } else {
                return null;
            }
        }

        /**
         * Header and footer rows are not counted here, because the list view adds them around this
         * adapter.
         */
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return devices.isEmpty();
        }

        /**
         * Builds or reuses a row and rebinds every view on each call, so a recycled row carries
         * nothing over from the device it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder viewHolder;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(requireActivity());
                v = vi.inflate(R.layout.my_devices_list_item, parent, false);
            }
            // The holder is cached in the row's tag, so `findViewById` runs only once per inflated
            // row.
            viewHolder = ViewHolder.from(v);
            // The position is stored in the tags of the clickable container and the delay row. The
            // listeners read it back from the clicked view, so one listener works for any row.
            viewHolder.setPosition(position);

            XMDevice device = devices.get(position);
            // True when the site is not paid, or when this device's type is free. Such rows get
            // full text alpha and the normal edit actions. Other rows show the upgrade button
            // instead.
            boolean dimmed = !isPaidSite || device.getDeviceType().isFreeDevice();
            boolean clickable = canAddDevices;

            viewHolder.setDimmed(dimmed);

            if (dimmed) {
                viewHolder.setUpgradeVisibility(View.GONE);
                if (clickable) {
                    // Opens the device's detail screen and passes along the catalog names of the
                    // same type that no device uses yet, as alternatives.
                    viewHolder.setClickListener(view -> {
                        int pos = (Integer) view.getTag();
                        XMDevice deviceClicked = devices.get(pos);
                        Fragment detailFragment = DeviceDetailFragment.createForDevice(
                                deviceClicked,
                                getUnlistedDeviceNames(devices.get(pos).getDeviceType()));
                        FragmentManager fm = requireActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.replace(R.id.main_content_frame, detailFragment,
                                DeviceDetailFragment.class.getSimpleName());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    });

                    // Tapping the delay bar opens the timeline editor.
                    viewHolder.setDelayRowClickListener(createTimelineClickListener(MyDevicesListFragment.this));
                    viewHolder.setArrowVisible(true);
                } else {
                    // Without add permission, no-op listeners replace any listener a recycled row
                    // may still hold.
                    viewHolder.setClickListener(disabledTimelineClickListener -> {});
                    viewHolder.setDelayRowClickListener(disabledDelayRowClickListener -> {});
                    viewHolder.setArrowVisible(false);
                }
            } else {
                // Rows needing an upgrade send both the row and the delay bar to the activity's
                // upgrade request.
                viewHolder.setUpgradeVisibility(View.VISIBLE);
                viewHolder.setArrowVisible(false);
                View.OnClickListener upgradeClickListener = createAddDeviceClickListener(MyDevicesListFragment.this);
                viewHolder.setClickListener(upgradeClickListener);
                viewHolder.setDelayRowClickListener(upgradeClickListener);
            }

            // The name is built as a styled text that also takes the site's paid state into
            // account.
            viewHolder.setName(XMDevice.Companion.generateAnnotatedDeviceName(device, isPaidSite, getContext(), null));

            // strip the tel: prefix from phone numbers
            String deviceUrl = device.getDeviceDetails();
            // A missing detail shows as blank. For example, "tel:123" is shown as "123".
            if (deviceUrl == null) {
                deviceUrl = "";
            } else if (deviceUrl.startsWith("tel:")) {
                deviceUrl = deviceUrl.substring("tel:".length());
            }
            viewHolder.setDetails(deviceUrl);


            // The first row always shows the start label, and the line above its dot is hidden so
            // the timeline begins there.
            if (position == 0) {
                viewHolder.setDotVisibility(View.VISIBLE);
                viewHolder.setDotText(startLabel);
                viewHolder.setAboveDotVisibility(View.INVISIBLE);
            } else {
                // The dot label for a later row depends on the device before it. If that device
                // has no delay, the dot is hidden and the line just continues.
                XMDevice previousDevice = getDeviceAt(position);
                if (previousDevice != null && previousDevice.getDelay() != 0) {
                    viewHolder.setDotVisibility(View.VISIBLE);

                    String timeLabel = "";
                    XMDevice currentDevice = getDeviceAt(position);
                    if (currentDevice != null) {
                        int totalMinutes = 0;
                        // The label is the sum of the delays of every earlier device. With delays
                        // 5, 0 and 10: row 1 shows 5, row 2 has no dot because the previous delay
                        // is 0, and row 3 shows 15.
                        for (int i = 0; i < position; i++) {
                            XMDevice device1 = devices.get(i);
                            totalMinutes += device1.getDelay();
                        }
                        timeLabel = getString(R.string.my_devices_time_label_m, totalMinutes);

                    }

                    viewHolder.setDotText(timeLabel);
                    viewHolder.setAboveDotVisibility(View.VISIBLE);
                } else {
                    viewHolder.setDotVisibility(View.GONE);
                    viewHolder.setAboveDotVisibility(View.VISIBLE);
                }
            }

            // The last row never shows a delay bar, since no device follows it.
            boolean isLast = position == getCount() - 1;
            int delay = device.getDelay();
            if (delay != 0 && !isLast) {
                viewHolder.setDelayRowVisibility(View.VISIBLE);

                String minutesBoldText = getString(R.string.my_devices_time_label_m, delay);
                String minutesFullMessage = getString(R.string.my_devices_time_text,
                        minutesBoldText);

                // Only the minutes part of the message is colored, found by looking up where the
                // minutes text sits in the full message. For a 5-minute delay, that is the
                // formatted 5-minute label inside the sentence.
                SpannableString content = new SpannableString(minutesFullMessage);
                ForegroundColorSpan fcsBlue = new ForegroundColorSpan(getResources().getColor(R.color.xBlackText));
                content.setSpan(fcsBlue,
                        minutesFullMessage.indexOf(minutesBoldText),
                        minutesFullMessage.indexOf(minutesBoldText) + minutesBoldText.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                viewHolder.setDelayText(content);

            } else {
                viewHolder.setDelayRowVisibility(View.GONE);
            }
            return v;
        }
    }

    /**
     * Returns the catalog names of the given type that no current device uses, compared by exact
     * name. For example, with EMAIL names "Work" and "Home" and one device named "Work", the
     * result is ["Home"]. It requires `deviceNames` to be loaded already.
     */
    private List<String> getUnlistedDeviceNames(DeviceType deviceType){
        List<String> outList = new ArrayList<>();
        List<String> existingDeviceNames = new ArrayList<>();
        for (XMDevice device : devices) {
            existingDeviceNames.add(device.getName());
        }

        // Catalog order is kept, so the result comes out in the order of the catalog sorted by
        // type.
        for (DeviceName deviceName : deviceNames) {
            if (deviceName.getDeviceType() == deviceType
                    && !existingDeviceNames.contains(deviceName.getName())) {
                outList.add(deviceName.getName());
            }
        }
        return outList;
    }

    /**
     * Updates the activity's menus for the loaded devices, then fetches the device-name catalog.
     * Only after that does it install the adapter, show the header, rebuild the add menu and
     * report paid devices.
     */
    public void showDevices() {
        // Edit mode is turned on only on a paid site when at least one device is of a non-free
        // type.
        if(isPaidSite && FluentIterable.from(devices)
                .anyMatch(d -> !d.getDeviceType().isFreeDevice())) {
            ((MyDevicesActivity) requireActivity()).enableEditMode();
        }
        // The edit menu needs both permission and at least one device, since there is nothing to
        // edit on an empty list.
        boolean devicesExist = devices.size() > 0;
        ((MyDevicesActivity) requireActivity()).setEditMenuVisible(canAddDevices && devicesExist);

        // The empty-state layout is attached to the list, so the list view decides when to show
        // it.
        View emptyView = requireActivity().findViewById(R.id.no_devices_layout);
        emptyView.setVisibility(View.VISIBLE);
        TextView tvEmpty = (TextView) requireActivity().findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.no_devices_on_my_devices_list);
        getListView().setEmptyView(emptyView);

        // Created before the request but installed only after `deviceNames` is set, because row
        // clicks read the names.
        final MyDeviceListAdapter adapter = new MyDeviceListAdapter();

        // Shown again here and hidden in every callback below, as long as the fragment is still
        // resumed.
        SpinnerUtil.showSpinner(requireActivity());
        retrofitFactory.createRetrofit(getContext(), account, ResourcePath.MOBILE_API_VER_01,
                DeviceNamesResource.class)
            .getDeviceNames(null)
            .enqueue(new XmCallback<DeviceNameWrapper>() {
                @Override
                public void onResponse(Response<DeviceNameWrapper> response) {
                    if (!isResumed()) return;
                    if (response.isSuccessful() && response.body() != null) {
                        DeviceNameWrapper deviceNameWrapper = response.body();
                        // Sorting by device type groups the catalog's names by type for the
                        // lookups that follow.
                        deviceNames = deviceNameWrapper.getDeviceNames();
                        Collections.sort(deviceNames, (o1, o2) -> {
                            return o1.getDeviceType().compareTo(o2.getDeviceType());
                        });
                        // Adapter, header and menu are updated only on success with a body. A
                        // failed catalog request leaves the list without an adapter.
                        setListAdapter(adapter);
                        headerView.setVisibility(View.VISIBLE);
                        // The rebuild must run after `deviceNames` is assigned, because it walks
                        // the catalog.
                        MyDevicesListFragment.rebuildAddDeviceMenu(MyDevicesListFragment.this);
                    } else {
                        // The server's error message is parsed from the response and shown to the
                        // user.
                        XRestError xRestError = RetrofitUtils.parseRestError(response);
                        Toast.makeText(requireActivity(), xRestError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // Runs for both the success and error branches, so the spinner never outlives
                    // a response.
                    SpinnerUtil.hideSpinner(requireActivity());
                    // Paid devices are reported to the activity whether or not the names loaded,
                    // since the check reads only `devices`.
                    checkPaidDevices(MyDevicesListFragment.this);
                }

                @Override
                public void onResponseUnauthorized(Response<DeviceNameWrapper> response) {
                    if (!isResumed()) return;
                    SpinnerUtil.hideSpinner(requireActivity());
                    new LoggedOutDialog().show(preferencesManager.getCurrentAccount(), requireActivity());
                }

                @Override
                public void onFailure(Throwable t) {
                    // The failure is always logged. The spinner and toast are skipped when the
                    // fragment is no longer resumed.
                    XLog.logErrorThrowable("MyDevicesListFragment","Get Device Name failed",t);
                    if (isResumed()) {
                        SpinnerUtil.hideSpinner(requireActivity());
                        Toast.makeText(requireActivity(), t.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
    }

    /**
     * Holds one row's child views. It is stored in the row's tag so that recycled rows skip the
     * view lookups.
     */
    private static class ViewHolder {
        private final View clickableContainer;
        private final TextView dotText;
        private final TextView deviceName;
        private final TextView deviceDetails;
        private final View delayRow;
        private final TextView delayText;
        private final View timelineAboveDot;
        private final UpgradeButton upgradeButton;
        private final ImageView navigationArrow;

        private ViewHolder(View rootView) {
            timelineAboveDot = rootView.findViewById(R.id.timeline_above_dot);
            deviceName = rootView.findViewById(R.id.device_name);
            deviceDetails = rootView.findViewById(R.id.device_details);
            dotText = rootView.findViewById(R.id.timeline_dot_text);
            delayText = rootView.findViewById(R.id.timeline_delay_text);
            upgradeButton = rootView.findViewById(R.id.upgrade_button);
            navigationArrow = rootView.findViewById(R.id.edit_navigation_arrow);
            clickableContainer = rootView.findViewById(R.id.clickable_container);
            delayRow = rootView.findViewById(R.id.timeline_delay_row);
        }

        /**
         * Returns the holder already stored in the view's tag, or creates one and stores it. Any
         * other kind of tag is replaced by a new holder.
         */
        public static ViewHolder from(View rootView){
            Preconditions.checkNotNull(rootView);
            if (rootView.getTag() != null && rootView.getTag() instanceof ViewHolder) {
                // we already bound the views if the tag is set
                return (ViewHolder) rootView.getTag();
            } else {
                // set up the views for the first time and set the tag
                ViewHolder viewHolder = new ViewHolder(rootView);
                rootView.setTag(viewHolder);
                return viewHolder;
            }

        }

        /**
         * Both clickable areas carry the position, so listeners can read it through
         * `view.getTag()`.
         */
        void setPosition(int position) {
            clickableContainer.setTag(position);
            delayRow.setTag(position);
        }

        void setClickListener(View.OnClickListener listener) {
             clickableContainer.setOnClickListener(listener);
        }

        void setDelayText(String delayText) {
            this.delayText.setText(delayText);
        }

        void setDelayText(Spannable delayText) {
            this.delayText.setText(delayText);
        }

        void setDelayRowVisibility(int visibility) {
            this.delayRow.setVisibility(visibility);
        }

        void setDetails(String details){
            deviceDetails.setText(details);
        }

        void setAboveDotVisibility(int visibility) {
            timelineAboveDot.setVisibility(visibility);
        }

        void setDotText(String dotText) {
            this.dotText.setText(dotText);
        }

        void setDotVisibility(int visibility) {
            this.dotText.setVisibility(visibility);
        }

        void setName(Spannable name) {
            deviceName.setText(name);
        }

        void setArrowVisible(boolean visible) {
            navigationArrow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * When passed true, the text gets `enabledTextAlpha`; when passed false, it gets
         * `disabledTextAlpha`. The adapter passes true for free-site rows and free device types.
         */
        void setDimmed(boolean dimmed) {
            if (dimmed) {
                deviceName.setAlpha(enabledTextAlpha);
                deviceDetails.setAlpha(enabledTextAlpha);
            } else {
                deviceName.setAlpha(disabledTextAlpha);
                deviceDetails.setAlpha(disabledTextAlpha);
            }
        }

        void setDelayRowClickListener(View.OnClickListener listener) {
            delayRow.setOnClickListener(listener);
        }

        void setUpgradeVisibility(int visibility) {
            upgradeButton.setVisibility(visibility);
        }
    }

    /* package */ static void checkPaidDevices(MyDevicesListFragment owner){
        // Tells the activity that paid devices are loaded, but only on a paid site where at least
        // one device is of a non-free type. Otherwise it does nothing.
        boolean hasPaidDevices = FluentIterable.from(owner.devices)
                .anyMatch(d -> !d.getDeviceType().isFreeDevice());
        if (MyDevicesListFragment.isPaidSite && hasPaidDevices) {
            ((XActivity)owner.requireActivity()).onPaidDevicesLoaded();
        }
    }

    /* package */ static void rebuildAddDeviceMenu(MyDevicesListFragment listFrag){
        // Rebuilds the add menu from scratch. A supported type counts as missing when the catalog
        // has a name of that type that no device uses. For example, if both EMAIL names are taken
        // but one VOICE name is free, only VOICE is missing.
        Set<DeviceType> missingDeviceTypes = new HashSet<>();
        List<String> existingDeviceNames = new ArrayList<>();
        for (XMDevice device : listFrag.devices) {
            existingDeviceNames.add(device.getName());
        }
        for (DeviceName deviceName : listFrag.deviceNames) {
            if (!existingDeviceNames.contains(deviceName.getName()) &&
                    supportedDeviceTypes.contains(deviceName.getDeviceType())) {
                missingDeviceTypes.add(deviceName.getDeviceType());
            }
        }
        FragmentActivity activity = listFrag.requireActivity();
        // Buttons from an earlier build are removed only if they are still attached to this menu.
        // The tracking list is then cleared so each rebuild starts empty.
        for(FloatingActionButton button : listFrag.menuButtons) {
            if (listFrag.actionsMenu.indexOfChild(button) != -1) {
                listFrag.actionsMenu.removeButton(button); // remove from float layout button is attached to
            }
        }
        listFrag.menuButtons.clear();

        // These record whether the missing types include any free type and any non-free type. They
        // decide whether buttons are built, and what an empty menu does when opened.
        boolean isFreePlan = FluentIterable.from(missingDeviceTypes)
                .anyMatch(d -> d.isFreeDevice());
        boolean isPaidPlan = FluentIterable.from(missingDeviceTypes)
                .anyMatch(d -> !d.isFreeDevice());

        // The count is captured now, so the collapse listener keeps using the value from this
        // build.
        int missingDeviceTypesSize = missingDeviceTypes.size();
        // The listener is replaced on every rebuild, so only the latest build's flags and counts
        // are in effect.
        listFrag.actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                // The dimmer fades out over 200 ms and is hidden when the fade ends. With nothing
                // missing, the dimmer is left as it is.
                if (missingDeviceTypesSize > 0) {
                    Animation fadeAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
                    fadeAnimation.setDuration(200L);
                    fadeAnimation.setAnimationListener(createVisibilityListener(listFrag, View.GONE));
                    listFrag.dimmerView.startAnimation(fadeAnimation);
                }
            }

            @Override
            public void onMenuExpanded() {
                // An expand with no buttons comes only from the helper view's touch listener,
                // because the menu itself is disabled. That expand is turned into a message and
                // then closed.
                if (listFrag.menuButtons.size() == 0) {
                    // When some missing type is non-free, opening the empty menu asks the activity
                    // for an upgrade.
                    if (isPaidPlan) {
                        ((XActivity)listFrag.requireActivity()).onUpgradeRequested();
                        listFrag.actionsMenu.collapse(); // close the menu
                    } else {
                        // Otherwise a snackbar explains that no devices can be added, and the
                        // floating menu is slid clear of it.
                        String noDevicesText = listFrag.getString(R.string.no_devices_available_message);

                        RelativeLayout layout = listFrag.getView().findViewById(R.id.my_devices_layout);
                        Snackbar snackbar = Snackbar.make(layout, noDevicesText, Snackbar.LENGTH_LONG);

                        // Only one snackbar cycle runs at a time. Further expands while it shows
                        // just collapse the menu again.
                        if (!listFrag.snackbarShowing) {
                            snackbar.show();
                            // The snackbar is measured up front so its height can be used as the
                            // slide distance before it is laid out.
                            snackbar.getView().measure(0, 0);
                            // move the fab up
                            listFrag.actionsMenu.animate().setStartDelay(0L).setDuration(250L)
                                    .translationYBy(-snackbar.getView().getMeasuredHeight()).setListener(new Animator.AnimatorListener() {
                                // The start of the upward slide sets the flag and removes the
                                // helper's touch listener, so the menu cannot be reopened
                                // mid-animation.
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // don't allow the menu to be opened when the snackbar is showing
                                    listFrag.snackbarShowing = true;
                                    listFrag.menuHelperView.setOnTouchListener(null);
                                }

                                // When the upward slide ends, a second animation waits 2.8 s and
                                // then slides the menu down by the same height, back to where it
                                // started.
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // move the fab back down
                                    listFrag.actionsMenu.animate().setStartDelay(2800L).setDuration(250L)
                                            .translationYBy(snackbar.getView().getMeasuredHeight()).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            // The snackbar is dismissed as the downward slide
                                            // starts, so it leaves together with the menu moving
                                            // back.
                                            snackbar.dismiss();
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Once the menu is back in place, new snackbars are
                                            // allowed again and the helper's touch listener is
                                            // restored.
                                            listFrag.snackbarShowing = false;
                                            listFrag.actionsMenu.clearAnimation();
                                            listFrag.menuHelperView.setOnTouchListener(createMenuTouchListener(listFrag));
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            // Restores the touch listener if the downward slide is
                                            // cancelled, so the empty menu stays reachable.
                                            listFrag.menuHelperView.setOnTouchListener(createMenuTouchListener(listFrag));
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    // Restores the touch listener if the upward slide is
                                    // cancelled.
                                    listFrag.menuHelperView.setOnTouchListener(createMenuTouchListener(listFrag));
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                        }

                        // The menu is closed straight away in both the snackbar and the
                        // non-snackbar paths, because it has no buttons to show.
                        listFrag.actionsMenu.collapse(); // close the menu
                    }
                } else {
                    // With buttons present, the dimmer fades in over 200 ms and stays visible once
                    // the fade ends.
                    Animation fadeAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
                    fadeAnimation.setDuration(200L);
                    fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            listFrag.dimmerView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    listFrag.dimmerView.startAnimation(fadeAnimation);
                }
            }
        });

        // We need to build a button for each device type that the user doesn't have listed
        if (!isPaidSite || isFreePlan) {
            // Buttons are built only on a non-paid site, or when at least one missing type is
            // free. On a paid site where every missing type is non-free, the menu stays empty and
            // opening it triggers the upgrade request.
            for (DeviceType deviceType : missingDeviceTypes) {

                String buttonText;
                int buttonIcon;
                String buttonTag;
                // Only the three supported types can reach this switch, so the default case only
                // guards against other enum values.
                switch (deviceType) {
                    case TEXT_PHONE:
                        buttonText = listFrag.getString(R.string.text_device);
                        buttonIcon = R.drawable.sms;
                        buttonTag = "add" + DeviceType.TEXT_PHONE.name();
                        break;

                    case EMAIL:
                        buttonText = listFrag.getString(R.string.email_device);
                        buttonIcon = R.drawable.email;
                        buttonTag = "add" + DeviceType.EMAIL.name();
                        break;

                    case VOICE:
                        buttonText = listFrag.getString(R.string.voice_device);
                        buttonIcon = R.drawable.phone;
                        buttonTag = "add" + DeviceType.VOICE.name();
                        break;
                    default:
                        continue;
                }

                FloatingActionButton button = new FloatingActionButton(activity);
                button.setSize(FloatingActionButton.SIZE_MINI);
                button.setTitle(buttonText);
                button.setImageResource(buttonIcon);
                // The tag is "add" plus the type name, uppercased: EMAIL gives "ADDEMAIL".
                button.setTag(buttonTag.toUpperCase());
                button.setColorNormal(menuButtonColor);
                button.setColorPressed(pressedButtonColor);
                // Bottom padding from a dimension resource spaces out the mini buttons stacked in
                // the menu.
                button.setPadding(0, 0, 0, (int)listFrag.getResources().getDimension(R.dimen.fab_menu_button_padding));

                // On a paid site, a non-free type still gets a button, but it is shown in the
                // locked color and requests an upgrade instead of opening the add screen.
                if (isPaidSite && !deviceType.isFreeDevice()) {
                    button.setColorNormal(lockedButtonColor);
                    button.setOnClickListener(clickView -> {
                        ((XActivity)listFrag.requireActivity()).onUpgradeRequested();
                    });
                } else {
                    // Opens the detail screen for a new device of this type. It offers the catalog
                    // names of that type that are not yet used, and goes on the back stack so Back
                    // returns to the list.
                    button.setOnClickListener(view -> {
                        Fragment detailFragment = DeviceDetailFragment.createForType(deviceType,
                                listFrag.getUnlistedDeviceNames(deviceType));

                        FragmentManager fm = listFrag.requireActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.replace(R.id.main_content_frame, detailFragment,
                                DeviceDetailFragment.class.getSimpleName());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    });
                }
                // add the button to the menu
                listFrag.menuButtons.add(button);
                // The button is recorded before it is attached, so the next rebuild can detach it.
                listFrag.actionsMenu.addButton(button);
            }
        }
        // The whole menu is hidden when the account may not add devices, whatever buttons were
        // built.
        listFrag.actionsMenu.setVisibility(listFrag.canAddDevices ? View.VISIBLE : View.GONE);
        // make sure the buttons are enabled/disabled
        if (listFrag.menuButtons.size() == 0) {
            // The disabled menu cannot open on its own. Its current rectangle is saved so that a
            // touch there on the helper view can call `expand`, which leads to the upgrade or
            // snackbar path above.
            listFrag.actionsMenu.setEnabled(false);
            // save the bounds of the disabled fab menu
            listFrag.menuBounds = new Rect(listFrag.actionsMenu.getLeft(),
                    listFrag.actionsMenu.getTop(), listFrag.actionsMenu.getRight(), listFrag.actionsMenu.getBottom());
            // Touches inside the saved rectangle expand the menu. Returning false lets the touch
            // continue to other views either way.
            listFrag.menuHelperView.setOnTouchListener((view, event) -> {
                if (listFrag.menuBounds != null && listFrag.menuBounds.contains((int)event.getX(), (int)event.getY())) {
                    listFrag.actionsMenu.expand(); // expand the menu
                }
                return false;
            });
        } else {
            // With buttons, the menu handles its own taps, so the helper listener is removed.
            listFrag.actionsMenu.setEnabled(true);
            listFrag.menuHelperView.setOnTouchListener(null);
        }
    }

    /**
     * Builds the same bounds-checking touch listener used for the empty menu. It is used to put
     * that listener back after the snackbar animation ends or is cancelled.
     */
    static View.OnTouchListener createMenuTouchListener(MyDevicesListFragment owner){
        Preconditions.checkNotNull(owner);
        return (view, event) -> {
            if (owner.menuBounds != null && owner.menuBounds.contains((int)event.getX(), (int)event.getY())) {
                owner.actionsMenu.expand(); // expand the menu
            }
            return false;
        };
    }
    /**
     * Builds a listener that opens the timeline editor for the given fragment.
     */
    static View.OnClickListener createTimelineClickListener(MyDevicesListFragment owner){
        Preconditions.checkNotNull(owner);
        return v -> {
            owner.openEditTimeline();
        };
    }
    /**
     * Builds a listener that asks the owner's activity for an upgrade. Rows that need an upgrade
     * use it for both their clickable areas.
     */
    static View.OnClickListener createAddDeviceClickListener(MyDevicesListFragment owner){
        Preconditions.checkNotNull(owner);
        return clickView -> {
            ((XActivity)owner.requireActivity()).onUpgradeRequested();
        };
    }
    /**
     * Builds a listener that sets the dimmer to the given visibility when an animation ends. The
     * collapse fade uses it to hide the dimmer once it has faded out.
     */
    static Animation.AnimationListener createVisibilityListener(MyDevicesListFragment owner, int visibility){
        Preconditions.checkNotNull(owner);
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                owner.dimmerView.setVisibility(visibility);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        };

    }
}
