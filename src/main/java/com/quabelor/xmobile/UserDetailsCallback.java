/*
 * Handles the user-details response that DeviceListFragment.populateDevices requests, acting only
 * while the fragment is resumed. A successful response whose names differ from the recipient's
 * updates the starred contact and the list's first row, and an unauthorized one shows the
 * logged-out dialog. Failures are only logged.
 */
package com.quabelor.xmobile;

import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.User;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import retrofit2.Response;

class UserDetailsCallback extends XmCallback<User> {
    final DeviceListFragment fragment;

    UserDetailsCallback(DeviceListFragment outer) {
        super();
        this.fragment = outer;
    }

    @Override
    public void onFailure(Throwable t) {
        XLog.logDebugThrowable(DeviceListFragment.TAG, "Get User Details failed", t);
    }

    @Override
    public void onResponse(Response<User> response) {
        if (!fragment.isResumed()) return;
        if (response.isSuccessful()) {
            User user = response.body();
            if (DeviceListFragment.hasNameChanged(fragment, user)) {
                // Must run before applyUserName, which overwrites the names this call uses to find
                // the old contact.
                DeviceListFragment.replaceStarredContact(fragment, user);
                DeviceListFragment.applyUserName(fragment, user);
            }
        }
    }

    @Override
    public void onResponseUnauthorized(Response<User> response) {
        if (!fragment.isResumed()) return;
        new LoggedOutDialog().show(fragment.preferencesManager.getCurrentAccount(), fragment.requireActivity());
    }
}
