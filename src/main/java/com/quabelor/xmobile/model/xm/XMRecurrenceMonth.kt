/*
 * Lists twelve month constants, January through December, as abbreviations.
 */
package com.quabelor.xmobile.model.xm

enum class XMRecurrenceMonth {
    JAN,
    FEB,
    MAR,
    APR,
    MAY,
    JUN,
    JUL,
    AUG,
    SEP,
    OCT,
    NOV,
    DEC
}
