/*
 * Alert states, each tied to a string resource id used as its display label.
 */
package com.quabelor.xmobile.model

import com.quabelor.xmobile.R

enum class AlertStatus(val label: Int) {
    Complete(R.string.complete),
    Processing(R.string.processing),
    SUSPENDED(R.string.suspended)
}
