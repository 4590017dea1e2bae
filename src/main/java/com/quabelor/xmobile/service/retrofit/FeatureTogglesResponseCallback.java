/*
 * Callback used by FeatureToggleUtil when a caller must wait for a toggle fetch. A successful
 * response is applied to the account first. Each of the three outcomes then calls the caller's
 * onFinished, so the caller resumes whether or not the fetch worked.
 */
package com.quabelor.xmobile.service.retrofit;

import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.model.FeatureToggleResultList;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import retrofit2.Response;

class FeatureTogglesResponseCallback extends XmCallback<FeatureToggleResultList> {
    final FeatureToggleUtil featureToggleUtil;
    final Account account;
    final FeatureToggleUtil.FeatureToggleCallback callback;

    FeatureTogglesResponseCallback(final FeatureToggleUtil featureToggleUtil, final Account account, final FeatureToggleUtil.FeatureToggleCallback callback) {

        this.featureToggleUtil = featureToggleUtil;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onResponseUnauthorized(Response<FeatureToggleResultList> response) {
        XLog.logError("FeatureToggleUtil", "Failed to retrieve feature toggles due to unauthorized request");
        callback.onFinished();
    }
    @Override
    public void onFailure(Throwable t) {
        XLog.logErrorThrowable("FeatureToggleUtil", "Failed to retrieve feature toggles", t);
        callback.onFinished();
    }
    @Override
    public void onResponse(Response<FeatureToggleResultList> response) {
        // Applying before onFinished lets the caller see the new toggles and expiry on the
        // account. A non-success code leaves the stored values and expiry unchanged.
        if (response.isSuccessful()) {
            featureToggleUtil.applyFeatureToggles(response, account);
        } else {
            XLog.logError("FeatureToggleUtil", "Failed to retrieve feature toggles with HTTP code: " + response.code());
        }
        callback.onFinished();
    }
}
