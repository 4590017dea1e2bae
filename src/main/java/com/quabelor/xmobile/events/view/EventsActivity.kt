/*
 * Shows the events screen inside the nav-drawer activity. On creation it either opens a tracking
 * report straight away for an event id carried in the launching intent, or puts an event list
 * fragment in the main content frame. A click in the list opens a tracking report fragment on the
 * back stack, and the action string is chosen by comparing the event's submitter target name with
 * the signed-in account's username. Back and Up pop that stack, enable the drawer again once the
 * stack is empty, and finish the activity when it was opened directly for one event.
 */
package com.quabelor.xmobile.events.view

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.quabelor.xmobile.HasData
import com.quabelor.xmobile.R
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.databinding.DummyBinding
import com.quabelor.xmobile.events.view.intent.EventListIntent
import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.mvvm.DummyViewModel
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.MiscUtil

class EventsActivity : XNavDrawerActivity<DummyBinding, DummyViewModel>(), EventListFragment.EventClickedListener, HasData {

    /**
     * Assigned only when the intent carries no event id, so any use must first check
     * isInitialized, as the refresh handler does.
     */
    private lateinit var eventList: EventListFragment
    private var prefsManager: XSharedPreferencesManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        val contentViewId = R.layout.dummy
        val viewModelClass = DummyViewModel::class.java

        setupViewModel(contentViewId, viewModelClass)
        super.onCreate(savedInstanceState)

        val newIntent = intent
        // A missing extra reads as 0, so only a positive id skips the list; for example, EventId
        // 42 opens the report for 42 with no list underneath.
        val eventId = newIntent.getLongExtra("com.quabelor.xmobile.EventId", 0)
        val formName = newIntent.getStringExtra("com.quabelor.xmobile.model.Form")
        if (eventId > 0) {
            // Not added to the back stack, so Up with an empty stack finishes the activity instead
            // of returning to a list.
            showTrackingReport(eventId, formName, "com.quabelor.xmobile.GetUserEventTrackingDetails", false)
        } else {
            eventList = EventListFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.main_content_frame, eventList, EventListFragment::class.java.simpleName)
            transaction.commit()
        }

        val application = application
        prefsManager = (application as QuabeLorApplication).sharedPreferencesManager
    }

    /**
     * The id, form name and action go into the fragment's arguments under fully qualified keys.
     * addToBackstack decides whether Back or Up can return to the fragment being replaced, and the
     * Up arrow is always switched on.
     */
    private fun showTrackingReport(eventId: Long, formName: String?, action: String, addToBackstack: Boolean) {
        val frag = TrackingReportFragment()
        val args = Bundle()
        args.putLong("com.quabelor.xmobile.events.view.TrackingReportFragment.eventId", eventId)
        args.putString("com.quabelor.xmobile.events.view.TrackingReportFragment.formName", formName)
        args.putString("com.quabelor.xmobile.events.view.TrackingReportFragment.action", action)
        frag.arguments = args

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_content_frame, frag, TrackingReportFragment::class.java.simpleName)
        if (addToBackstack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * An open drawer takes the back press on its own. Otherwise, after the default pop, the drawer
     * is enabled only when the back-stack count reads zero.
     */
    override fun onBackPressed() {
        if (closeDrawerIfOpen()) {
            return
        }

        super.onBackPressed()
        val manager = supportFragmentManager
        setDrawerEnabled(manager.backStackEntryCount == 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {

                if (closeDrawerIfOpen()) {
                    return true
                }

                // When Up navigation is off, the home button behaves exactly like Back.
                if (isUpNavigationEnabled()) {
                    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    val layout = findViewById<View>(R.id.main_layout)
                    // Hides the soft keyboard using the main layout's window token before any
                    // navigation happens.
                    inputManager.hideSoftInputFromWindow(layout.windowToken, 0)
                    val eventId = intent.getLongExtra("com.quabelor.xmobile.EventId", 0)
                    val manager = supportFragmentManager
                    // A back-stack entry is popped first. Only when the stack is empty does an
                    // activity opened for a single event finish, and a list with an empty stack
                    // falls through to the base handling.
                    if (manager.backStackEntryCount >= 1) {
                        supportFragmentManager.popBackStack()
                        setDrawerEnabled(true)
                        return true
                    } else if (eventId > 0) {
                        val fragmentCount = supportFragmentManager.backStackEntryCount
                        if (fragmentCount == 0) {
                            finish()
                            return true
                        }
                    }
                    return super.onOptionsItemSelected(item)
                } else {
                    onBackPressed()
                    return true
                }
            }
            R.id.refresh_link_item -> {
                // Returning false leaves the item unconsumed, so fragments can also handle the
                // same refresh item.
                if (::eventList.isInitialized) eventList.viewModel.dispatch(EventListIntent.Refresh)
                return false
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun getTitleResId(): Int = R.string.events

    /**
     * Delegates to whichever fragment currently fills the content frame. Fragments that do not
     * implement HasData count as having no data.
     */
    override fun hasData(): Boolean {
        val frag = supportFragmentManager.findFragmentById(R.id.main_content_frame)
        if (frag is HasData) {
            return frag.hasData()
        } else {
            return false // default to false
        }
    }

    override fun onEventClicked(event: XMEvent) {
        // Without the "event/tracking" permission, or with a null event id, a click does nothing.
        if (MiscUtil.hasPermission(this.applicationContext, "event/tracking")) {
            val eventId = event.eventId
            if (eventId != null) {
                val eventIdVal = eventId.toLong()
                val formName: String?
                if (!event.plan?.name.isNullOrEmpty()) {
                    formName = event.plan?.name
                } else {
                    if (event.form != null) {
                        formName = if (event.form?.name.isNullOrEmpty()) {
                            event.name
                        } else {
                            event.form?.name
                        }
                    } else {
                        formName = event.name
                    }
                }

                val targetName = event.submitter?.targetName

                var userName: String? = null;
                prefsManager?.let {
                    userName = it.currentAccount?.username
                }

                // Different values, including when only one side is null, select the general
                // action. Equal values, including both null, select the user-specific action.
                showTrackingReport(eventIdVal, formName, if (userName != targetName) "com.quabelor.xmobile.GetEventTrackingDetails"
                                                            else "com.quabelor.xmobile.GetUserEventTrackingDetails", true)
            }
        }
    }
}
