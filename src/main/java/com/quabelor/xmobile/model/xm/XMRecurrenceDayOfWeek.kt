package com.quabelor.xmobile.model.xm

/**
 * SU = Sunday
 * MO = Monday
 * TU = Tuesday
 * WE = Wednesday
 * TH = Thursday
 * FR = Friday
 * SA = Saturday
 */
enum class XMRecurrenceDayOfWeek {
    /**
     * Sunday comes first, so the ordinal of SU is 0 and the ordinal of SA is 6.
     */
    SU, MO, TU, WE, TH, FR, SA
}
