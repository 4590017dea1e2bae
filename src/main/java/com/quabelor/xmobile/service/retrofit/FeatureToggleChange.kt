package com.quabelor.xmobile.service.retrofit

import com.quabelor.xmobile.model.FeatureToggleConstants
import com.quabelor.xmobile.sharedpreferences.model.Account

/**
 * The account is private but still counts toward equals, hashCode and toString.
 */
data class FeatureToggleChange (
    private val account: Account,
    val featureToggle: FeatureToggleConstants,
    val oldValue: String?,
    val newValue: String?
) {
    /** The toggle that changed. */
    fun getFeature(): FeatureToggleConstants = featureToggle

    /** The new value (null when the toggle was removed). */
    fun getValue(): String? = newValue

    /** The value before the change (null when the toggle is new). */
    fun getPreviousValue(): String? = oldValue
}
