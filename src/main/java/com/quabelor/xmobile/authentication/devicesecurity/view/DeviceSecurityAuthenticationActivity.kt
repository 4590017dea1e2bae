/*
 * Hosts the device security screen: it unwraps the Parceler-wrapped account from the launching
 * intent's "currentAccount" extra and hands it, rewrapped under the same key, to a fragment placed
 * in the blank layout's content frame.
 */
package com.quabelor.xmobile.authentication.devicesecurity.view

import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.quabelor.xmobile.R
import com.quabelor.xmobile.sharedpreferences.model.Account
import org.parceler.Parcels

class DeviceSecurityAuthenticationActivity : AppCompatActivity() {

    lateinit var account: Account

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_blank)

        account = Parcels.unwrap(intent.getParcelableExtra<Parcelable>("currentAccount"))

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                val fragment = DeviceSecurityAuthenticationFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("currentAccount", Parcels.wrap(account))
                    }
                }

                replace(R.id.main_content_frame, fragment)
                commit()
            }
        }

    }
}
