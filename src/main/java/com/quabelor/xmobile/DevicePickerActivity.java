/*
 * Loads the user's device names, then adds a DevicePickerFragment that lists them, on a screen
 * with no back or home navigation and no passcode requirement. onCreate takes the push registrar
 * and the preferences from the application. onResume subscribes to loadDeviceNames when the
 * current account has an OAuth2 token and the picker has not been added yet. The fragment is added
 * only if the activity is still resumed when the names arrive. Subscriptions share one
 * CompositeDisposable that is disposed in onDestroy, and ResultEvent carries an optional
 * registered device as a success message.
 */
package com.quabelor.xmobile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.common.base.Optional;
import com.quabelor.xmobile.activity.ShowFreeTierDialog;
import com.quabelor.xmobile.databinding.DummyBinding;
import com.quabelor.xmobile.event.MessageEvent;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.mvvm.DummyViewModel;
import com.quabelor.xmobile.network.gcm.PushDeviceRegistrar;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.utils.SpinnerUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Objects;

@ShowFreeTierDialog(show = false)
public class DevicePickerActivity extends XActivity<DummyBinding, DummyViewModel> {

    private PushDeviceRegistrar pushDeviceRegistrar;
    private XSharedPreferencesManager preferencesManager2;
    private CompositeDisposable disposables;

    /**
     * Passes the devices as a parcelable array under a fixed key, hides the spinner, and adds the
     * picker to the main content frame.
     */
    private void showDevicePicker(final XMDevice[] devices) {
        XLog.logDebug("DevicePickerActivity","Multiple devices available or single device in use. Showing device picker.");
        final DevicePickerFragment deviceFrag = new DevicePickerFragment();
        final Bundle args = new Bundle();
        // pass the array in to the fragment
        args.putParcelableArray("com.quabelor.xmobile.DevicePickerFragment.serializedDevices", devices);
        deviceFrag.setArguments(args);
        SpinnerUtil.hideSpinner(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag is the fragment class's simple name, which onResume looks up so that it never
        // adds a second picker.
        transaction.add(R.id.main_content_frame, deviceFrag, DevicePickerFragment.class.getSimpleName());
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupViewModel(R.layout.dummy, DummyViewModel.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_picker_activity);
        setupToolbar();
        QuabeLorApplication app = (QuabeLorApplication) getApplication();
        pushDeviceRegistrar = app.getPushDeviceRegistrar();
        preferencesManager2 = app.getSharedPreferencesManager();
        disposables = new CompositeDisposable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        ActionBar actionBar = getSupportActionBar();
        // Up and home navigation are turned off, and returning false keeps the options menu from
        // being displayed.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        return false;
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in Action Bar clicked; disabled; don't do anything
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        XLog.logDebug("DevicePickerActivity", "Pausing Device Picker");
    }

    @Override
    public void onResume() {
        super.onResume();
        XLog.logDebug("DevicePickerActivity", "Resuming Device Picker");
        Account account = preferencesManager2.getCurrentAccount();
        // Loads only for a signed-in account that holds an OAuth2 token.
        if (account != null && account.getOAuth2Token() != null
                && getSupportFragmentManager().findFragmentByTag(DevicePickerFragment.class.getSimpleName()) == null) {
            // The load runs on every resume until the picker has been added.
            disposables.add(pushDeviceRegistrar
                    .loadDeviceNames()
                    .subscribe( list -> {
                        // The load can finish after the activity has left the resumed state; the
                        // fragment transaction is committed only while the activity is resumed.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            showDevicePicker(list.toArray(new XMDevice[list.size()]));
                        } else {
                            XLog.logDebug("DevicePickerActivity", "Device picker activity is no longer resumed, aborting display.");
                        }
                    }, RxJavaPlugins::onError));
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    public boolean isPasscodeRequired() {
        return false;
    }

    /**
     * Message event carrying the device that registration produced, which may be absent.
     */
    public static class ResultEvent extends MessageEvent<Optional<XMDevice>> {

        /**
         * Private, so instances come only from createSuccess.
         */
        private ResultEvent(String type, ResultCode code, Optional<XMDevice> device) {
            super(type, code, device);
        }

        public static ResultEvent createSuccess(Optional<XMDevice> registeredDevice) {
            // An absent device must be passed as an empty Optional, never as null.
            Objects.requireNonNull(registeredDevice);
            return new ResultEvent("registeredDevice", ResultCode.SUCCESS, registeredDevice);
        }
    }
}
