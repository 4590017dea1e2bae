/*
 * Shows short error toasts and opens the privacy policy page or the feedback screen from the
 * context it was built with. Toasts are created on the calling thread, but show() is always posted
 * to the context's main looper, so either overload can be called from a background thread.
 */
package com.quabelor.xmobile.mvvm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.widget.Toast

import androidx.annotation.StringRes

import com.quabelor.xmobile.R
import com.quabelor.xmobile.support.view.FeedbackActivity

class MessagePresenter(
    private val context: Context
) {
    /**
     * Handler bound to the main looper of the given context; both toast overloads post their
     * show() call through it.
     */
    private var handler = Handler(context.mainLooper)

    fun showToastError(@StringRes message: Int) {
        val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)

        handler.post { toast.show() }
    }

    fun showToastError(message: String) {
        val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)

        handler.post { toast.show() }
    }

    fun openPrivacyPolicy() {
        val browserIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url)))
        // NEW_TASK is set because the context need not be an activity, and Android requires that
        // flag to start an activity from a non-activity context.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(browserIntent)
    }

    /**
     * Opens the send-feedback screen on top of the given activity; without one it is started from
     * the application context in a new task.
     */
    fun openFeedbackActivity(activity: Activity?) {
        if (activity != null) {
            activity.startActivity(Intent(activity, FeedbackActivity::class.java))
        } else {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
