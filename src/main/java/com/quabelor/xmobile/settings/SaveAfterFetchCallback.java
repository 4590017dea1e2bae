/*
 * Handles the fetch that the Save button starts: after it succeeds, saveConfiguration merges the
 * on-screen edits into the freshly fetched configuration, the spinner is shown, and the
 * configuration is posted for the current user through a Retrofit OnCallReminderConfigResource,
 * with SaveConfigurationCallback handling the reply.
 */
package com.quabelor.xmobile.settings;

import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.OnCallReminderConfigResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;

class SaveAfterFetchCallback implements OnCallReminderFragment.ConfigurationFetchCallback {
    final OnCallReminderFragment fragment;

    SaveAfterFetchCallback(OnCallReminderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfigurationFetched() {
        OnCallReminderFragment.saveConfiguration(fragment);
        OnCallReminderFragmentViewModel viewModel = fragment.getViewModel();
        viewModel.getView().showProgress();
        String userId = viewModel.preferencesManager.getCurrentUserUuid();
        Account account = viewModel.preferencesManager.getCurrentAccount();
        viewModel.retrofitFactory.createRetrofit(viewModel.getContext(), account, ResourcePath.MOBILE_API_VER_01, OnCallReminderConfigResource.class)
                .postOnCallReminderConfigurations(userId, viewModel.configurations)
                .enqueue(new SaveConfigurationCallback(viewModel));
    }

    /**
     * A failed fetch is ignored: nothing is posted, and the spinner was never shown, so nothing
     * needs undoing.
     */
    @Override
    public void onConfigurationFailed() {
    }
}
