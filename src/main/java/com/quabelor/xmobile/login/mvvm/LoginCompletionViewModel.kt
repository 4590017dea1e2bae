/*
 * Finishes a login once credentials exist. On resume it fetches feature toggles and the
 * organization config, and lets the navigation controller decide whether a passcode challenge
 * comes first. It then loads the home and person records, copies them into the account, activates
 * and registers that account, and picks the next screen from the push device check. internalState
 * carries progress across pause and resume, so a return from passcode setup goes straight to
 * persisting. Every failure clears the OAuth2 token, resets the state and posts a failed
 * LoginEventResult on the EventBus.
 */
package com.quabelor.xmobile.login.mvvm

import com.google.common.base.Optional
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.applock.PasscodeManager
import com.quabelor.xmobile.authentication.XmAccountManagerHelper
import com.quabelor.xmobile.databinding.LoginCompletionFragmentBinding
import com.quabelor.xmobile.event.GlobalNavigationEvent
import com.quabelor.xmobile.event.LoginEventResult
import com.quabelor.xmobile.model.xm.XMOrganizationConfig
import com.quabelor.xmobile.mvvm.NavigationController
import com.quabelor.xmobile.mvvm.ViewModel
import com.quabelor.xmobile.network.gcm.PushDeviceRegistrar
import com.quabelor.xmobile.network.gcm.QuabeLorNotificationManager
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.service.retrofit.AlertsUtil
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil
import com.quabelor.xmobile.service.retrofit.HomeUtil
import com.quabelor.xmobile.service.retrofit.OrganizationConfigCache
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.ui.resource.HomeResource
import com.quabelor.xmobile.ui.resource.PeopleResource
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

class LoginCompletionViewModel : ViewModel() {

    companion object {
        private val logTag = LoginCompletionViewModel::class.java.simpleName
    }

    /**
     * The two steps onResume can run; the current value of internalState selects which one.
     */
    enum class InternalState {
        SHOULD_COMPLETE_LOGIN,
        SHOULD_PERSIST_ACCOUNT
    }

    /**
     * Becomes SHOULD_PERSIST_ACCOUNT as soon as the config arrives, with or without a passcode
     * step, and goes back to SHOULD_COMPLETE_LOGIN only in postLoginCompletionResult.
     */
    private var internalState: InternalState = InternalState.SHOULD_COMPLETE_LOGIN
    /**
     * Holds what startPasscodeChallenge returned; null means no passcode step is pending.
     */
    private var pendingPasscodeState: String? = null
    private val disposables = CompositeDisposable()

    interface View {
        fun hideLoading()
        fun exitWithAction(action: Runnable)
    }

    lateinit var xSharedPreferencesManager: XSharedPreferencesManager
    lateinit var retrofitFactory: RetrofitFactory
    lateinit var homeUtil: HomeUtil
    lateinit var featureToggleUtil: FeatureToggleUtil
    lateinit var accountManagerHelper: XmAccountManagerHelper
    lateinit var organizationConfigCache: OrganizationConfigCache
    lateinit var passcodeManager: PasscodeManager
    lateinit var globalNavigationController: NavigationController
    lateinit var alertsUtil: AlertsUtil
    lateinit var pushDeviceRegistrar: PushDeviceRegistrar
    lateinit var progressCircle: ProgressCircleViewModel
    lateinit var notificationManager: QuabeLorNotificationManager

    /**
     * Assigned in onViewAttached by casting the attached view, so hideLoading and exitWithAction
     * need that attachment to have happened first.
     */
    lateinit var loginCompletionView: View

    /**
     * Must be assigned before onResume; every step reads this same object and persistAccount
     * writes its fields in place.
     */
    lateinit var account: Account

    override fun onViewAttached(firstAttachment: Boolean) {
        // The attached view must be a LoginCompletionFragment or this cast throws.
        val binding: LoginCompletionFragmentBinding = (getView() as LoginCompletionFragment).binding as LoginCompletionFragmentBinding
        binding.setProgressViewModel(progressCircle)

        loginCompletionView = getView() as View
    }

    override fun onResume() {
        super.onResume()
        // Shown on every resume and hidden in onPause; the failure path also calls hideLoading on
        // the view.
        progressCircle.showProgress()

        when (internalState) {
            // andThen subscribes to the config Single only after the toggle Completable completes,
            // so the config is never fetched before the toggles; both results are handled on the
            // main thread.
            InternalState.SHOULD_COMPLETE_LOGIN -> disposables.add(getFeatureToggles(account)
                    .andThen(getOrganizationConfig(account))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { config ->
                                pendingPasscodeState = globalNavigationController.startPasscodeChallenge(
                                        config, account, passcodeManager)

                                if (pendingPasscodeState == null) {
                                    // passcode not required; persist account info after getting home
                                    internalState = InternalState.SHOULD_PERSIST_ACCOUNT
                                    // No passcode step, so the account is persisted right away
                                    // within this resume.
                                    persistAccount()
                                } else {
                                    // exit fragment so passcode can be setup, we will be back shortly
                                    internalState = InternalState.SHOULD_PERSIST_ACCOUNT
                                    // internalState was set before this post, so when the fragment
                                    // resumes after passcode setup, onResume takes the
                                    // SHOULD_PERSIST_ACCOUNT branch.
                                    EventBus.getDefault().post(LoginEventResult.succeeded(
                                            LoginEventResult.Type.WillReturnFromPasscodeSetupOrVerification,
                                            Optional.absent(),
                                            Optional.absent()))
                                }
                            },
                            { throwable ->
                                XLog.logErrorThrowable(logTag, "Error processing /organization/config", throwable)
                                // A config lookup that returns null arrives here as the
                                // NullPointerException from getOrganizationConfig and ends the
                                // login as failed.
                                postLoginCompletionResult()
                            }))
            // Resuming after passcode setup skips the toggle and config fetch.
            InternalState.SHOULD_PERSIST_ACCOUNT -> persistAccount()
        }
    }

    // Completes once the feature toggles for the account have been fetched
    private fun getFeatureToggles(account: Account): Completable =
            Completable.create { emitter ->
                featureToggleUtil.completeFeatureToggleRetrieval(account,
                        FeatureToggleUtil.FeatureToggleCallback { emitter.onComplete() })
            }

    /**
     * Turns the cache callback into a Single; a null config becomes an error so onResume's error
     * branch handles it.
     */
    private fun getOrganizationConfig(account: Account): Single<XMOrganizationConfig> =
            Single.create<XMOrganizationConfig> { emitter ->
                organizationConfigCache.fetchConfig(account,
                        OrganizationConfigCache.CacheCallback { config ->
                            if (config != null) emitter.onSuccess(config)
                            else emitter.onError(NullPointerException("No OrganizationConfig found."))
                        })
            }

    /**
     * Chains two requests: the home record first, then the person whose id it names; the second
     * cannot start without the first's userId.
     */
    private fun persistAccount() {
        val homeDisposable = retrofitFactory
                .call(getContext(), account, ResourcePath.MOBILE_API_VER_01, HomeResource::class.java)
                .homeSingle
                .flatMap {
                    // A null userId throws inside flatMap, which RxJava turns into an error that
                    // reaches postLoginCompletionResult.
                    home ->
                        val personId = home.userId ?: throw IllegalStateException("userId is null")
                        retrofitFactory
                                .call(getContext(), account, ResourcePath.MOBILE_API_VER_01, PeopleResource::class.java)
                                .getPerson(personId)
                                .map { person -> Pair(home, person) }
                }
                .map { pair ->
                    val home = pair.first
                    val person = pair.second
                    account.displayCompanyName = home.companyName
                    account.username = person.webLogin
                    account.firstName = person.firstName
                    account.lastName = person.lastName
                    account.userUUID = person.id
                    // Reuses the id of a stored account with the same display name, so logging in
                    // again updates that entry; with no match, or(account) keeps the account's own
                    // id.
                    account.id = xSharedPreferencesManager.findAccountByDisplayName(account).or(account).id

                    // These side effects run on whatever thread the network Single emits on,
                    // because observeOn comes later in the chain.
                    xSharedPreferencesManager.activateAccount(account)
                    homeUtil.updateHome(home, account)
                    accountManagerHelper.addAccount(account)
                    alertsUtil.updateAlertCounts(xSharedPreferencesManager)
                    notificationManager.createAlertChannels(account)
                    notificationManager.ensureOnCallChannel(account)

                    pair
                }
                .flatMapCompletable { getFeatureToggles(account) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { checkForDeviceNamesAndExit() },
                        { postLoginCompletionResult() }
                )

        // Kept in the shared container so onModelRemoved can cancel the requests if the model goes
        // away mid-flight.
        disposables.add(homeDisposable)
    }

    /**
     * Ends a successful login by picking the navigation event from the device registration result.
     */
    private fun checkForDeviceNamesAndExit() {
        disposables.add(pushDeviceRegistrar
                .checkPlayServicesAndDevices(account, getView().activity)
                .subscribe { rationale ->
                        if (PushDeviceRegistrar.DevicePickerRationale.NotRequiredNoDevices == rationale) {
                            // Only this branch goes through the view; the view runs the Runnable
                            // that posts LOGIN_COMPLETED.
                            loginCompletionView.exitWithAction(
                                    Runnable { EventBus.getDefault().post(GlobalNavigationEvent.fromType(GlobalNavigationEvent.Type.LOGIN_COMPLETED)) }
                            )
                        } else if (PushDeviceRegistrar.DevicePickerRationale.Required == rationale) {
                            // Posted directly, without exitWithAction, so the device picker can
                            // follow.
                            EventBus.getDefault().post(GlobalNavigationEvent.fromType(GlobalNavigationEvent.Type.LOGIN_COMPLETED_DEVICE_PICKER_REQUIRED))
                        } else {
                            // Any other rationale: login is complete
                            EventBus.getDefault().post(GlobalNavigationEvent.fromType(GlobalNavigationEvent.Type.LOGIN_COMPLETED))
                        }
                }
        )
    }

    /**
     * Shared failure path for the config step and for persisting.
     */
    private fun postLoginCompletionResult() {
        loginCompletionView.hideLoading()
        // Drops the stored OAuth2 token for this account so a failed login leaves no usable token.
        xSharedPreferencesManager.clearOAuth2Token(account)
        // A later resume restarts from the toggle and config fetch.
        internalState = InternalState.SHOULD_COMPLETE_LOGIN
        EventBus.getDefault().post(
                LoginEventResult.failed(
                        LoginEventResult.Type.LoginCompletionResultEvent,
                        Optional.of(account),
                        Optional.absent()
                )
        )
    }

    override fun onPause() {
        super.onPause()
        // Pairs with showProgress in onResume.
        progressCircle.hideProgress()
    }

    override fun onModelRemoved() {
        // Cancels pending requests and callbacks; a CompositeDisposable that is disposed also
        // disposes anything added to it later.
        disposables.dispose()
        super.onModelRemoved()
    }
}
