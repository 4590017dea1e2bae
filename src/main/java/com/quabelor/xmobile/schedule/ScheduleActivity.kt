/*
 * Hosts the personal schedule screen inside the navigation-drawer base activity and owns the
 * ScheduleQuery that its fragments share. On create it logs a view event and clears on-call
 * reminder notifications. For a /schedule deep link carrying a notification id, it switches to the
 * account named in the push message if that account is stored. It then shows a progress circle and
 * adds the ScheduleFragment unless one was restored. Back and Up navigation re-enable the drawer
 * once the back stack is empty.
 */
package com.quabelor.xmobile.schedule

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import com.google.common.base.Strings
import com.quabelor.xmobile.GroupMemberClickedListenerImpl
import com.quabelor.xmobile.R
import com.quabelor.xmobile.TemporaryAbsenceClickedListenerImpl
import com.quabelor.xmobile.XMDeviceClickedListenerImpl
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.databinding.DummyBinding
import com.quabelor.xmobile.model.gcm.GcmMessageType
import com.quabelor.xmobile.mvvm.DummyViewModel
import com.quabelor.xmobile.network.gcm.GcmUtil
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager

class ScheduleActivity : XNavDrawerActivity<DummyBinding, DummyViewModel>() {

    /**
     * Set in onCreate, either to the restored instance or to a new one.
     */
    lateinit var scheduleFragment: ScheduleFragment

    private lateinit var sharedPreferencesManager: XSharedPreferencesManager
    /**
     * The application object isn't usable during construction, so the query is built on first
     * access of scheduleQuery, once per activity.
     */
    private val scheduleQueryLazy = lazy { ScheduleQuery(application as QuabeLorApplication) }

    /**
     * Runs at construction, before onCreate, so these inherited listeners are set up front.
     */
    init {
        deviceClickedListener = XMDeviceClickedListenerImpl(this)
        temporaryAbsenceClickedListener = TemporaryAbsenceClickedListenerImpl(this)
        groupMemberClickedListener = GroupMemberClickedListenerImpl(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Checked after super.onBackPressed has handled the press, so the drawer comes back only
        // once the last entry is gone.
        if (supportFragmentManager.backStackEntryCount == 0) {
            // nothing left on the back stack
            setDrawerIndicatorEnabled(true)
            setDrawerEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        setupViewModel(R.layout.dummy, DummyViewModel::class.java)
        super.onCreate(savedInstanceState)

        sharedPreferencesManager = (application as QuabeLorApplication).sharedPreferencesManager

        (application as QuabeLorApplication).trackEvent("XmViewMySchedule")

        // Clear out all oncall notifications
        (application as QuabeLorApplication).notificationManager.cancelNotification(GcmMessageType.oncall_reminder)

        // Retrieve the launch data from the intent, if any
        val intent = intent
        // Null for an ordinary launch, which skips the deep-link handling.
        val launchIntentData = intent.data

        if (launchIntentData != null) {
            if ("/schedule" == launchIntentData.path) {

                // Deep links that carry a notification id
                if (!Strings.isNullOrEmpty(launchIntentData.getQueryParameter("notificationId"))) {
                    // Only a /schedule link with a non-empty notificationId query parameter reads
                    // the push message from the intent; the result may be null.
                    val gcmMessage = GcmUtil.getGcmMessage(intent)
                    // Switch the active account to the one the GCM message belongs to
                    if (gcmMessage?.accountId != null && sharedPreferencesManager.getAccount(gcmMessage.accountId) != null) {
                        gcmMessage.accountId?.let {
                            val account = sharedPreferencesManager.getAccount(it)
                            if (account != null) {
                                sharedPreferencesManager.activateAccount(account)
                            }
                        }
                    }
                }
            }
        }

        // The progress circle goes into the same frame the fragment is added to.
        layoutInflater.inflate(R.layout.progress_circle, findViewById<ViewGroup>(R.id.main_content_frame))

        // After recreation the fragment manager has already restored the fragment under this tag,
        // so it is reused instead of adding a second copy.
        val existingFragment = supportFragmentManager.findFragmentByTag(ScheduleFragment::class.java.simpleName) as? ScheduleFragment
        scheduleFragment = existingFragment ?: ScheduleFragment()

        if (existingFragment == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.main_content_frame, scheduleFragment, ScheduleFragment::class.java.simpleName)
            }.commit()
        }
    }

    override fun getTitleResId(): Int {
        return R.string.my_schedule
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up acts as back unless the schedule fragment is present and visible, in which
                // case the base class handles it.
                val f = supportFragmentManager.findFragmentByTag(ScheduleFragment::class.java.simpleName)

                if (f == null) {
                    onBackPressed()
                } else {
                    if (f.isVisible) {
                        return super.onOptionsItemSelected(item)
                    }
                    onBackPressed()
                }
                return true
            }
            else -> return false
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Shared with the schedule's fragments, such as the on-call status panel, which reads its
     * filter title and reloads through it.
     */
    val scheduleQuery: ScheduleQuery
        get() = scheduleQueryLazy.value
}
