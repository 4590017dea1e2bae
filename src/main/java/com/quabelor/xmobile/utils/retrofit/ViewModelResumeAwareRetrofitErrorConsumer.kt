/*
 * Supplies the base consumer's resume check from the view model: the UI counts as resumed exactly
 * while viewModel.isRunning is true.
 */
package com.quabelor.xmobile.utils.retrofit

import com.quabelor.xmobile.mvvm.ViewModel

open class ViewModelResumeAwareRetrofitErrorConsumer(val viewModel: ViewModel,
                                                     vararg httpCodesToHandle: Int?) : ResumeAwareRetrofitErrorConsumer(*httpCodesToHandle) {

    override fun isUiResumed(): Boolean {
        return viewModel.isRunning
    }
}
