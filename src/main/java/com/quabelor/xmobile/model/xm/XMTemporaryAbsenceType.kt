/*
 * Absence kinds whose names match the JSON absenceType subtype names.
 */
package com.quabelor.xmobile.model.xm

enum class XMTemporaryAbsenceType {
    VACANCY,
    REPLACEMENT
}
