package com.quabelor.xmobile.model

/* Names of the Feature Toggles known to the app. */
enum class FeatureToggleConstants {
  /**
   * Per the header, these names identify toggles, so each constant's exact spelling matters.
   */
  ON_CALL_REMINDER_SERVICE_ENABLE_ANDROID,

  NON_PROD_BANNER,

  PRODUCT_TIER,

  ANDROID_IN_APP_UPDATES_V3,

  INCIDENT_MANAGEMENT_MVP
}
