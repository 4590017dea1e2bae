package com.quabelor.xmobile;

import androidx.fragment.app.Fragment;

import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.FragmentResumeAwareRetrofitErrorConsumer;

import retrofit2.HttpException;

/**
 * Sends failures of the device-list request back to DeviceListFragment, which it keeps apart from
 * the fragment given to the superclass.
 */
class DeviceListFragment$2 extends FragmentResumeAwareRetrofitErrorConsumer {
    final DeviceListFragment fragment4;

    DeviceListFragment$2(DeviceListFragment deviceListFragment, Fragment fragment1, Integer... integers) {
        super(fragment1, integers);
        this.fragment4 = deviceListFragment;
    }

    @Override
    protected void handleHttpException(HttpException r) throws Exception {
        int statusCode = r.code();
        DeviceListFragment.handleHttpError(fragment4, statusCode);
    }

    @Override
    protected void onUnauthorized(HttpException exception) {
        new LoggedOutDialog().show(fragment4.preferencesManager.getCurrentAccount(), fragment4.requireActivity());
    }

    @Override
    protected void onOtherError(Throwable throwable) throws Exception {
        // The spinner is hidden here because the success consumer, which normally hides it, never
        // ran.
        XLog.logDebugThrowable(DeviceListFragment.TAG, "GET User devices failed", throwable);
        SpinnerUtil.hideSpinner(fragment4.requireActivity());
        ((XActivity) fragment4.requireActivity()).showNoConnectionError();
    }
}
