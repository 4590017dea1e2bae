/*
 * Hosts the alerts screens, swapping an inbox, alert details, respond-comment or join-conference
 * fragment into one content frame. The launching intent picks the first screen: extras for a
 * responded alert open the inbox, and a data URI with path /inbox/details opens the details for a
 * push message. After that, the view model drives navigation, spinners and the call-me-back
 * overlay through its View callbacks. Each fragment swap throws when no view model is bound yet.
 * Back presses ask for confirmation on the respond-comment screen, are ignored on the
 * join-conference screen, and otherwise pop the back stack or move the task to the back.
 */
package com.quabelor.xmobile.alerts

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.common.base.Optional
import com.quabelor.xmobile.HasData
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.blur.BlurOverlayActivity
import com.quabelor.xmobile.databinding.AlertsActivityBinding
import com.quabelor.xmobile.model.Alert
import com.quabelor.xmobile.model.gcm.GcmMessage
import com.quabelor.xmobile.model.gcm.GcmMessageType
import com.quabelor.xmobile.network.gcm.GcmUtil
import com.quabelor.xmobile.widget.AndroidONotificationsDialog
import com.quabelor.xmobile.widget.joinconference.JoinConferenceFragment
import com.quabelor.xmobile.widget.joinconference.JoinConferenceViewModel
import com.quabelor.xmobile.widget.respondcomment.RespondCommentFragment
import com.quabelor.xmobile.widget.respondcomment.RespondCommentViewModel

/**
 * Also takes inbox row clicks as the inbox's AlertClickedListener, and answers hasData from
 * whichever fragment fills the content frame.
 */
class AlertsActivityMvvm : XNavDrawerActivity<AlertsActivityBinding, AlertsActivityViewModel>(), AlertsInboxFragment.AlertClickedListener, HasData,
    AlertsActivityViewModel.View {
    /**
     * Last inbox fragment created or restored from saved state. It stays set after details replace
     * it, so refresh and onSaveInstanceState can still reach it.
     */
    private var inboxFragment: AlertsInboxFragment? = null
    private var navDrawerEnabled = true

    override fun getTitleResId(): Int =
        R.string.xm_my_alerts_title

    /**
     * Looked up on each read, so it reflects the latest committed transaction; null while the
     * frame is empty.
     */
    private val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.main_content_frame)

    /**
     * True only when the respond-comment fragment is on top and resumed; back handling and
     * setLoading both branch on it.
     */
    private val isRespondCommentShowing: Boolean
        get() {
            val fragment = currentFragment
            return fragment is RespondCommentFragment && fragment.isResumed
        }

    /**
     * Absent options become nulls for the new inbox fragment. The replace is not added to the back
     * stack, so the inbox is the base that back presses return to.
     */
    override fun showInboxResponse(
        genericId: Optional<Long>,
        activeResponseOption: Optional<String>,
        inboxOption: Optional<String>
    ) {
        inboxFragment = AlertsInboxFragment.newInstance(
            this, genericId.orNull(), activeResponseOption.orNull(),
            inboxOption.orNull()
        )

        // The cast result is nullable, and a null view model ends in the explicit
        // NullPointerException below.
        val viewModel = getViewModel() as AlertsActivityViewModel?
        val fragmentManager = supportFragmentManager
        val tag = AlertsInboxFragment::class.java.simpleName
        // The view model has to be bound before fragments are swapped
        if (viewModel == null) {
            throw NullPointerException()
        }
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.main_content_frame, inboxFragment as Fragment, tag)
        transaction.commit()
        supportActionBar!!.setTitle(R.string.xm_my_alerts_title)
    }

    override fun showCallMeBack(
        dialingCode: String,
        unformattedPhoneNumber: String,
        eventId: Long,
        responseCode: String
    ) {
        // Passes the current fragment's root view to the overlay, so a current fragment with a
        // created view is required; otherwise the !! operators throw.
        startActivity(
            BlurOverlayActivity.newIntent(
                this, currentFragment!!.view!!.rootView,
                dialingCode, unformattedPhoneNumber, eventId, responseCode
            )
        )
    }

    /**
     * Injects the application's Retrofit factory and preferences manager into the view model as
     * soon as it exists.
     */
    override fun onViewModelCreated(viewModel: AlertsActivityViewModel) {
        val model = viewModel as AlertsActivityViewModel
        val app = application as QuabeLorApplication
        model.setRetrofitFactory(app.retrofitFactory)
        model.setPreferencesManager(app.sharedPreferencesManager)
        app.alertsUtil
    }

    override fun isNavDrawerEnabled(): Boolean {
        return navDrawerEnabled
    }

    /**
     * Opening from the inbox never preselects a response or carries a push message, and it always
     * allows the upgrade flow.
     */
    override fun onAlertClicked(alert: Alert) {
        val eventId = alert.eventId
        showAlertDetails(
            alert.id, eventId, Optional.absent(), true,
            Optional.absent()
        )
    }

    /**
     * A null bundle means a fresh start; onNewIntent also passes null. A missing alert-ID extra
     * reads as the default -1, which becomes an absent option.
     */
    fun handleIntent(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            val respondedAlertId = intent.getLongExtra(IK_AZ_RESPONDED_ALERT_ID, -1)
            val alertIdOption = if (respondedAlertId == -1L)
                Optional.absent<Long>()
            else
                Optional.of(respondedAlertId)
            val activeResponseOption = Optional.fromNullable(
                intent.getStringExtra(IK_AZ_RESPONDED_ALERT_RESPONSE)
            )

            val app = application as QuabeLorApplication
            val notificationManager = app.notificationManager
            // Opening the alerts clears the pending alert notification and its repeating alarm
            // before the inbox shows.
            notificationManager.cancelNotification(GcmMessageType.alert)
            notificationManager.cancelRepeatingAlarm()
            showInboxResponse(alertIdOption, activeResponseOption, Optional.absent())
        } else if (savedInstanceState.containsKey(IK_AZ_INBOX_FRAGMENT)) {
            inboxFragment = supportFragmentManager.getFragment(
                savedInstanceState,
                IK_AZ_INBOX_FRAGMENT
            ) as AlertsInboxFragment?
        }

        // For example, path /inbox/details with notificationId=42 and response=Yes opens details
        // with alert ID 42, the push message's event ID and "Yes" preselected. toLong throws on a
        // non-numeric ID, and eventId!! needs the message to carry an event ID.
        val intent = intent
        val data = intent.data
        if (data != null && data.path == PATH_DETAILS) {
            val eventIdStr = data.getQueryParameter("notificationId")
            val activeResponseOption = Optional.fromNullable(data.getQueryParameter("response"))
            if (!eventIdStr.isNullOrEmpty()) {
                val gcmMessage = GcmUtil.getGcmMessage(intent)
                if (gcmMessage != null) {
                    showAlertDetails(
                        eventIdStr.toLong(), gcmMessage.eventId!!,
                        activeResponseOption, false, Optional.of(gcmMessage)
                    )
                    // Clears the URI so a later handleIntent call on this same Intent object does
                    // not open the details again.
                    intent.data = null
                }
            }
        }
    }

    override fun showNotificationsDialog() {
        AndroidONotificationsDialog(this).show()
    }

    fun setNavDrawerEnabled(enabled: Boolean) {
        navDrawerEnabled = enabled
    }

    /**
     * Always allocates a new details fragment with its arguments under fixed keys. The response
     * and push message are added only when present.
     */
    fun showAlertDetails(
        alertId: Long,
        eventId: Long,
        activeResponseOption: Optional<String>,
        allowUpgradeFlow: Boolean,
        notificationMessage: Optional<GcmMessage>
    ) {
        val fragment = AlertDetailsFragment()
        val args = Bundle()
        args.putLong("com.quabelor.xmobile.AlertDetailsFragment.AlertId", alertId)
        args.putLong("com.quabelor.xmobile.AlertDetailsFragment.EventId", eventId)
        if (activeResponseOption.isPresent) {
            args.putString(
                "com.quabelor.xmobile.AlertDetailsFragment.PreSelectedResponse",
                activeResponseOption.get()
            )
        }
        args.putBoolean("com.quabelor.xmobile.AlertDetailsFragment.AllowUpgradeFlow", allowUpgradeFlow)
        if (notificationMessage.isPresent) {
            args.putParcelable(
                "notification_msg",
                notificationMessage.get()
            )
        }
        fragment.arguments = args
        fragment.setHasOptionsMenu(true)
        val viewModel = getViewModel() as AlertsActivityViewModel?
        val fragmentManager = supportFragmentManager
        val tag = AlertDetailsFragment::class.java.simpleName
        // The view model has to be bound before fragments are swapped
        if (viewModel == null) {
            throw NullPointerException()
        }
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.main_content_frame, fragment, tag)
        // Unlike the inbox, details go on the back stack under the class-name tag, so a back press
        // returns to the fragment underneath.
        transaction.addToBackStack(tag)
        transaction.commit()
    }

    /**
     * Routes the spinner state to whichever known fragment is on top and resumed. The details and
     * respond-comment view models get the flag directly. Join conference hides its actions while
     * loading and toggles its progress circle. Any other case only logs a warning.
     */
    override fun setLoading(isLoading: Boolean) {
        val fragment = currentFragment
        val detailsFragment = fragment is AlertDetailsFragment && fragment.isResumed
        if (detailsFragment) {
            val vm = (currentFragment as AlertDetailsFragment).getViewModel() as AlertDetailsFragmentViewModel
            vm.setLoadingState(isLoading)
        } else if (isRespondCommentShowing) {
            val vm = (currentFragment as RespondCommentFragment).getViewModel() as RespondCommentViewModel
            vm.setLoading(isLoading)
        } else {
            val f = currentFragment
            if (f is JoinConferenceFragment && f.isResumed) {
                val joinConferenceFragment = currentFragment as JoinConferenceFragment
                val viewModel = joinConferenceFragment.getViewModel() as JoinConferenceViewModel
                val view = viewModel.getView() as JoinConferenceViewModel.View
                view.setActionsVisible(!isLoading)
                if (isLoading) {
                    viewModel.progressCircleViewModel.showProgress()
                } else {
                    viewModel.progressCircleViewModel.hideProgress()
                }
            } else {
                XLog.logWarning(
                    AlertsActivityMvvm::class.java.simpleName,
                    "Can't set spinner state, unrecognized fragment currently being displayed" +
                            ", or maybe we are not resumed."
                )
            }
        }
    }

    /**
     * The respond-comment screen asks first: yes pops the back stack, and no (null listener) just
     * closes the dialog. With an empty stack the task moves to the back, and the pop that follows
     * does nothing. For example, from inbox plus details (count 1), back re-enables the drawer
     * indicator and pops to the inbox.
     */
    override fun onBackPressed() {
        if (isRespondCommentShowing) {
            val operationRequested = Runnable { supportFragmentManager.popBackStack() }

            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.cancel_response)
                .setMessage(R.string.cancel_response_confirmation)
                .setNegativeButton(
                    R.string.cancel_response_no,
                    null
                )
                .setPositiveButton(R.string.cancel_response_yes) { _, _ -> operationRequested.run() }
                .create()
                .show()
        } else {
            val f = supportFragmentManager.findFragmentById(R.id.main_content_frame)
            // Back is swallowed entirely while join conference is in the frame.
            if (f is JoinConferenceFragment) {
                return
            }
            //If the backstack count is 0 and we back out then we should move the task to the back
            if (supportFragmentManager.backStackEntryCount == 0) {
                moveTaskToBack(true)
            }
            if (supportFragmentManager.backStackEntryCount >= 1) {
                setDrawerIndicatorEnabled(true)
            }
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * setupViewModel comes before super.onCreate, and handleIntent runs last because its fragment
     * swaps throw while getViewModel() is still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setupViewModel(R.layout.alerts_activity, AlertsActivityViewModel::class.java)
        super.onCreate(savedInstanceState)
        handleIntent(savedInstanceState)
    }

    /**
     * The refresh item is always shown, whatever fragment is on top.
     */
    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        enableRefresh()
        inflateRefreshMenu(menu)
        return true
    }

    /**
     * Empties the back stack and stores the new intent so getIntent returns it. handleIntent(null)
     * then treats it as a fresh start and rebuilds the inbox.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        dismissDialog()
        setIntent(intent)
        handleIntent(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Refresh reloads the inbox's alerts whenever an inbox fragment is held, even if details
        // cover it.
        if (itemId == R.id.refresh_link_item) {
            if (inboxFragment != null) {
                val viewModel = inboxFragment!!
                    .getViewModel() as AlertsInboxFragmentViewModel
                viewModel.loadAlerts(true)
            }
            return true
        } else if (itemId == android.R.id.home) {
            // With the drawer indicator on, home only closes an open drawer, else falls through to
            // super. With it off, home acts like back.
            if (getDrawerToggle().isDrawerIndicatorEnabled()) {
                if (closeDrawerIfOpen()) {
                    return true
                }
            } else {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Saves the inbox only when a fragment with the inbox tag is in the manager, and expects the
     * field to be set then; handleIntent restores it by the same key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (supportFragmentManager.findFragmentByTag(AlertsInboxFragment::class.java.simpleName) != null) {
            supportFragmentManager.putFragment(
                outState, IK_AZ_INBOX_FRAGMENT,
                inboxFragment!!
            )
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Pops to and including the first back-stack entry, removing every entry. For example, a count
     * of 2 clears both and leaves the base inbox.
     */
    override fun dismissDialog() {
        val fragmentManager = supportFragmentManager
        val frameCount = fragmentManager.backStackEntryCount
        if (frameCount > 0) {
            val backStateEntry = fragmentManager.getBackStackEntryAt(0)
            fragmentManager.popBackStack(
                backStateEntry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
    }

    /**
     * Delegates to the fragment in the content frame; an empty frame or a fragment that is not
     * HasData gives false.
     */
    override fun hasData(): Boolean {
        // The content frame may not hold a fragment yet
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_content_frame)
        return if (currentFragment != null && currentFragment is HasData) {
            currentFragment.hasData()
        } else {
            false
        }
    }

    /**
     * Only shows a toast; the activity stays open.
     */
    override fun finishActivity() {
        Toast.makeText(applicationContext, R.string.response_sent, Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val IK_AZ_INBOX_FRAGMENT = "com.quabelor.xmobile.AlertsActivityMvvm.InboxFragment"

        /**
         * Compared for exact equality with the data URI's path in handleIntent.
         */
        const val PATH_DETAILS = "/inbox/details"

        /**
         * Read with a default of -1, which handleIntent treats as no alert ID.
         */
        const val IK_AZ_RESPONDED_ALERT_ID =
            "com.quabelor.xmobile.AlertsActivityMvvm.RespondedAlertId"
        const val IK_AZ_RESPONDED_ALERT_RESPONSE =
            "com.quabelor.xmobile.AlertsActivityMvvm.RespondedAlertResponse"
    }
}
