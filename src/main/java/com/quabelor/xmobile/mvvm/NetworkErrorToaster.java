/*
 * Implements HandlesNetworkErrors by showing each message as a long Toast, built from a string
 * resource and the stored context. It also adds some messages outside the interface and a
 * logged-out dialog. Several methods share a resource: showUnexpectedError, showUnexpectedFailure
 * and showUnexpectedProblem all show unexpected_error, and both connection methods show
 * connection_error.
 */
package com.quabelor.xmobile.mvvm;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;

public class NetworkErrorToaster implements HandlesNetworkErrors {

    private final Context context;
    private final XSharedPreferencesManager preferenceManager;

    public NetworkErrorToaster(final Context context,
                               final XSharedPreferencesManager preferenceManager) {
        this.context = context;
        // Only the preference manager is null-checked, because showLoggedOutDialog reads from it;
        // a null context is not rejected here.
        if (preferenceManager == null) {
            throw new NullPointerException();
        }
        this.preferenceManager = preferenceManager;
    }

    public void showUnexpectedError() {
        Toast.makeText(context, R.string.unexpected_error, Toast.LENGTH_LONG).show();
    }

    public void showConflictError() {
        Toast.makeText(context, R.string.conflict_error, Toast.LENGTH_LONG).show();
    }

    public void showInactiveUserError() {
        Toast.makeText(context, R.string.inactive_or_no_permission_user, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showConnectionError() {
        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
    }

    public void showUnexpectedFailure() {
        Toast.makeText(context, R.string.unexpected_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showConnectionFailure() {
        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
    }

    public void showUnexpectedProblem() {
        Toast.makeText(context, R.string.unexpected_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showInvalidSettings() {
        Toast.makeText(context, R.string.invalid_settings, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showServiceUnavailable() {
        Toast.makeText(context, R.string.service_unavailable, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTimeoutError() {
        Toast.makeText(context, R.string.timeout_error, Toast.LENGTH_LONG).show();
    }

    public void showLoggedOutDialog(final FragmentActivity activity) {
        // The current account is read from preferences when this is called, not at construction,
        // and the dialog is shown on the given activity.
        new LoggedOutDialog().show(preferenceManager.getCurrentAccount(), activity);
    }
}
