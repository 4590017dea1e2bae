/*
 * Hosts the settings screen and guards it with a passcode. Dependencies are injected in onCreate,
 * and the root settings fragment is placed in the container. Lifecycle and input events go to a
 * lazily built passcode state: pause, resume, user interaction and activity results are all
 * forwarded to it. On resume, the activity also registers itself with the navigation controller
 * before the passcode check runs.
 */
package com.quabelor.xmobile.settings

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.quabelor.xmobile.R
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.service.retrofit.NetworkHelper
import com.quabelor.xmobile.settings.view.SettingsRootFragment
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.AccountLogoutUtil
import com.quabelor.xmobile.widget.ActivityPasscodeMixin
import javax.inject.Inject

class SettingActivity : AppCompatActivity(), ActivityPasscodeMixin {

    @Inject
    lateinit var networkHelper: NetworkHelper

    @Inject
    lateinit var xSharedPreferencesManager: XSharedPreferencesManager

    @Inject
    lateinit var appLevelSharedPreferencesManager: AppLevelSharedPreferencesManager

    @Inject
    lateinit var accountLogoutUtil: AccountLogoutUtil

    /**
     * Lazy because the injected fields it captures are only set during onCreate; building it at
     * construction would read uninitialized lateinit properties and throw.
     */
    private val passcodeStateLazy = lazy {
        ActivityPasscodeMixin.ActivityPasscodeMixinState(
            this,
            networkHelper,
            appLevelSharedPreferencesManager,
            xSharedPreferencesManager,
            accountLogoutUtil
        )
    }

    private val passcodeState: ActivityPasscodeMixin.ActivityPasscodeMixinState
        get() = passcodeStateLazy.value

    override fun shouldLockOnResume(): Boolean = true
    override fun isPasscodeRequired(): Boolean = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The passcode state gets the result first; the default handling runs only when it returns
        // false.
        if (!passcodeState.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as QuabeLorApplication).applicationComponent.injectSettingActivity(this)

        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(R.id.xToolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Replace rather than add, so a recreated activity ends with one root fragment in the
        // container instead of stacking a second one over the restored one.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.root_settings_container,
            SettingsRootFragment(), null
        )
        fragmentTransaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow, enabled above, acts as back and consumes the event.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        passcodeState.onPause()
    }

    override fun onResume() {
        super.onResume()
        (application as QuabeLorApplication).navigationController.setActivityContext(this)
        passcodeState.checkPasscode()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Every touch or key event calls passcodeState.onResume, not only lifecycle resumes.
        passcodeState.onResume()
    }
}
