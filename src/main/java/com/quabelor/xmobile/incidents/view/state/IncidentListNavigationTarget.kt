/*
 * Destinations the incident list can navigate to; Filter is the only one.
 */
package com.quabelor.xmobile.incidents.view.state

sealed class IncidentListNavigationTarget {
    object Filter : IncidentListNavigationTarget()
}
