/*
 * Holds one observable flag that data-bound footer layouts can read and watch for changes.
 */
package com.quabelor.xmobile.schedule

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.AndroidViewModel

import com.quabelor.xmobile.QuabeLorApplication

class ScheduleListFooterViewModel(app: QuabeLorApplication): AndroidViewModel(app) {
    val visible: ObservableBoolean = ObservableBoolean()
}
