/*
 * Hosts the send-feedback screen: it sets the layout and a toolbar with an Up button, places a
 * SendFeedbackFragment in the content frame, and treats Up as a back press.
 */
package com.quabelor.xmobile.support.view

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.quabelor.xmobile.R

class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_feedback)

        val toolbar = findViewById<Toolbar>(R.id.xToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The fragment is set only on first creation; after recreation the restored fragment,
        // with its state, is kept in the frame.
        if (savedInstanceState == null) {
            val fragment = SendFeedbackFragment()
            supportFragmentManager.beginTransaction().run {
                // Tagging the fragment with its simple class name lets findFragmentByTag retrieve
                // it under that name.
                replace(R.id.main_content_frame, fragment, SendFeedbackFragment::class.java.simpleName)
                commit()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up is routed through onBackPressed and the event is consumed; other items fall
            // through to the default handling.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

}
