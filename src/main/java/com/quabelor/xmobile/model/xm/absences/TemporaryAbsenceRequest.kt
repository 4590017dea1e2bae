/*
 * Builds an absence request from two dates and up to three ids, all derived once at construction.
 * The member id is always wrapped. The group and replacement ids are wrapped only when they are
 * non-null. The absence type follows from the replacement id. Both dates become UTC strings.
 */
package com.quabelor.xmobile.model.xm.absences

import com.quabelor.xmobile.model.xm.XMTemporaryAbsenceType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class TemporaryAbsenceRequest(private val startDate: Date, private val endDate: Date, private val memberId: String, private val groupId: String? = null, private val replacementId: String? = null) {
    val group: TempAbsenceGroup? = groupId?.let { TempAbsenceGroup(it) }
    val member: TempAbsenceMember = TempAbsenceMember(memberId)
    val replacement: TempAbsenceReplacement? = replacementId?.let { TempAbsenceReplacement(it) }
    val absenceType: XMTemporaryAbsenceType =
        when {
            // A null or empty replacement id gives VACANCY; for example, "" yields VACANCY while
            // replacement still wraps "".
            replacementId.isNullOrEmpty() -> XMTemporaryAbsenceType.VACANCY
            else -> XMTemporaryAbsenceType.REPLACEMENT
        }

    val start: String = getUTCDate(startDate)
    val end: String = getUTCDate(endDate)

    //formats the date in UTC
    private fun getUTCDate(date: Date): String {
        // With UTC set, the X pattern prints the offset as Z, so output looks like
        // 2020-01-02T03:04:05Z.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US)
        dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
        val utcFormatted = dateFormatter.format(date)
        return utcFormatted
    }
}
