/*
 * A single-method callback that receives a selected `Shift`.
 */
package com.quabelor.xmobile.schedule

import com.quabelor.xmobile.model.schedule.Shift

interface ScheduleSelectionListener {
    fun onShiftSelected(shift: Shift)
}
