/*
 * Copies values from an arguments source into ConfBridgeFragment's fields through Dart's Finder,
 * as the fragment requests in onCreate. section and scenarioConferenceBridge are optional and are
 * left untouched when absent. highlightError and isFreeTier are required and throw
 * IllegalStateException when missing.
 */
package com.quabelor.xmobile.feature.send.view

import com.f2prateek.dart.Dart
import com.quabelor.xmobile.model.Section
import com.quabelor.xmobile.model.ConfBridgeDetail
import com.quabelor.xmobile.model.scenario.ScenarioConferenceBridge

object `ConfBridgeFragment$$ExtraInjector` {

    @JvmStatic
    fun inject(finder: Dart.Finder, target: ConfBridgeFragment, source: Any) {
        var value = finder.getExtra(source, "section")
        if (value != null) {
            // The generic type is not checked at runtime, so any Section passes this cast.
            target.section = value as Section<ConfBridgeDetail>
        }
        value = finder.getExtra(source, "highlightError")
        if (value == null) {
            throw IllegalStateException("Required extra with key 'highlightError' for field 'highlightError' was not found. If this extra is optional add '@Nullable' annotation.")
        }
        // Throws ClassCastException if the extra was stored as something other than a Boolean.
        target.highlightError = value as Boolean
        value = finder.getExtra(source, "scenarioConferenceBridge")
        if (value != null) {
            target.scenarioConferenceBridge = value as ScenarioConferenceBridge
        }
        value = finder.getExtra(source, "isFreeTier")
        if (value == null) {
            throw IllegalStateException("Required extra with key 'isFreeTier' for field 'isFreeTier' was not found. If this extra is optional add '@Nullable' annotation.")
        }
        target.isFreeTier = value as Boolean
    }
}
