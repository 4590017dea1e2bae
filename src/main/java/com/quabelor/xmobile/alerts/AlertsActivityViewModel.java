/*
 * Handles alert events from the event bus for the alerts activity and shows a notifications dialog
 * once per account. onResume checks a per-account flag. onAlertsEventResult either places a phone
 * call or posts a response through Retrofit, then tells the View to finish and redirect. Both
 * setters must run before onResume or the first event, because neither field is checked for null.
 */
package com.quabelor.xmobile.alerts;

import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.quabelor.xmobile.model.xm.XMResponse;
import com.quabelor.xmobile.model.xm.XMResponseInput;
import com.quabelor.xmobile.mvvm.ViewModel;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.ui.resource.xm.XMResponseResource;
import com.quabelor.xmobile.utils.retrofit.ApplicationHandlesNetworkErrorErrorConsumer;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.ViewModelResumeAwareConsumer;

import cz.kinst.jakub.viewmodelbinding.ViewInterface;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlertsActivityViewModel extends ViewModel {

    private RetrofitFactory retrofitFactory;
    private XSharedPreferencesManager preferencesManager;

    final View getActivityView() {
        return (View) getView();
    }

    /**
     * Callbacks that the bound activity implements. getActivityView casts getView() to this type,
     * so binding any other view fails with ClassCastException on first use.
     */
    public interface View {
        void showInboxResponse(Optional<Long> alertId, Optional<String> response, Optional<String> redirectUrl);

        void showCallMeBack(String dialingCode, String unformattedPhoneNumber, long alertId, String recipientResponse);

        void showNotificationsDialog();

        void setLoading(boolean loading);

        void dismissDialog();

        void finishActivity();
    }

    public void setPreferencesManager(XSharedPreferencesManager preferencesManager) {
        this.preferencesManager = preferencesManager;
    }

    @Override
    public void bindView(ViewInterface<?, ? extends cz.kinst.jakub.viewmodelbinding.ViewModel> viewInterface) {
        super.bindView(viewInterface);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read and written for the current account and defaults to false, so each
        // account sees the dialog once. It is set right after the dialog is shown, so later
        // resumes skip it.
        if (!preferencesManager.getCurrentAccountBoolean(XSharedPreferences.PREF_KEY_XM_ANDROID_O_NOTIFICATIONS_DIALOG_SHOWN.getKeyString(getContext()), false)) {
            getActivityView().showNotificationsDialog();
            preferencesManager.putCurrentAccountBoolean(XSharedPreferences.PREF_KEY_XM_ANDROID_O_NOTIFICATIONS_DIALOG_SHOWN.getKeyString(getContext()), true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlertsEventResult(AlertsEventResult result) {
        // Dispatches on the ordinal of the named Type constant, so case 0 and case 1 depend on the
        // declaration order of AlertsEventResult.Type. valueOf throws IllegalArgumentException for
        // a name that is not a constant, and any other constant does nothing.
        switch (AlertsEventResult.Type.valueOf(result.eventName).ordinal()) {
            case 0:
                AlertsEventResult.UriPayload uriPayload = (AlertsEventResult.UriPayload) result.getPayload();
                // Guava's Optional.get throws IllegalStateException when the value is absent, so a
                // URI payload must carry both the granter and the URI.
                AlertDetailsFragmentViewModel.TelCallerGranter telCallerGranter = uriPayload.getTelCallerGranter().get();
                Uri uri = uriPayload.getUri().get();

                // The call is placed only when the granter allows it; otherwise the event is
                // dropped without feedback.
                if (telCallerGranter.isTelCallAllowed()) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(uri);
                    getActivity().startActivity(intent);
                }
                break;
            case 1:
                AlertsEventResult.AlertResultPayload alertResultPayload = (AlertsEventResult.AlertResultPayload) result.getPayload();
                XMResponseInput xmResponse = alertResultPayload.getXmResponse();
                AlertsEventResult.RedirectTarget redirectTarget = alertResultPayload.getRedirectTarget();
                Account account = preferencesManager.getCurrentAccount();
                // Loading is switched on before the request and switched off again in both the
                // success and the error callbacks below.
                getActivityView().setLoading(true);
                Maybe<XMResponse> call = retrofitFactory.createRetrofit(getContext(), account, ResourcePath.XM_API_VER_01, XMResponseResource.class)
                        .postResponse(xmResponse).toMaybe();

                // Callbacks run on the main thread because they touch the View. On success the
                // dialog is dismissed and the activity finished before the redirect target is
                // shown, and the notification id string is parsed as a long.
                call.observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(new ViewModelResumeAwareConsumer(this) {
                            @Override
                            public void consumeItem(Object o) {
                                XMResponse alertResponse = (XMResponse) o;
                                getActivityView().setLoading(false);
                                getActivityView().dismissDialog();
                                getActivityView().finishActivity();

                                // A redirect target of neither type shows nothing once the
                                // activity has finished.
                                if (redirectTarget instanceof AlertsEventResult.InboxRedirectTarget) {
                                    Optional<String> url = ((AlertsEventResult.InboxRedirectTarget) redirectTarget).getUrl();
                                    getActivityView().showInboxResponse(Optional.of(Long.valueOf(xmResponse.getNotification().getId())), Optional.of(xmResponse.getResponse()), url);
                                } else if (redirectTarget instanceof AlertsEventResult.CallMeBackRedirectTarget) {
                                    getActivityView().showCallMeBack(((AlertsEventResult.CallMeBackRedirectTarget) redirectTarget).getDialingCode(),
                                            ((AlertsEventResult.CallMeBackRedirectTarget) redirectTarget).getUnformattedPhoneNumber(),
                                            Long.parseLong(xmResponse.getNotification().getId()), xmResponse.getResponse());
                                }
                            }
                        })
                        .doOnError(new ApplicationHandlesNetworkErrorErrorConsumer(this) {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Loading is cleared after the base consumer has handled the
                                // throwable. onErrorComplete then turns the error into completion,
                                // so the bare subscribe() does not report it as unhandled.
                                super.accept(throwable);
                                getActivityView().setLoading(false);
                            }
                        }).onErrorComplete()
                .subscribe();
        }
    }

    public void setRetrofitFactory(RetrofitFactory retrofitFactory) {
        this.retrofitFactory = retrofitFactory;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
