/*
 * Result of validating one form property: valid, or which kind of check it failed.
 */
package com.quabelor.xmobile.feature.send.view

enum class FormPropertyValidation {
    VALID,
    FIELD_REQUIRED_NOT_FOUND,
    FIELD_INVALID,
    FIELD_NOT_SATISFYING_CONSTRAINTS,
}
