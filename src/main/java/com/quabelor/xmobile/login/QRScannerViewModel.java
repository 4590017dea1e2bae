/*
 * Drives QR-code login. A scanned code is deciphered, its URL is checked against two allowed host
 * families, and the URL is used to request an OAuth2 token. A fresh Account is then filled in step
 * by step as requests run: token, home record, person (whose web login becomes the username) and
 * SSO flags. On success the view is told, and a LoginEventResult carrying the account is posted on
 * the EventBus; failures become toast messages. The setters and onViewAttached must supply the
 * presenter, decipherer, Retrofit factory and view before a code is scanned.
 */
package com.quabelor.xmobile.login;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.authentication.OAuth2Resource;
import com.quabelor.xmobile.authentication.OAuth2Token;
import com.quabelor.xmobile.event.LoginEventResult;
import com.quabelor.xmobile.model.sso.SSO;
import com.quabelor.xmobile.model.xm.XMPerson;
import com.quabelor.xmobile.mvvm.MessagePresenter;
import com.quabelor.xmobile.mvvm.ViewModel;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.HomeResource;
import com.quabelor.xmobile.ui.resource.PeopleResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.ui.resource.SsoResource;
import com.quabelor.xmobile.utils.DeepLinkDecipherer;
import com.quabelor.xmobile.utils.DeepLinkDeciphererException;
import com.quabelor.xmobile.utils.retrofit.RetrofitErrorConsumer;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

public class QRScannerViewModel extends ViewModel {
    private static final String SERVICE_HOST = "service.example".toLowerCase();
    private static final String REGIONAL_SERVICE_HOST = "regional-service.example".toLowerCase();

    private MessagePresenter messagePresenter;
    private DeepLinkDecipherer deepLinkDecipherer;
    private RetrofitFactory retrofitFactory;
    /**
     * Set either directly by setView or from getView() in onViewAttached; all UI callbacks go
     * through it.
     */
    private View view;

    public interface View {

        void enableInteraction();

        void hideProgress();

        boolean isResumed();

        void onLoginSuccess();

        void pop();

        void showProgress();
    }

    public void onBarcodeDetectorUnavailable() {
        XLog.warn(QRScannerViewModel.class.getSimpleName(), "Barcode detector is not operational");
        messagePresenter.showToastError(R.string.unexpected_error);
        view.pop();
    }

    public void onUnexpectedError() {
        messagePresenter.showToastError(R.string.unexpected_error);
        view.pop();
    }

    public void showMessage(String message) {
        messagePresenter.showToastError(message);
    }

    public void onCancel() {
        view.pop();
    }

    /**
     * Progress is shown first, so every early exit must hide it and re-enable interaction, as the
     * catch block does.
     */
    public void onQrCodeScanned(final String contents) {
        view.showProgress();

        Optional<URL> url;
        try {
            String decipheredQRCode = deepLinkDecipherer.decipher(contents);
            url = parseQrCodeUrl(decipheredQRCode);
        } catch (DeepLinkDeciphererException e) {
            XLog.logException("QRScannerViewModel", "Cannot process QR Code", e);
            messagePresenter.showToastError(R.string.invalid_qr_code);
            view.hideProgress();
            view.enableInteraction();
            return;
        }

        // parseQrCodeUrl either returns a present Optional or throws, so url.get() cannot fail
        // here. The host string keeps only the scheme and host, so a port or path in the scanned
        // URL is dropped.
        final Account account = new Account();
        account.setHost(url.get().getProtocol() + "://" + url.get().getHost());

        // Each step changes the same account before the next request is built, so later requests
        // see the token, and then the username, set by earlier steps. No request runs until
        // subscribe() is called below.
        Single<SSO> ssoSingle = fetchAuthenticationToken(account, url.get())
                .doOnSuccess(account::setOAuth2Token)
                .flatMap(oAuth2Token -> fetchCurrentPerson(account))
                .doOnSuccess(person -> account.setUsername(person.getWebLogin()))
                .flatMap(person -> fetchSsoStatus(account))
                .doOnSuccess(account::setSSOAccountFlags)
                .observeOn(AndroidSchedulers.mainThread());
        // Results are dropped once the view is no longer resumed
        Predicate<SSO> isViewResumed = sso -> view.isResumed();
        Objects.requireNonNull(isViewResumed, "predicate is null");
        // The filter runs after observeOn, so isResumed is checked on the main thread. A false
        // result ends the chain empty, which skips both onLoginSuccess and the event post.
        ssoSingle.filter(isViewResumed)
                .doOnSuccess(sso -> {
                    view.onLoginSuccess();
                    EventBus.getDefault().post(LoginEventResult.succeeded(LoginEventResult.Type.QRCodeLoginResultEvent, Optional.of(account), Optional.absent()));
                })
                .doOnError(new RetrofitErrorConsumer() {
                    @Override
                    protected void handleHttpException(HttpException exception) {
                        if (view.isResumed()) {
                            view.hideProgress();
                            showErrorForCode(exception.code());
                            view.enableInteraction();
                        }
                    }

                    @Override
                    protected void onOtherError(Throwable error) {
                        if (view.isResumed()) {
                            view.hideProgress();
                            // -1 matches no case in showErrorForCode, so any non-HTTP failure
                            // shows the generic unexpected_error message.
                            showErrorForCode(-1);
                            view.enableInteraction();
                        }
                    }
                })
                .onErrorComplete()
                .subscribe();
    }

    private Single<SSO> fetchSsoStatus(Account account) {
        return retrofitFactory.createRetrofit(getContext(), account, ResourcePath.MOBILE_API_VER_01, SsoResource.class)
                .getSSOStatus();
    }

    /**
     * Runs two requests in sequence: the home record supplies the user id, and that id is used to
     * fetch the person.
     */
    private Single<XMPerson> fetchCurrentPerson(Account account) {
        return retrofitFactory.createRetrofit(getContext(), account, ResourcePath.MOBILE_API_VER_01, HomeResource.class)
                .getHomeSingle().flatMap(home -> fetchPerson(account, home.getUserId()));
    }

    private Single<OAuth2Token> fetchAuthenticationToken(Account account, URL authenticationTokenUrl) {
        return retrofitFactory.createRetrofit(getContext(), account, ResourcePath.MOBILE_API_VER_01, OAuth2Resource.class)
                .requestToken(authenticationTokenUrl.toString());
    }

    private Single<XMPerson> fetchPerson(Account account, String userId) {
        return retrofitFactory.createRetrofit(getContext(), account, ResourcePath.MOBILE_API_VER_01, PeopleResource.class)
                .getPerson(userId);
    }

    /**
     * Accepts only URLs whose host equals SERVICE_HOST or REGIONAL_SERVICE_HOST, or is a subdomain
     * of one, compared without regard to case. Any other host, an empty host or a malformed URL
     * throws DeepLinkDeciphererException, so a returned Optional is never absent.
     */
    Optional<URL> parseQrCodeUrl(String contents) throws DeepLinkDeciphererException {
        try {
            URL url = new URL(contents);
            String host = url.getHost();
            if (!Strings.isNullOrEmpty(host)) {
                String lowerHost = host.toLowerCase();
                boolean doesHostMatchService = lowerHost.equals(SERVICE_HOST)
                        || lowerHost.endsWith("." + SERVICE_HOST);
                if (doesHostMatchService) {
                    return Optional.of(url);
                } else {
                    lowerHost = host.toLowerCase();
                    boolean doesHostMatchRegionalService = lowerHost.equals(REGIONAL_SERVICE_HOST)
                            || lowerHost.endsWith("." + REGIONAL_SERVICE_HOST);
                    if (doesHostMatchRegionalService) {
                        return Optional.of(url);
                    }
                }
            }
            throw new DeepLinkDeciphererException("QR Code contains an invalid host: + " + host);
        } catch (MalformedURLException e) {
            XLog.error(QRScannerViewModel.class.getSimpleName(), e.getMessage());
            throw new DeepLinkDeciphererException(e);
        }
    }

    /**
     * Maps an HTTP status to a toast message and falls back to unexpected_error for codes not
     * listed. For example, 410 shows invalid_qr_code just as 404 does, while 502 shows
     * unexpected_error.
     */
    void showErrorForCode(int code) {
        Integer errorStringId = R.string.unexpected_error;
        switch (code) {
            case 401:
                errorStringId = R.string.invalid_settings;
                break;
            case 403:
                errorStringId = R.string.inactive_or_no_permission_user;
                break;
            case 404:
                errorStringId = R.string.invalid_qr_code;
                break;
            case 408:
                errorStringId = R.string.timeout_error;
                break;
            case 410:
                errorStringId = R.string.invalid_qr_code;
                break;
            case 500:
                errorStringId = R.string.connection_error;
                break;
        }
        messagePresenter.showToastError(errorStringId);
    }

    public void setDeepLinkDecipherer(DeepLinkDecipherer deepLinkDecipherer) {
        this.deepLinkDecipherer = deepLinkDecipherer;
    }

    public void setMessagePresenter(MessagePresenter messagePresenter) {
        this.messagePresenter = messagePresenter;
    }

    public void setRetrofitFactory(RetrofitFactory retrofitFactory) {
        this.retrofitFactory = retrofitFactory;
    }

    @Override
    public void onViewAttached(boolean isRecreating) {
        this.view = (View) getView();
    }

    public void setView(View view) {
        this.view = view;
    }
}
