/*
 * A cancelable dialog whose layout is set in onStart, with one button that runs the supplied
 * callback and then dismisses the dialog.
 */
package com.quabelor.xmobile.widget

import android.app.AlertDialog
import android.content.Context
import android.view.View
import com.quabelor.xmobile.R

class InitiatingIncidentDialog(context: Context, private val buttonCallback: () -> Unit) : AlertDialog(context) {

    override fun onStart() {
        super.onStart()
        setContentView(R.layout.initiating_incident_dialog)
        setCancelable(true)
        // The callback runs before dismiss, while the dialog is still showing.
        findViewById<View>(R.id.see_all_incidents_button)!!.setOnClickListener {
            buttonCallback.invoke()
            dismiss()
        }
        setCancelable(true)
    }
}
