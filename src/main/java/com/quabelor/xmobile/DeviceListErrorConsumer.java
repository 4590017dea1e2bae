/*
 * Handles failed device-list requests for DeviceListFragment by overriding three hooks of its
 * Retrofit error-consumer superclass. An HTTP error's status code goes to
 * DeviceListFragment.handleHttpError. An unauthorized response opens the logged-out dialog for the
 * current account. Any other error is logged, the spinner is hidden and the activity's
 * no-connection error is shown.
 */
package com.quabelor.xmobile;

import androidx.fragment.app.Fragment;

import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.FragmentResumeAwareRetrofitErrorConsumer;

import retrofit2.HttpException;

class DeviceListErrorConsumer extends FragmentResumeAwareRetrofitErrorConsumer {
    final DeviceListFragment deviceListFragment;

    /**
     * DeviceListFragment passes the same fragment for both parameters; the typed copy is kept to
     * reach its preferences and its static error handler.
     */
    DeviceListErrorConsumer(DeviceListFragment deviceListFragment, Fragment fragment, Integer... handledCodes) {
        super(fragment, handledCodes);
        this.deviceListFragment = deviceListFragment;
    }

    @Override
    protected void handleHttpException(HttpException exception) throws Exception {
        int statusCode = exception.code();
        DeviceListFragment.handleHttpError(deviceListFragment, statusCode);
    }

    @Override
    protected void onUnauthorized(HttpException exception) {
        new LoggedOutDialog().show(deviceListFragment.preferencesManager.getCurrentAccount(), deviceListFragment.requireActivity());
    }

    @Override
    protected void onOtherError(Throwable throwable) throws Exception {
        XLog.logDebugThrowable(DeviceListFragment.TAG, "GET User devices failed", throwable);
        SpinnerUtil.hideSpinner(deviceListFragment.requireActivity());
        ((XActivity) deviceListFragment.requireActivity()).showNoConnectionError();
    }
}
