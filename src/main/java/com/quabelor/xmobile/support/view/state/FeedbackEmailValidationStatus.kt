/*
 * Lists feedback email check outcomes; undetermined until a check reports.
 */
package com.quabelor.xmobile.support.view.state

enum class FeedbackEmailValidationStatus {
    INDETERMINATE,
    EMPTY,
    INVALID_EMAIL,
    VALID,
}
