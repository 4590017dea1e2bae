/*
 * Drives a login screen. It keeps the typed username and password in observable fields bound to
 * the layout, checks them, and requests an OAuth2 token through a Retrofit service built by the
 * injected factory. On success the token is stored on the shared account and a success result is
 * posted on the default EventBus. On failure the HTTP outcome is mapped to one of the view's error
 * messages, and a failed result is posted. The fragment calls onViewAttached to bind the progress
 * circle and pre-fill the username, and onResume to show the optional forgot-password snackbar and
 * set the forgot-password link's visibility.
 */
package com.quabelor.xmobile.login.mvvm

import androidx.databinding.ObservableField
import com.google.android.material.snackbar.Snackbar
import com.google.common.base.Strings
import com.google.common.base.Optional
import com.quabelor.xmobile.R
import com.quabelor.xmobile.authentication.OAuth2Resource
import com.quabelor.xmobile.databinding.FragmentShowQuabelorLoginBinding
import com.quabelor.xmobile.event.LoginEventResult
import com.quabelor.xmobile.mvvm.MessagePresenter
import com.quabelor.xmobile.mvvm.ViewModel
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.utils.retrofit.ResumeAwareRetrofitErrorConsumer
import com.quabelor.xmobile.utils.retrofit.RetrofitErrorConsumer
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

/**
 * Login screen view model. The lateinit fields (account, progressCircle, retrofitFactory) must be
 * set before onViewAttached or login runs, and view is assigned in onViewAttached.
 */
class ShowQuabeLorLoginFragmentViewModel : ViewModel() {
    lateinit var retrofitFactory: RetrofitFactory
    lateinit var progressCircle: ProgressCircleViewModel
    /**
     * onResume reads and clears this flag. Setting it to true makes the next resume show an
     * indefinite snackbar once.
     */
    var showForgotPasswordSnackbar: Boolean = false

    /**
     * Two-way state for the layout. login reads both fields, and onViewAttached may write
     * username.
     */
    @JvmField val username = ObservableField<String>()
    @JvmField val password = ObservableField<String>()
    private var eventBus = EventBus.getDefault()
    lateinit var account: Account
    /**
     * These JVM names keep the property's accessors from clashing with the inherited getView(),
     * which the class still calls to reach the attached fragment.
     */
    @get:JvmName("getLoginView") @set:JvmName("setLoginView")
    lateinit var view: View
    lateinit var messagePresenter: MessagePresenter

    override fun onResume() {
        super.onResume()
        // The cast assumes the attached view is a ShowQuabeLorLoginFragment. Any other type throws
        // ClassCastException here.
        val quabeLorLoginView = getView() as ShowQuabeLorLoginFragment
        if (showForgotPasswordSnackbar) {
            // The flag is cleared before the snackbar is built, so a later onResume will not
            // show it again unless the flag is set anew.
            showForgotPasswordSnackbar = false
            Snackbar.make(quabeLorLoginView.requireView(), R.string.xm_forgot_password_snackbar_message, Snackbar.LENGTH_INDEFINITE)
                    .setAction("DISMISS", ForgotPasswordDismissListener(quabeLorLoginView))
                    .show()
        }
        // SSO accounts hide the forgot-password link and all other accounts show it. The
        // visibility is set on every resume, so no earlier state carries over.
        if (account.isSSOAccount) {
            quabeLorLoginView.requireView().findViewById<android.view.View>(R.id.forgotPassword)!!.visibility = android.view.View.GONE
        } else {
            quabeLorLoginView.requireView().findViewById<android.view.View>(R.id.forgotPassword)!!.visibility = android.view.View.VISIBLE
        }
    }

    override fun onViewAttached(firstAttachment: Boolean) {
        val quabeLorLoginView = getView() as ShowQuabeLorLoginFragment
        val destinationDataBinding = quabeLorLoginView.binding as FragmentShowQuabelorLoginBinding
        destinationDataBinding.setProgressViewModel(progressCircle)
        // login() uses this field. Calling login before onViewAttached throws
        // UninitializedPropertyAccessException.
        view = getView() as View
        // remove leading and trailing whitespace
        val trimmedUsername = Strings.nullToEmpty(account.username).trim { it <= ' ' }
        // If the stored name is blank, for example "   ", the field keeps whatever it already held
        // instead of being cleared.
        if (trimmedUsername.length > 0) {
            username.set(trimmedUsername)
        }
    }

    fun postShowForgotPasswordEvent() {
        eventBus.post(LoginEventResult.succeeded(LoginEventResult.Type.ShowForgotPasswordFragmentEvent, Optional.of(account), Optional.absent()))
    }

    fun login() {
        // The trim drops every character whose code is at or below the space, so "  bob\t" becomes
        // "bob". The password is not trimmed, so " pw " is sent as typed, and a password made only
        // of spaces passes the empty check.
        val username = Strings.nullToEmpty(username.get()).trim { it <= ' ' }
        val password = Strings.nullToEmpty(password.get())

        // If either value is empty, the same empty-password message is shown and no request is
        // sent, so the progress circle never appears.
        if (username.isEmpty() || password.isEmpty()) {
            view.showEmptyPasswordError()
            return
        }

        // The trimmed name is written to the account before the request and stays there even if
        // the login fails.
        account.username = username
        progressCircle.showProgress()
        // observeOn moves the callbacks to the main thread, so they can touch the progress circle
        // and the view. onErrorComplete turns an error into completion after doOnError has run, so
        // the bare subscribe() never receives an unhandled error.
        retrofitFactory.createRetrofit(context, account, ResourcePath.MOBILE_API_VER_01, OAuth2Resource::class.java)
                .requestToken("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", account.username, password)
                .observeOn(AndroidSchedulers.mainThread())
                .toMaybe()
                .doOnSuccess(Consumer { token ->
                    progressCircle.hideProgress()
                    // Also when the screen is not resumed, as the failure event is. The token is
                    // stored before the success event is posted, so receivers get an account that
                    // already holds it.
                    account.setOAuth2Token(token)
                    EventBus.getDefault().post(LoginEventResult.succeeded(LoginEventResult.Type.QuabeLorLoginFragmentResultEvent, Optional.of<Account>(account), Optional.absent()))
                })
                .doOnError(object : ResumeAwareRetrofitErrorConsumer(*RetrofitErrorConsumer.defaultHandledCodes) {
                    // Each override runs the base handling first and then shows one message. The
                    // unavailable case and the other-error case both show the generic message.
                    override fun onUnauthorized(httpException: HttpException) {
                        super.onUnauthorized(httpException)
                        view.showUnauthorizedError()
                    }

                    override fun onForbidden(httpException: HttpException) {
                        super.onForbidden(httpException)
                        view.showAccountLockedError()
                    }

                    override fun onUnavailable(httpException: HttpException) {
                        super.onUnavailable(httpException)
                        view.showGenericError()
                    }

                    override fun onInternalError(httpException: HttpException) {
                        super.onInternalError(httpException)
                        view.showServerError()
                    }

                    override fun onNotFound(httpException: HttpException) {
                        super.onNotFound(httpException)
                        view.showNetworkError()
                    }

                    override fun onTimeout(httpException: HttpException) {
                        super.onTimeout(httpException)
                        view.showRateLimitError()
                    }

                    override fun onOtherError(throwable: Throwable) {
                        super.onOtherError(throwable)
                        view.showGenericError()
                    }

                    // Each call posts a failed result with no account, whether or not the screen
                    // is resumed. The progress circle is hidden only when the screen is resumed,
                    // and the return value reports that state to the base consumer.
                    override fun isUiResumed(): Boolean {
                        val resumed = view.isResumed()
                        if (resumed) {
                            progressCircle.hideProgress()
                        }
                        EventBus.getDefault().post(LoginEventResult.failed(LoginEventResult.Type.QuabeLorLoginFragmentResultEvent, Optional.absent(), Optional.absent()))
                        return resumed
                    }
                })
                .onErrorComplete()
                .subscribe()
    }

    /**
     * The attached view implements this interface. The class reaches it through the view property,
     * which onViewAttached sets by a cast.
     */
    interface View {
        fun isResumed(): Boolean
        fun showUnauthorizedError()
        fun showRateLimitError()
        fun showAccountLockedError()
        fun showEmptyPasswordError()
        fun showNetworkError()
        fun showGenericError()
        fun showServerError()
    }
}
