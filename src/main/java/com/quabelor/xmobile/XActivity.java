/*
 * Generic base activity for the app's data-bound screens, layered on XActivityMvvm. It owns the
 * toolbar and a refresh menu item whose enabled state is remembered even before the menu exists.
 * It counts running requests to control refresh and the spinner. It shows an upgrade snackbar at
 * most once per account unless asked for directly. On each resume it registers itself with the
 * navigation controller, checks connectivity, account and token, runs the passcode check, and may
 * prompt once about disabled push notifications. Passcode handling goes to an
 * ActivityPasscodeMixinState built in onCreate.
 */
package com.quabelor.xmobile;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.snackbar.Snackbar;
import com.quabelor.xmobile.activity.XActivityMvvm;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.network.gcm.QuabeLorNotificationManager;
import com.quabelor.xmobile.service.retrofit.NetworkHelper;
import com.quabelor.xmobile.settings.AccountsActivity;
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.widget.ActivityPasscodeMixin;
import com.quabelor.xmobile.widget.StartActivityListener;
import com.quabelor.xmobile.widget.WidgetDismissListener;

import cz.kinst.jakub.viewmodelbinding.ViewModel;

public class XActivity<B extends ViewDataBinding, VM extends ViewModel> extends XActivityMvvm<B, VM> implements ActivityPasscodeMixin {
    /**
     * Created in onCreate. Every lifecycle override that uses it depends on onCreate having run
     * first.
     */
    private ActivityPasscodeMixinState passcodeState;
    private LoggedOutDialog loggedOutDialog;
    private MenuItem refreshMenuItem;
    /**
     * Kept apart from the menu item because the menu may be inflated after refresh was toggled.
     * inflateRefreshMenu applies the stored value at that point.
     */
    private boolean refreshEnabled;
    private Snackbar upgradeSnackbar = null;
    private XSharedPreferencesManager preferencesManager;
    /**
     * Requests of this screen still running; refresh stays disabled while any runs.
     */
    private int runningRequests;

    /**
     * The flag is stored before the item is touched, so a call made before the menu exists still
     * takes effect later.
     */
    private void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        if (refreshMenuItem != null) {
            refreshMenuItem.setEnabled(this.refreshEnabled);
        }
    }

    /**
     * The flag written at 678 for the current account turns this into a no-op once the user has
     * dismissed the offer. The offer shows only when the feature toggle is on and that flag is
     * still false.
     */
    public void showUpgradeSnackbarIfNeeded() {
        QuabeLorApplication app = (QuabeLorApplication) getApplication();
        XSharedPreferencesManager sharedPreferencesManager = app.getSharedPreferencesManager();
        Account account = sharedPreferencesManager.getCurrentAccount();
        boolean isFeatureToggleEnabled = app.getFeatureToggleUtil().isUpgradeRequired();
        boolean displayOnce = sharedPreferencesManager.getBoolean2(account, XSharedPreferences.PREF_KEY_XM_UPGRADE_SNACKBAR_SHOWN.getKeyString(app), false);
        if (isFeatureToggleEnabled && !displayOnce) {
            showUpgradeSnackbar();
        }
    }

    public void disableRefresh() {
        setRefreshEnabled(false);
    }

    /**
     * Example: onRequestStarted runs before the menu is created and sets the flag to false; the
     * item found here is disabled straight away.
     */
    public void inflateRefreshMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.refreshable_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh_link_item);
        setRefreshEnabled(refreshEnabled);
    }

    public void disableRefreshIndicator() {
        setRefreshEnabled(false);
    }

    /**
     * The reference is cleared only when the snackbar is still showing. One that has already gone
     * stays referenced until the next showUpgradeSnackbar replaces it.
     */
    public void dismissUpgradeSnackbar() {
        if (upgradeSnackbar != null && upgradeSnackbar.isShown()) {
            upgradeSnackbar.dismiss();
            upgradeSnackbar = null;
        }
    }

    public void enableRefresh() {
        setRefreshEnabled(true);
    }

    /**
     * A feature the account's plan does not include was asked for: offers the upgrade.
     */
    public void onUpgradeRequested() {
        showUpgradeSnackbar();
    }

    /**
     * Devices that need a paid plan were listed: offers the upgrade once per account when the
     * server asks for it.
     */
    public void onPaidDevicesLoaded() {
        showUpgradeSnackbarIfNeeded();
    }

    /**
     * A fragment of this screen stopped; the upgrade offer it may have caused goes with it.
     */
    public void onFragmentStopped() {
        dismissUpgradeSnackbar();
    }

    /**
     * A request of this screen failed: it counts as finished.
     */
    public void onRequestFailed() {
        onRequestFinished();
    }

    /**
     * Counts a request of this screen as running: refresh is disabled until every started request
     * has finished.
     */
    public void onRequestStarted() {
        runningRequests++;
        setRefreshEnabled(false);
    }

    /**
     * Counts a request as finished. When none runs any more, refresh is enabled again and the
     * spinner is hidden.
     */
    public void onRequestFinished() {
        // The guard keeps the counter from going below zero. Example: two starts give 2; the first
        // finish leaves 1, so refresh stays off; the second gives 0, which enables refresh and
        // hides the spinner. An extra finish at 0 repeats that step.
        if (runningRequests > 0) {
            runningRequests--;
        }
        if (runningRequests == 0) {
            setRefreshEnabled(true);
            SpinnerUtil.hideSpinner(this);
        }
    }

    /**
     * Needs a layout containing xToolbar to be set first. The up arrow arrives as
     * android.R.id.home, which onOptionsItemSelected treats as back.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.xToolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Unlike setRefreshEnabled, this does nothing before the menu is inflated. It also shows or
     * hides the item.
     */
    public void setRefreshAvailable(boolean isRefreshable) {
        if (refreshMenuItem != null) {
            this.refreshEnabled = isRefreshable;
            if (refreshMenuItem != null) {
                refreshMenuItem.setEnabled(isRefreshable);
            }
            this.refreshMenuItem.setVisible(isRefreshable);
        }
    }

    protected void showLoggedOutDialog(Account account) {
        loggedOutDialog = new LoggedOutDialog();
        loggedOutDialog.show(account, this);
    }

    /**
     * Screens that already show data (HasData) get a toast. Others open NoConnectionActivity,
     * except the accounts and About screens, which show nothing.
     */
    public void showNoConnectionError() {
        final boolean shouldShowToast = this instanceof HasData && ((HasData)this).hasData();

        if (shouldShowToast) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_network_title) + " : " + getString(R.string.cannot_connect_dialog), Toast.LENGTH_LONG).show();
        } else if (!(this instanceof AccountsActivity || this instanceof AboutActivity)) {
            Intent intent = new Intent(this, NoConnectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }

    }

    public void showUpgradeSnackbar() {
        final QuabeLorApplication app = (QuabeLorApplication) getApplication();
        final XSharedPreferencesManager sharedPreferencesManager = app.getSharedPreferencesManager();
        final Account account = sharedPreferencesManager.getCurrentAccount();
        // The link in the message becomes tappable through the LinkMovementMethod set at 684.
        final Spanned body = Html.fromHtml(getString(R.string.some_features_unavailable, getString(R.string.pricing_url)));
        // -2 is Snackbar.LENGTH_INDEFINITE, so the bar stays until it is dismissed.
        upgradeSnackbar = Snackbar.make(findViewById(android.R.id.content), body, -2);
        // The empty action still closes the bar with DISMISS_EVENT_ACTION, which the callback
        // counts as seen.
        upgradeSnackbar.setAction(R.string.close_button, v -> {
        });
        upgradeSnackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Swipe, action, and manual dismissal mark the offer as shown; timeout and
                // replacement by another snackbar do not. Manual includes dismissUpgradeSnackbar
                // from onStop, so leaving the screen while the bar shows also sets the flag.
                if (event == DISMISS_EVENT_SWIPE || event == DISMISS_EVENT_ACTION || event == DISMISS_EVENT_MANUAL) {
                    sharedPreferencesManager.putBoolean(account, XSharedPreferences.PREF_KEY_XM_UPGRADE_SNACKBAR_SHOWN.getKeyString(app), true);
                }
            }
        });
        TextView snackTextView = upgradeSnackbar.getView().findViewById(R.id.snackbar_text);
        snackTextView.setMaxLines(3);
        snackTextView.setMovementMethod(LinkMovementMethod.getInstance());
        upgradeSnackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // The passcode state sees results first. Only results it does not handle reach super.
        if (!passcodeState.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, resultData);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final QuabeLorApplication app = (QuabeLorApplication) getApplication();
        final NetworkHelper networkHelper = app.getNetworkHelper();
        final AppLevelSharedPreferencesManager sharedPreferencesManager = app.getAppLevelSharedPreferencesManager();
        preferencesManager = app.getSharedPreferencesManager();
        passcodeState = new ActivityPasscodeMixinState(this, networkHelper, sharedPreferencesManager, preferencesManager, app.getAccountLogoutUtil());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh_link_item:
                Intent intent = getIntent();
                // Refresh relaunches the same intent. Finishing and starting with zero transitions
                // on both sides makes the screen look as if it reloads in place.
                disableRefresh();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
                return true;
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        passcodeState.onPause();

        if (loggedOutDialog != null) {
            loggedOutDialog.dismissDialog();
            loggedOutDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        QuabeLorApplication app = (QuabeLorApplication) getApplication();
        app.getNavigationController().setActivityContext(this);

        final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
        }

        boolean hasConnection = networkInfo != null && networkInfo.isConnected();

        if (!hasConnection) {
            showNoConnectionError();
        } else {

            final Account account = preferencesManager.getCurrentAccount();
            boolean hasAccount = false;

            if (account != null) {
                String host = account.getHost();
                String username = account.getUsername();
                // An account counts only if both host and username are non-empty. Otherwise login
                // starts with the arguments as given.
                hasAccount = host != null && username != null && host.length() > 0 && username.length() > 0;
            }
            if (!hasAccount) {
                final QuabeLorApplication application = (QuabeLorApplication) getApplication();
                application.getNavigationController().startLogin(true, true, null, null);

            }
        }

        // This runs whether or not there is a connection. A current account with no OAuth2 token
        // gets the logged-out dialog, which onPause dismisses again.
        final Account account = app.getSharedPreferencesManager().getCurrentAccount();
        if (account != null && account.getOAuth2Token() == null) {
            showLoggedOutDialog(account);
        }
        passcodeState.checkPasscode();


        // Skipped for DevicePickerActivity. The flag is app-level and is set right after showing,
        // whichever button is chosen, so the prompt appears once across all accounts.
        if (!(this instanceof DevicePickerActivity)) {
            QuabeLorNotificationManager notificationManager = ((QuabeLorApplication) getApplication()).getNotificationManager();
            if (! notificationManager.areNotificationsEnabled2()) {
                Intent appSettingsIntent = notificationManager.createAppSettingsIntent();
                AppLevelSharedPreferencesManager sharedPreferencesManager = ((QuabeLorApplication) getApplication()).getAppLevelSharedPreferencesManager();
                boolean pushNotificationsDisabledDialogHasBeenShown = sharedPreferencesManager.isPushNotificationsDisabledDialogShown();

                if (!pushNotificationsDisabledDialogHasBeenShown) {
                    appSettingsIntent = notificationManager.createAppSettingsIntent();
                    String notificationsTurnedOffBody = getString(R.string.push_notifications_not_enabled_body);
                    new com.google.android.material.dialog.MaterialAlertDialogBuilder(this, 0)
                            .setTitle(R.string.push_notifications_not_enabled)
                            .setMessage(notificationsTurnedOffBody)
                            .setCancelable(true)
                            .setPositiveButton(R.string.set_up_now, new StartActivityListener(this, appSettingsIntent))
                            .setNegativeButton(R.string.configure_later, WidgetDismissListener.instance)
                            .show();
                    sharedPreferencesManager.setPushNotificationsDisabledDialogShown(true);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissUpgradeSnackbar();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every user interaction forwards to the passcode state's onResume, not the activity's
        // own.
        passcodeState.onResume();
    }

    /**
     * Both hooks return true here; subclasses may override them.
     */
    @Override
    public boolean isPasscodeRequired() {
        return true;
    }

    @Override
    public boolean shouldLockOnResume() {
        return true;
    }
}
