package com.quabelor.xmobile.incidents.view

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.quabelor.xmobile.R
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.databinding.DummyBinding
import com.quabelor.xmobile.mvvm.DummyViewModel

/**
 * Activity hosting the incident list.
 */
class IncidentsActivity : XNavDrawerActivity<DummyBinding, DummyViewModel>() {

    override fun getTitleResId() = R.string.incidents_nav_menu_item

    /**
     * The incident list is the root screen of this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setupViewModel(R.layout.dummy, DummyViewModel::class.java)
        super.onCreate(savedInstanceState)

        val app = application as QuabeLorApplication

        val incidentListFragment = IncidentListFragment(sharedPreferencesManager = app.sharedPreferencesManager)

        // The list is not added to the back stack, so popping never removes it; it is replaced by
        // a new instance on every onCreate.
        supportFragmentManager.beginTransaction().run {
            replace(
                R.id.main_content_frame,
                incidentListFragment,
                IncidentListFragment::class.java.simpleName
            )
            commit()
        }
    }

    override fun onBackPressed() {
        // If a drawer is open, we close it
        if (closeDrawerIfOpen()) return

        super.onBackPressed()

        // If we reach the root screen (no fragment loaded),
        // we display the drawer toggle indicator instead
        // of the back arrow on the AppBar
        setDrawerIndicatorEnabled(supportFragmentManager.backStackEntryCount == 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // If a drawer is open, we close it
            if (closeDrawerIfOpen()) return true

            // If we are not at the root screen, we simulate a press on the
            // back arrow
            if (!isRootScreen()) {
                // onBackPressed also updates the drawer indicator once the root is reached.
                onBackPressed()
                return true
            }

            // Otherwise, we close the keyboard here
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // main_layout must exist in the current layout, or reading windowToken fails on null.
            val view = findViewById<View>(R.id.main_layout)
            imm.hideSoftInputFromWindow(view.windowToken, 0)

            // If we need to finish the activity
            val eventId = intent.getLongExtra("com.quabelor.xmobile.EventId", 0L)

            if (supportFragmentManager.backStackEntryCount >= 1) {
                supportFragmentManager.popBackStack()
                setDrawerIndicatorEnabled(true)
                return true
            } else if (eventId > 0 && supportFragmentManager.backStackEntryCount == 0) {
                finish()
                return true
            }
        }

        // Covers non-home items and a home press at the root with no event id.
        return super.onOptionsItemSelected(item)
    }
}
