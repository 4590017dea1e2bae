/*
 * Turns the host name typed by the user into a full https URL on a fixed domain, checks it against
 * Android's web URL pattern, then asks that server for its SSO status through a Retrofit-built
 * SsoResource. On success the host and SSO flags are copied into the injected account and a
 * LoginEventResult is posted on the EventBus. Each failure category is mapped to a message from
 * the network error presenter. The lateinit dependencies, including account, must be assigned
 * before onViewAttached or queryHostnameAndCheckSSO runs. onViewAttached strips the suffix and
 * scheme back off the stored host to prefill the field.
 */
package com.quabelor.xmobile.login.mvvm

import android.util.Patterns
import androidx.databinding.ObservableField
import com.google.common.base.Optional
import com.google.common.base.Strings
import com.quabelor.xmobile.databinding.FragmentShowHostnameBinding
import com.quabelor.xmobile.event.LoginEventResult
import com.quabelor.xmobile.mvvm.HandlesNetworkErrors
import com.quabelor.xmobile.mvvm.MessagePresenter
import com.quabelor.xmobile.mvvm.ViewModel
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.SsoResource
import com.quabelor.xmobile.utils.retrofit.RetrofitErrorConsumer
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

class ShowHostnameFragmentViewModel : ViewModel() {

    @JvmField
    val hostName = ObservableField<String>()
    lateinit var retrofitFactory: RetrofitFactory
    /**
     * Holds the in-flight SSO request; it is cleared when the view detaches.
     */
    private val disposables = CompositeDisposable()
    lateinit var progressCircleViewModel: ProgressCircleViewModel
    lateinit var networkErrorPresenter: HandlesNetworkErrors
    lateinit var messagePresenter: MessagePresenter
    lateinit var sharedPreferencesManager: XSharedPreferencesManager

    lateinit var account: Account

    /**
     * Android's WEB_URL pattern, applied only after the suffix and scheme have been added.
     */
    private var urlPattern: Pattern = Patterns.WEB_URL
    private var hasSavedAccounts = false

    fun queryHostnameAndCheckSSO() {
        // A null field becomes empty, and trimming drops spaces and control characters as well as
        // whitespace.
        val host = Strings.nullToEmpty(hostName.get()).trim { it <= ' ' }
        if (host.isEmpty()) {
            networkErrorPresenter.showServiceUnavailable()
            return
        }

        var newHost = host

        // Append the default domain and the https scheme when they are missing
        if (!newHost.endsWith(SERVER_DOMAIN_SUFFIX)) {
            newHost = newHost + SERVER_DOMAIN_SUFFIX
        }

        // Any run of word characters followed by "://" counts as a scheme already present.
        if (!newHost.matches("^\\w+?://.*".toRegex())) {
            newHost = "https://" + newHost
        }

        // A host that fails validation gets the same service-unavailable message as an empty one.
        if (!urlPattern.matcher(newHost).matches()) {
            networkErrorPresenter.showServiceUnavailable()
            return
        }

        // This local account only carries the host for the request and shadows the field; the
        // success path writes into the field instead.
        val account = Account()
        account.host = newHost

        disposables.add(retrofitFactory.call(context, account, ResourcePath.MOBILE_API_VER_01,
                SsoResource::class.java)
                .ssoStatus
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    progressCircleViewModel.showProgress()
                }
                .doOnEvent { _, _ ->
                    progressCircleViewModel.hideProgress()
                }
                .subscribe({ sso ->
                    val theAccount = this.account
                    theAccount.host = newHost
                    theAccount.setSSOAccountFlags(sso)
                    EventBus.getDefault().post(LoginEventResult.succeeded(LoginEventResult.Type.ShowHostnameFragmentResultEvent,
                            Optional.of(this.account),
                            Optional.of(sso)))
                }, object : RetrofitErrorConsumer(*RetrofitErrorConsumer.defaultHandledCodes) {
                    override fun onOtherError(throwable: Throwable) {
                        super.onOtherError(throwable)
                        networkErrorPresenter.showServiceUnavailable()
                    }

                    override fun onTimeout(t: HttpException) {
                        super.onTimeout(t)
                        networkErrorPresenter.showTimeoutError()
                    }

                    override fun onForbidden(t: HttpException) {
                        super.onForbidden(t)
                        networkErrorPresenter.showServiceUnavailable()
                    }

                    override fun onInternalError(t: HttpException) {
                        super.onInternalError(t)
                        networkErrorPresenter.showConnectionError()
                    }

                    override fun onNotFound(t: HttpException) {
                        super.onNotFound(t)
                        networkErrorPresenter.showConnectionFailure()
                    }

                    override fun onUnauthorized(t: HttpException) {
                        super.onUnauthorized(t)
                        networkErrorPresenter.showInvalidSettings()
                    }

                    override fun onUnavailable(t: HttpException) {
                        super.onUnavailable(t)
                        networkErrorPresenter.showServiceUnavailable()
                    }
                }))
    }

    fun setHasSavedAccounts(hasSavedAccounts: Boolean) {
        this.hasSavedAccounts = hasSavedAccounts
    }

    override fun onViewAttached(firstAttachment: Boolean) {
        val binding = (view as ShowHostnameFragment).binding as FragmentShowHostnameBinding
        binding.setProgressCircleViewModel(progressCircleViewModel)
        var host = Strings.nullToEmpty(account.host).trim { it <= ' ' }
        host = host.replace(SERVER_DOMAIN_SUFFIX, "")
        if (host.isNotEmpty()) {
            hostName.set(if (!Strings.isNullOrEmpty(host)) host.replaceFirst("https?://".toRegex(), "") else host)
        }
    }

    override fun onViewDetached(finalDetachment: Boolean) {
        super.onViewDetached(finalDetachment)
        // clear disposes the current request but keeps the container usable, so a later attach can
        // add new subscriptions.
        if (!disposables.isDisposed) {
            disposables.clear()
        }
    }

    fun isSwitchAccountsVisible(): Boolean {
        // True only when the saved-accounts flag was set and the preferences manager reports at
        // least one active account.
        return (hasSavedAccounts && sharedPreferencesManager.activeAccounts.count() > 0)
    }

    companion object {
        /**
         * The same suffix is appended when building the URL and removed when prefilling the field.
         */
        private const val SERVER_DOMAIN_SUFFIX = ".hosting.example"
    }
}
