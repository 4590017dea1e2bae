/*
 * Loads the alert inbox for the current account and merges it into the adapter that the fragment
 * owns. Unless a reload is forced, loadAlerts first shows the account's cached list for the
 * current filter, then always fetches through dataSource. A response is applied only while the
 * view model is running and the filter is unchanged, and it is then cached on the account.
 * Responses passed in as arguments are remembered by alert id and filled into fetched alerts that
 * lack one.
 */
package com.quabelor.xmobile.alerts;

import android.widget.ArrayAdapter;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.model.Alert;
import com.quabelor.xmobile.model.AlertList;
import com.quabelor.xmobile.mvvm.ViewModel;
import com.quabelor.xmobile.service.retrofit.AlertsUtil;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import retrofit2.Response;

import java.util.HashMap;
import java.util.List;

public class AlertsInboxFragmentViewModel extends ViewModel {

    private XSharedPreferencesManager preferencesManager;

    /**
     * Filled from the fragment arguments by Dart.inject; an absent extra leaves its field null.
     */
    Long respondedAlertId;
    String respondedAlertResponse;
    String redirectUrl;

    public final ObservableBoolean showActiveOnly = new ObservableBoolean(true);
    public final ObservableField<Long> totalCount = new ObservableField<>(0L);
    public final ObservableBoolean loading = new ObservableBoolean(false);
    public final ObservableField<String> emptyText = new ObservableField<>("");

    private ArrayAdapter<Alert> adapter;
    private String noActiveAlertsMessage;
    private String noAlertsMessage;
    private AlertsUtil alertsUtil;
    /**
     * Maps alert id to response text. Entries are added in onViewAttached and kept for the life of
     * this view model, and updateAdapter copies them into fetched alerts whose last response is
     * null.
     */
    private HashMap<Long, String> lastResponses = new HashMap<>();
    /**
     * The default source looks up the account's device name and asks AlertsUtil for the alerts, so
     * preferencesManager and alertsUtil must be set before the first fetch. The field is
     * package-private and can be replaced.
     */
    AlertsDataSource dataSource = ((filter, account, callback) -> {
        String deviceName = preferencesManager.getDeviceName(account);
        alertsUtil.getAlertsForUsers2(filter, account, callback, deviceName);
    });

    interface AlertsDataSource {
        void fetchAlerts(String filter, Account account, XmCallback<AlertList> xmCallback);
    }

    final AlertsInboxFragmentView getInboxView() {
        return (AlertsInboxFragmentView) getView();
    }

    /**
     * Runs before the outcome of a load is applied, so the spinner stops even when the response is
     * an error.
     */
    final void finishLoading() {
        loading.set(false);
        adapter.notifyDataSetChanged();
        getInboxView().cancelRefreshAnimation();
        getInboxView().showNavDrawer();
    }

    /**
     * Merges fetched alerts into the adapter by id. For example, with adapter [A, B] and fetched
     * [A, C]: A matches the cursor, so the fresh A replaces the old one at 0 and the cursor moves
     * to B. C differs, so it is inserted at 1, giving [A, C, B]. A count of 3 exceeds 2, so the
     * adapter is reset to [A, C]. An empty fetch clears the adapter and sets the empty text for
     * the current filter.
     */
    final void updateAdapter(AlertList alertList) {
        List<Alert> alerts = alertList.getRecords();
        if (alerts.size() == 0) {
            emptyText.set(showActiveOnly.get() ? noActiveAlertsMessage : noAlertsMessage);
            adapter.clear();
        } else {
            // update existing list items, don't just throw out the entire list
            int insertionPoint = 0;
            Alert alertCursor = adapter.getCount() > 0 ? adapter.getItem(0) : null;
            for (Alert existingAlert : alerts) {
                // Only a missing response is filled in; a response the server already reports is
                // kept.
                if (lastResponses.containsKey(existingAlert.getId()) && existingAlert.getLastRecipientResponse() == null) {
                    existingAlert.setLastRecipientResponse(lastResponses.get(existingAlert.getId()));
                }

                if (alertCursor != null && alertCursor.getId() == existingAlert.getId()) {
                    // same alert: replace the existing item with the fresh one
                    adapter.remove(alertCursor);
                    adapter.insert(existingAlert, insertionPoint++);
                    alertCursor = (insertionPoint < adapter.getCount()) ? adapter.getItem(insertionPoint) : null;
                } else {
                    adapter.insert(existingAlert, insertionPoint++);
                }
            }
            if (adapter.getCount() > alerts.size()) {
                // the first alerts.size() items are the fetched list in order; ArrayAdapter.remove drops the
                // first equal item, not the one at a position, so the tail goes by keeping those items
                adapter.clear();
                adapter.addAll(alerts);
            }
        }
    }

    /**
     * Maps an HTTP status to a toast. 403 also stops polling, 408 shows the timeout text, and any
     * other status shows the connection error.
     */
    static void handleError(AlertsInboxFragmentViewModel vm, int status) {
        int errorStringId;
        switch (status) {
            case 403:
                errorStringId = R.string.unauthorized_access_inbox;
                vm.getInboxView().stopPolling();
                break;
            case 408:
                errorStringId = R.string.timeout_error;
                break;
            default:
                errorStringId = R.string.connection_error;
                break;
        }
        vm.getInboxView().showToast(vm.getString(errorStringId));
    }

    static void storeAlerts(AlertsInboxFragmentViewModel vm, AlertList body) {
        // A null body gives a count of 0 and is still stored, replacing the cached list for the
        // current filter with null.
        vm.totalCount.set(body == null ? 0L : body.getTotal());
        Preconditions.checkNotNull(vm.preferencesManager);
        Account account = vm.preferencesManager.getCurrentAccount();
        if (vm.showActiveOnly.get()) {
            account.setActiveAlerts(body);
        } else {
            account.setAllAlerts(body);
        }
    }

    void onLoadFailed(boolean wasActive, Throwable t) {
        // this ignores errors from earlier loadAlert calls that got disabled
        XLog.b(AlertsInboxFragmentViewModel.class.getSimpleName(), "getAlertsForUsers Failed", t);
        // Results are dropped when isRunning() is false or the filter changed since the request, so an old
        // load cannot overwrite the newer list.
        if (!isRunning() ||
                wasActive != showActiveOnly.get()) {
            return;
        }
        // The spinner and the loading flag are cleared before the error toast, so a failed load
        // does not leave the list looking busy.
        finishLoading();
        getInboxView().showToastResource(R.string.connection_error);
    }

    public void reloadAlerts() {
        getInboxView().cancelRefreshAnimation();

        // Forcing skips the cached list, so the adapter empties and the loading state shows until
        // the response arrives.
        loadAlerts(true);
    }

    public void loadAlerts(boolean forceReload) {

        Preconditions.checkNotNull(adapter);
        Preconditions.checkNotNull(preferencesManager);

        Account account = preferencesManager.getCurrentAccount();
        AlertList cache = showActiveOnly.get() ? account.getActiveAlerts() : account.getAllAlerts();
        // The count comes from the cache first and is replaced when a response is stored.
        totalCount.set(cache == null ? 0L : cache.getTotal());
        getInboxView().cancelRefreshAnimation();
        // When not forced, a cached list is shown at once; the fetch below runs in both cases.
        if (cache != null && !forceReload) {
            updateAdapter(cache);
        } else {
            adapter.clear();
            loading.set(true);
            emptyText.set("");
        }

        String filter = showActiveOnly.get() ? "ACTIVE" : "ALL";

        getInboxView().startRefreshAnimation();
        // The filter at the time of the request. The callbacks compare it with the current filter
        // and drop responses for a filter that has since changed.
        final boolean wasActive = showActiveOnly.get();
        dataSource
                .fetchAlerts(filter, preferencesManager.getCurrentAccount(),
                        new XmCallback<AlertList>() {
                            @Override
                            public void onFailure(Throwable t) {
                                onLoadFailed(wasActive, t);
                            }

                            @Override
                            public void onResponse(Response<AlertList> response) {
                                if (!isRunning() ||
                                        wasActive != showActiveOnly.get()) {
                                    return;
                                }
                                finishLoading();

                                // A non-success code goes to handleError, and the cache is left
                                // untouched in that case.
                                if (response.isSuccessful()) {
                                    AlertList body = response.body();
                                    storeAlerts(AlertsInboxFragmentViewModel.this, body);
                                    if (body != null) {
                                        updateAdapter(body);
                                    }
                                } else {
                                    handleError(AlertsInboxFragmentViewModel.this, response.code());
                                }
                            }

                            @Override
                            public void onResponseUnauthorized(Response<AlertList> response) {
                                // Only the running check applies here. An unauthorized response
                                // stops polling and asks for login again, without calling
                                // finishLoading.
                                if (!isRunning()) return;

                                getInboxView().stopPolling();
                                getInboxView().showLoggedOutDialog();
                            }
                        });
    }

    public void setAdapter(ArrayAdapter<Alert> adapter) {
        this.adapter = adapter;
    }

    public void setAlertsUtil(AlertsUtil alertsUtil) {
        this.alertsUtil = alertsUtil;
    }

    public void setActiveEmptyMessage(String noActiveAlertsMessage) {
        this.noActiveAlertsMessage = noActiveAlertsMessage;
    }

    public void setEmptyMessage(String noAlertsMessage) {
        this.noAlertsMessage = noAlertsMessage;
    }

    public void setPreferencesManager(XSharedPreferencesManager preferencesManager) {
        this.preferencesManager = preferencesManager;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the link dialog here keeps redirectUrl, because hideDialog removes the dismiss
        // listener that would clear it.
        getInboxView().hideDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts with an immediate non-forced load. The link dialog is offered while
        // redirectUrl is set, and either button dismisses it and clears the URL, so it is not
        // shown again after that.
        getInboxView().startPolling();
        if (redirectUrl != null) {
            getInboxView().showOpenLinkDialog(redirectUrl, () -> getInboxView().openLink(redirectUrl), () -> redirectUrl = null);
        }
    }

    interface AlertsInboxFragmentView {
        void showLoggedOutDialog();

        void startRefreshAnimation();

        void showToast(String text);

        void showToastResource(int id);

        void showNavDrawer();

        void showOpenLinkDialog(String url, Runnable open, Runnable cancel);

        void hideDialog();

        void startPolling();

        void stopPolling();

        void openLink(String url);

        void cancelRefreshAnimation();
    }

    @Override
    public void onViewAttached(boolean appeared) {
        // A response is recorded only when an id is present and the text is not null or empty.
        if (!(respondedAlertId == null || Strings.isNullOrEmpty(respondedAlertResponse))) {
            lastResponses.put(respondedAlertId, respondedAlertResponse);
        }
    }
}
