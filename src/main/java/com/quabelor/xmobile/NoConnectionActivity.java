/*
 * Screen shown while the server cannot be reached. It retries by requesting the home resource for
 * the current account on every resume and on the try-again button, and closes itself with a fade
 * once the request succeeds. Failures and non-success responses only hide the spinner, so the user
 * stays here. With more than one active account, it names the disconnected account and offers the
 * account switcher instead of the logout link.
 */
package com.quabelor.xmobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
import com.quabelor.xmobile.model.Home;
import com.quabelor.xmobile.service.retrofit.HomeUtil;
import com.quabelor.xmobile.settings.AccountsActivity;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.HomeResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import retrofit2.Response;

public class NoConnectionActivity extends Activity {
    private RetrofitFactory retrofitFactory;
    private XSharedPreferencesManager preferences;
    private HomeUtil homeUtil;

    private static final String TAG = NoConnectionActivity.class.getSimpleName();


    /**
     * Builds a HomeResource service for the current account at MOBILE_API_VER_01 and enqueues the
     * home request; the spinner shown here is hidden in every HomeCallback branch.
     */
    private void login() {
        SpinnerUtil.showSpinner(this);
        XLog.logDebug(TAG, "Attempting login via " + ResourcePath.MOBILE_API_VER_01);
        Account account = preferences.getCurrentAccount();
        HomeResource resource = retrofitFactory.createRetrofit(this.getApplicationContext(), account, ResourcePath.MOBILE_API_VER_01, HomeResource.class);
        resource.getHome().enqueue(new HomeCallback(account, homeUtil));
    }

    public void onReturnToLogin(View view) {
        // Closes this screen before opening login, marked as invoked from the return-to-login
        // dialog.
        finish();
        Intent intent = new LoginActivityMvvm
                .IntentBuilder(this)
                .setInvocationReason(LoginActivityMvvm.IntentBuilder.LoginInvocationReason.FromReturnToLoginDialog)
                .build();
        startActivity(intent);
    }

    public void goToAccountSwitcher(View view) {
        Intent intent = new Intent(this, AccountsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_connection);

        QuabeLorApplication application = (QuabeLorApplication) getApplication();
        preferences = application.getSharedPreferencesManager();
        homeUtil = application.getHomeUtil();

        Button btnTryAgain = (Button) findViewById(R.id.tryAgainButton);
        Button btnAccountSwitch = (Button) findViewById(R.id.account_switch_button);

        float r = 4;

        // Eight radii give an x and a y radius for each of the four corners, so every corner is
        // rounded by 4 pixels; no inset is given, so the shape is filled.
        float[] outer = {r, r, r, r, r, r, r, r};
        RoundRectShape rr = new RoundRectShape(outer, null, null);
        ShapeDrawable draw = new ShapeDrawable(rr);
        Paint p = draw.getPaint();
        p.setColor(getResources().getColor(R.color.xBlueLight30));

        TextView logoutLink = (TextView) findViewById(R.id.logout_link);

        retrofitFactory = ((QuabeLorApplication) getApplicationContext()).getRetrofitFactory();

        SpinnerUtil.hideSpinner(this);

        btnTryAgain.setBackground(draw);
        btnAccountSwitch.setBackground(draw);
        logoutLink.setOnClickListener(this::onReturnToLogin);
        btnTryAgain.setOnClickListener(v -> login());
        // With more than one active account, shows the label and switch button and blanks and
        // disables the logout link, so the user switches accounts instead of logging out.
        if (preferences.getActiveAccounts().size() > 1) {
            String accountName = preferences.getCurrentAccount().getUsername();
            TextView disconnectedText = (TextView) findViewById(R.id.disconnected_account_label);
            disconnectedText.setVisibility(View.VISIBLE);
            btnAccountSwitch.setVisibility(View.VISIBLE);
            logoutLink.setClickable(false);
            logoutLink.setText("");
            // The format string gets the username and is rendered as HTML.
            disconnectedText.setText(Html.fromHtml(String.format(getString(R.string.account_disconnected), accountName)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retrying on every resume includes the first display, so the screen checks the connection
        // as soon as it appears.
        login();
    }

    @Override
    public void onBackPressed() {
    }

    class HomeCallback extends XmCallback<Home> {
        private final Account account;
        private final HomeUtil homeUtil;

        public HomeCallback(Account account, HomeUtil homeUtil) {
            this.account = account;
            this.homeUtil = homeUtil;
        }

        @Override
        public void onFailure(Throwable t) {
            XLog.logDebugThrowable(TAG, "Error connecting to host", t);
            SpinnerUtil.hideSpinner(NoConnectionActivity.this);
        }

        @Override
        public void onResponse(Response<Home> response) {
            // On success the account is activated and the home data stored before the screen
            // closes with a fade transition.
            if (response.isSuccessful()) {
                preferences.activateAccount(account);
                homeUtil.updateHome(response.body(), account);

                SpinnerUtil.hideSpinner(NoConnectionActivity.this);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                SpinnerUtil.hideSpinner(NoConnectionActivity.this);
            }
        }

        @Override
        public void onResponseUnauthorized(Response<Home> response) {
            SpinnerUtil.hideSpinner(NoConnectionActivity.this);
        }
    }
}
