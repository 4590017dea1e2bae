/*
 * Handles the reply to saving the on-call reminder configuration, on behalf of the view model it
 * was built with. For any non-null response while the view is attached, the reminder notification
 * toggle for the current account is switched on. A successful reply with a body then closes the
 * screen; an error reply is parsed for the log and reported to the user as a connection error.
 * Unauthorized replies open the logged-out dialog; transport failures show a connection error if
 * the view is still attached.
 */
package com.quabelor.xmobile.settings;

import androidx.annotation.NonNull;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.OnCallReminderConfig.OnCallReminderConfigurations;
import com.quabelor.xmobile.model.XRestError;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences;
import com.quabelor.xmobile.utils.MiscUtil;
import com.quabelor.xmobile.utils.retrofit.RetrofitUtils;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import retrofit2.Response;

class SaveConfigurationCallback
        extends XmCallback<OnCallReminderConfigurations> {

    final OnCallReminderFragmentViewModel viewModel;

    SaveConfigurationCallback(final OnCallReminderFragmentViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onFailure(@NonNull final Throwable error) {
        // Logged before the attach check, so the failure is recorded even after the view has gone.
        XLog.logError(SaveConfigurationCallback.class.getName() , String.valueOf(error));
        viewModel.getView().setLoading(true);

        if (!viewModel.getView().isAttached()) {
            return;
        }

        viewModel.getView().showError(viewModel.getString(R.string.connection_error));
    }

    @Override
    public void onResponse(@NonNull final Response<OnCallReminderConfigurations> response) {
        if (!viewModel.getView().isAttached()) {
            return;
        } else if (response == null) {
            return;
        }

        // The key is resolved with the application context and stored under the current account.
        // This runs before success is checked, so error replies also switch the toggle on.
        String key = XSharedPreferences.PREF_KEY_ON_CALL_REMINDER_NOTIFICATION_TOGGLE.getKeyString(viewModel.getActivity().getApplicationContext());
        viewModel.preferencesManager.putCurrentAccountBoolean(key,true);

        if (response.isSuccessful() && response.body() != null) {
            XLog.logInfo(SaveConfigurationCallback.class.getName() , viewModel.getString(R.string.on_call_reminder_config_saved));
            // On success the whole screen closes, which ends the edit flow.
            viewModel.getActivity().finish();
        } else {
            // The parsed error text goes only to the log; the user sees the generic connection
            // error message.
            XRestError restError = RetrofitUtils.parseRestError(response);
            MiscUtil.showMessage(viewModel.getActivity(), R.string.connection_error);
            XLog.logError(SaveConfigurationCallback.class.getName() , restError.getMessage());
            viewModel.getView().setLoading(true);
            viewModel.getView().hideProgress();
        }
    }

    @Override
    public void onResponseUnauthorized(final Response<OnCallReminderConfigurations> response) {
        if (!viewModel.getView().isAttached()) {
            return;
        }
        // Progress is hidden before the logged-out dialog opens for the current account.
        viewModel.getView().hideProgress();

        new LoggedOutDialog().show(viewModel.preferencesManager.getCurrentAccount(), viewModel.getActivity());
    }

}
