/*
 * Turns each kind of Retrofit failure into a user-facing message from the application's
 * NetworkErrorToaster. It builds on a resume-aware consumer created with the default handled HTTP
 * codes. Seven of the nine handlers call the superclass handler first and then show a message. Bad
 * request and conflict log their own warning and skip the superclass.
 */
package com.quabelor.xmobile.utils.retrofit

import androidx.fragment.app.FragmentActivity

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.mvvm.NetworkErrorToaster
import com.quabelor.xmobile.mvvm.ViewModel

import retrofit2.HttpException

/**
 * Every handler routes to the application's networkErrorToaster. This requires
 * activity.application to be QuabeLorApplication, or the cast throws.
 */
open class ApplicationHandlesNetworkErrorErrorConsumer(model: ViewModel) : ViewModelResumeAwareRetrofitErrorConsumer(model, *RetrofitErrorConsumer.defaultHandledCodes) {

    /**
     * This is looked up on every call, not cached, so it always goes through the view model's
     * current activity.
     */
    private fun getNetworkErrors(): NetworkErrorToaster {
        return (viewModel.activity.application as QuabeLorApplication).networkErrorToaster
    }

    override fun onOtherError(e: Throwable) {
        super.onOtherError(e)
        getNetworkErrors().showConnectionFailure()
    }

    /**
     * Skips super and logs under the RetrofitErrorConsumer tag before showing the generic
     * unexpected-error message.
     */
    override fun onBadRequest(e: HttpException) {
        XLog.logWarningThrowable(RetrofitErrorConsumer::class.java.simpleName, "HTTP Bad Request:", e)
        getNetworkErrors().showUnexpectedError()
    }

    override fun onTimeout(e: HttpException) {
        super.onTimeout(e)
        getNetworkErrors().showTimeoutError()
    }

    override fun onConflict(e: HttpException) {
        XLog.logWarningThrowable(RetrofitErrorConsumer::class.java.simpleName, "HTTP Conflict:", e)
        getNetworkErrors().showConflictError()
    }

    override fun onForbidden(e: HttpException) {
        super.onForbidden(e)
        getNetworkErrors().showInactiveUserError()
    }

    override fun onInternalError(e: HttpException) {
        super.onInternalError(e)
        getNetworkErrors().showUnexpectedFailure()
    }

    override fun onNotFound(e: HttpException) {
        super.onNotFound(e)
        getNetworkErrors().showUnexpectedProblem()
    }

    override fun onUnauthorized(e: HttpException) {
        super.onUnauthorized(e)
        // The logged-out dialog needs the activity as a FragmentActivity, and any other activity
        // type makes this cast throw.
        getNetworkErrors().showLoggedOutDialog(viewModel.activity as FragmentActivity)
    }

    override fun onUnavailable(e: HttpException) {
        super.onUnavailable(e)
        getNetworkErrors().showServiceUnavailable()
    }
}
