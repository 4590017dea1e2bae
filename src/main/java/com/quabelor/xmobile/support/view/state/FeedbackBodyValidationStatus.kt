/*
 * Lists the outcomes of checking a feedback body, starting undetermined.
 */
package com.quabelor.xmobile.support.view.state

enum class FeedbackBodyValidationStatus {
    INDETERMINATE,
    EMPTY,
    VALID,
}
