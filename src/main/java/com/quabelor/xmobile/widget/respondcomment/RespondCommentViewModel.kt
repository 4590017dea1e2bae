/*
 * Backs a screen for answering with a comment: the response and next step arrive as injected
 * extras, and the title and comment fields feed data binding. On attach it builds the title from
 * the response and hands the progress circle to the binding, which must belong to a
 * RespondCommentFragment. Resume and pause switch listening on and off, and loading state disables
 * the view while progress shows.
 */
package com.quabelor.xmobile.widget.respondcomment

import android.os.Parcelable

import androidx.databinding.ObservableField

import com.google.common.base.Optional
import com.quabelor.xmobile.R
import com.quabelor.xmobile.alerts.AlertsActivityViewModel
import com.quabelor.xmobile.databinding.RespondCommentBinding
import com.quabelor.xmobile.model.xm.XMResponseInput
import com.quabelor.xmobile.mvvm.ViewModel
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel

import kotlinx.android.parcel.Parcelize

import org.greenrobot.eventbus.EventBus

class RespondCommentViewModel : ViewModel() {
    /**
     * Casts on each access and throws if the view is missing or not a View.
     */
    private val requireView: View
        get() = view as View

    lateinit var eventBus: EventBus
    lateinit var alertsViewModel: AlertsActivityViewModel
    lateinit var progressCircleViewModel: ProgressCircleViewModel

    @JvmField
    var nextStep: NextStep? = null
    @JvmField
    var xmResponse: XMResponseInput? = null
    @JvmField
    val title = ObservableField("")
    @JvmField
    val comment = ObservableField("")

    override fun onPause() {
        super.onPause()
        requireView.setListening(false)
    }

    override fun onResume() {
        super.onResume()
        requireView.dismissKeyboard()
        requireView.setListening(true)
    }

    override fun onViewAttached(firstTime: Boolean) {
        // A null xmResponse passes null as the format argument.
        title.set(getFormattedString(R.string.respond_choice_with_comment, xmResponse?.response))
        val binding: RespondCommentBinding = (view as RespondCommentFragment).binding
        binding.setProgressViewModel(progressCircleViewModel)
    }

    fun setLoading(isLoading: Boolean) {
        // Input is disabled exactly while loading, so setLoading(true) blocks input and shows
        // progress.
        requireView.setEnabled(!isLoading)
        if (isLoading) {
            progressCircleViewModel.showProgress()
        } else {
            progressCircleViewModel.hideProgress()
        }
    }

    interface View {
        fun dismissKeyboard()
        fun setListening(listening: Boolean)
        fun setEnabled(enabled: Boolean)
    }

    /**
     * Parcelable so it can be passed as the nextStep extra.
     */
    interface NextStep : Parcelable
    @Parcelize
    data class SendResponseNextStep(
        val redirectUrl: Optional<String> = Optional.absent(),
    ) : NextStep, Parcelable

    @Parcelize
    object JoinConferenceNextStep : NextStep, Parcelable
}
