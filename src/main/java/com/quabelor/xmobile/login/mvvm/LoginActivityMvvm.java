/*
 * Login screen activity that, the first time its view model is set up, may log out a previous
 * account and then either shows a login form filled in from intent extras or starts post-login
 * navigation. IntentBuilder writes those extras, and its static getters read them back in
 * onCreate. Camera permission is checked and requested for the view model through
 * CameraPermissionGranter. A grant only sets a flag, and the next onResume turns that flag into
 * one navigation to the QR scanner. Back and Up presses do not finish the activity; they post a
 * NavigationBack event on the default EventBus.
 */
package com.quabelor.xmobile.login.mvvm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.base.Optional;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.activity.IntentBuilderBase;
import com.quabelor.xmobile.activity.ShowFreeTierDialog;
import com.quabelor.xmobile.activity.XActivityMvvm;
import com.quabelor.xmobile.databinding.LaunchActivityBinding;
import com.quabelor.xmobile.event.LoginEventResult;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements LoginNavigationController.CameraPermissionGranter, so camera permission checks and
 * requests run on this activity, which also receives the permission result callback.
 */
@ShowFreeTierDialog(show = false)
public class LoginActivityMvvm extends XActivityMvvm<LaunchActivityBinding, LoginNavigationController> implements
        LoginNavigationController.CameraPermissionGranter {

    /**
     * Set when the camera request is granted and read in onResume. It starts false in onCreate and
     * is cleared before use, so one grant leads to one QR scanner navigation.
     */
    private boolean cameraPermissionGranted;

    @Override
    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestCameraPermission() {
        // Request code 8 must match the value tested in onRequestPermissionsResult, where the
        // outcome arrives later rather than as a return value.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                8);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the activity does not finish here. The back
        // action is posted as a succeeded NavigationBack event with null payloads, for EventBus
        // subscribers to handle.
        EventBus.getDefault().post(LoginEventResult.succeeded(LoginEventResult.Type.NavigationBack, null, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupViewModel(R.layout.activity_login_mvvm, LoginNavigationController.class);
        // Let the custom layout define the toolbar
        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.xToolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        cameraPermissionGranted = false;

        // When the view model already reports itself initialized, the extras are not processed
        // again, so the logout and navigation below run only for an uninitialized view model and
        // not on every onCreate.
        if (!getViewModel().isInitialized()) {
            Optional<String> previousHostName = getIntent().getExtras() == null ? Optional.absent() :
                    Optional.fromNullable(getIntent().getExtras().getString(IntentBuilder.EXTRA_PREVIOUS_HOST, null));
            Optional<String> previousUsername = getIntent().getExtras() == null ? Optional.absent() :
                    Optional.fromNullable(getIntent().getExtras().getString(IntentBuilder.EXTRA_PREVIOUS_USERNAME, null));

            // The previous account is logged out only when all three conditions hold: a reason is
            // present, it is FromReturnToLoginDialog, and a previous account id was supplied. For
            // example, a FromLogoutMenuUtem intent with an account id skips this block but still
            // reaches the navigation choice below.
            if (IntentBuilder.getInvocationReason(getIntent()).isPresent() && IntentBuilder
                    .getInvocationReason(getIntent())
                    .get() == IntentBuilder.LoginInvocationReason.FromReturnToLoginDialog &&
                    IntentBuilder.getPreviousAccountId(getIntent()).isPresent()) {
                LoginNavigationController vm = getViewModel();
                String sourceAccountId = IntentBuilder.getPreviousAccountId(getIntent()).get();

                QuabeLorApplication app = (QuabeLorApplication) vm.getContext().getApplicationContext();

                XSharedPreferencesManager preferenceManager = app.getSharedPreferencesManager();
                Account account = preferenceManager.getAccount(sourceAccountId);
                // An unknown id is only logged; the login or navigation step below still runs.
                if (account == null) {
                    Log.e("LoginNavigationController", "Cannot find account to handle logged out user - Skipping");
                } else {
                    // The same Account object goes through four steps in turn: the logout handler,
                    // marking it logged out in preferences by id, notifying listeners, and
                    // clearing its OAuth2 token.
                    app.getLogoutHandler().onLogout(account);
                    preferenceManager.logoutAccount(account.getId());
                    app.getAccountChangeNotifier().notifyLoggedOut(account);
                    preferenceManager.clearOAuth2Token(account);
                }
            }

            // Either value alone is enough to show the login form, and the other field stays null.
            // For example, a username with no host gives an Account with a null host and that
            // username.
            if (previousHostName.isPresent() || previousUsername.isPresent()) {
                Account returnToAccount = new Account();
                returnToAccount.setHost(previousHostName.orNull());
                returnToAccount.setUsername(previousUsername.orNull());
                getViewModel().showLoginForAccount(returnToAccount);
            } else {
                getViewModel().navigateAfterLogin(Optional.of(new Account()), Optional.absent());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button by treating it
            // the same as a normal back press.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Callback received when a permissions request has been completed.
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request counts as granted only for request code 8 with a non-empty result whose
        // first entry is granted. An empty result array goes to the dialog branch.
        if (requestCode == 8
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Navigation is not started here; onResume picks up this flag.
            cameraPermissionGranted = true;
        } else {
            new MaterialAlertDialogBuilder(this, 0)
                    .setTitle(R.string.permission_denied_camera)
                    .setCancelable(false)
                    .setMessage(R.string.permission_denied_message_camera)
                    .setPositiveButton(R.string.settings, (dialog, which) -> {
                        // Opens this app's system details screen, found through a package URI
                        // built from getPackageName(), where the user can grant the camera
                        // permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    })
                    .setNegativeButton(R.string.ok, (dialog, which) -> {
                        // Nothing happens on ok
                    }).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (cameraPermissionGranted) {
            // Cleared before navigating, so a later resume does not open the scanner a second
            // time.
            cameraPermissionGranted = false;
            getViewModel().navigateToQrScanner();
        }
    }

    /**
     * Builds the intent that starts this activity. The fluent setters return the builder, and
     * createExtras writes only the values that were set, so anything left unset reads back as
     * absent.
     */
    static public class IntentBuilder extends IntentBuilderBase {

        private static final String EXTRA_INTENT_FROM = "intent_from_key";
        private static final String EXTRA_PREVIOUS_HOST = "previous_host_key";
        private static final String EXTRA_PREVIOUS_USERNAME = "previous_username_key";
        private static final String EXTRA_PREVIOUS_ACCOUNT_ID = "previous_account_id_key";
        private static final String EXTRA_ALLOW_ACCOUNT_SWITCHING = "allow_account_switching_key";

        private LoginInvocationReason invocationReason = null;
        private String previousHost = null;
        private String previousUsername = null;
        private String accountId;
        private boolean allowAccountSwitching = false;

        public IntentBuilder(@NonNull Context context) {
            super(context, LoginActivityMvvm.class);
            if (context == null) {
                throw new NullPointerException();
            }
        }

        public static Optional<LoginInvocationReason> getInvocationReason(final Intent intent) {
            String reasonStr = intent.getStringExtra(EXTRA_INTENT_FROM);
            // A missing or empty string gives absent. A non-empty string must be an exact constant
            // name: valueOf throws IllegalArgumentException for anything else and never returns
            // null, so any accepted value yields present.
            if (TextUtils.isEmpty(reasonStr)) {
                return Optional.absent();
            } else {
                return Optional.fromNullable(LoginInvocationReason.valueOf(reasonStr));
            }
        }

        public static Optional<String> getPreviousAccountId(final Intent intent) {
            if (intent.getExtras() == null) {
                return Optional.absent();
            } else {
                return Optional.fromNullable(intent.getExtras().getString(EXTRA_PREVIOUS_ACCOUNT_ID, null));
            }
        }

        @Override
        protected Bundle createExtras() {
            Bundle extras = new Bundle();

            if (invocationReason != null) {
                extras.putString(EXTRA_INTENT_FROM, invocationReason.name());
            }
            if (previousHost != null) {
                extras.putString(EXTRA_PREVIOUS_HOST, previousHost);
            }
            if (previousUsername != null) {
                extras.putString(EXTRA_PREVIOUS_USERNAME, previousUsername);
            }
            if (accountId != null) {
                extras.putString(EXTRA_PREVIOUS_ACCOUNT_ID, accountId);
            }
            extras.putBoolean(EXTRA_ALLOW_ACCOUNT_SWITCHING, allowAccountSwitching);
            return extras;
        }

        public IntentBuilder setAllowAccountSwitching(final boolean allowAccountSwitching) {
            this.allowAccountSwitching = allowAccountSwitching;
            return this;
        }

        public IntentBuilder setInvocationReason(@NonNull final LoginInvocationReason reason) {
            invocationReason = reason;
            return this;
        }

        public IntentBuilder setAccountId(final String accountId){
            this.accountId = accountId;
            return this;
        }

        public IntentBuilder setPreviousHost(final String host) {
            previousHost = host;
            return this;
        }

        public IntentBuilder setPreviousUsername(final String username) {
            previousUsername = username;
            return this;
        }

        /**
         * Constants are passed as their names, so renaming one makes valueOf throw for intents
         * built with the old name.
         */
        public enum LoginInvocationReason {
            FromReturnToLoginDialog,
            FromLogoutMenuUtem
        }
    }
}
