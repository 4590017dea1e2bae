/*
 * Base activity for view-model-bound screens that posts its start, resume, pause and stop events
 * on the default EventBus and lets the application's update helper handle activity results first.
 * It also offers snackbar and end-of-trial dialog helpers. On each resume it looks for the nearest
 * ShowFreeTierDialog annotation on the class hierarchy. If that annotation allows it, the activity
 * subscribes to the application's feature toggle stream, so a switch of the product tier to free
 * shows the end-of-trial dialog on the main thread. onPause disposes that subscription, so resume
 * and pause must stay paired.
 */
package com.quabelor.xmobile.activity

import android.content.Intent
import android.view.View
import androidx.annotation.StringRes
import androidx.databinding.ViewDataBinding
import com.google.android.material.snackbar.Snackbar
import com.google.common.base.Strings
import com.google.common.base.Optional
import com.quabelor.xmobile.R
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.event.ActivityLifecycleEvent
import com.quabelor.xmobile.migration.UpdateHelper
import com.quabelor.xmobile.model.FeatureToggleConstants
import com.quabelor.xmobile.service.retrofit.FeatureToggleChange
import com.quabelor.xmobile.widget.EndOfTrialDecisionDialog
import com.quabelor.xmobile.widget.EndOfTrialDecisionDialog.EndOfTrialDecisionDialogMode
import cz.kinst.jakub.viewmodelbinding.ViewModel
import cz.kinst.jakub.viewmodelbinding.ViewModelActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import org.greenrobot.eventbus.EventBus

@ShowFreeTierDialog(show = true)
open class XActivityMvvm<B : ViewDataBinding, VM : ViewModel> : ViewModelActivity<B, VM>() {
    /**
     * Private and read only in onPause, which disposes it when it is present and not yet disposed
     * and then resets it to absent.
     */
    private var pendingSubscription = Optional.absent<Disposable>()
    /**
     * Replaced on each resume when the dialog is allowed and cleared in onPause, so a toggle
     * change after a pause does not show the dialog.
     */
    private var dialogSubscription: Disposable? = null

    @Suppress("UNUSED_PARAMETER")
    fun checkForUpdates(view: View) {
        val updateHelper: UpdateHelper = (application as QuabeLorApplication).updateHelper
        updateHelper.completeUpdate()
    }

    fun showEndOfTrialDialog(mode: EndOfTrialDecisionDialogMode) {
        EndOfTrialDecisionDialog(this, mode).show()
    }

    open fun isDialogAllowed(): Boolean {
        return true
    }

    fun showSnackbar(@StringRes errorMessageResId: Int, duration: Int, @StringRes successId: Int, actionHandler: View.OnClickListener) {
        // If the current layout has no main_content_frame view, nothing is shown and no error is
        // raised.
        findViewById<View>(R.id.main_content_frame)?.let {
            val snack = Snackbar.make(it, errorMessageResId, duration)

            val action = snack.context.getText(successId)
            snack.setAction(action, actionHandler)
            snack.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val updateHelper: UpdateHelper = (application as QuabeLorApplication).updateHelper

        // The update helper returns whether it consumed the result; only results it did not
        // consume reach the superclass.
        if (!updateHelper.onActivityResult(this, requestCode, resultCode)) {
            // If the result was not handled, allow the parent to take a shot
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPause() {
        EventBus.getDefault().post(ActivityLifecycleEvent.pause(this))

        if (pendingSubscription.isPresent && !pendingSubscription.get().isDisposed) {
            pendingSubscription.get().dispose()
            pendingSubscription = Optional.absent()
        }
        super.onPause()
        dialogSubscription?.let {
            it.dispose()
            dialogSubscription = null
        }
    }

    override fun onResume() {
        super.onResume()
        (this.application as QuabeLorApplication).navigationController.setActivityContext(this)
        EventBus.getDefault().post(ActivityLifecycleEvent.resume(this))
        var clazz: Class<*> = this.javaClass

        // Checks this class first, then each superclass in turn. The nearest annotation decides,
        // so a subclass marked show = false turns the dialog off even though this base declares
        // show = true.
        while (true) {
            val annotation = clazz.getAnnotation(ShowFreeTierDialog::class.java)
            if (annotation != null) {
                if (annotation.show) {
                    val app = this.application as QuabeLorApplication

                    // A null or empty previous tier maps to NEW_ACCOUNT_ADDED, and any earlier
                    // tier maps to MOVED_TO_FREE. For example, a previous value of "x" with a new
                    // value of " Free " gives MOVED_TO_FREE.
                    dialogSubscription = app.featureToggleProcessor
                        .filter(ISFREE)
                        .map { if (Strings.isNullOrEmpty(it.getPreviousValue())) EndOfTrialDecisionDialogMode.NEW_ACCOUNT_ADDED else EndOfTrialDecisionDialogMode.MOVED_TO_FREE }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showEndOfTrialDialog)
                }
                break
            } else {
                clazz = clazz.superclass ?: throw IllegalStateException(
                    "Could not find " + ShowFreeTierDialog::class.java.simpleName + " on this class or any superclass.")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().post(ActivityLifecycleEvent.start(this))
    }

    override fun onStop() {
        EventBus.getDefault().post(ActivityLifecycleEvent.stop(this))
        super.onStop()
    }

    companion object {
        /**
         * Matches only product-tier changes whose new value equals free, ignoring case, once
         * characters up to and including a space are trimmed from both ends; a null value never
         * matches.
         */
        private val ISFREE = Predicate<FeatureToggleChange> { change ->
            FeatureToggleConstants.PRODUCT_TIER == change.getFeature() && "free".equals(change.getValue()?.trim { it <= ' '}, ignoreCase = true)
        }
    }
}
