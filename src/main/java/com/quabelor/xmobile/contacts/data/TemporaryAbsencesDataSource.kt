/*
 * Declares temporary absence operations as RxJava Observables: a batch patch of requests, a delete
 * by id, and a paged fetch for a member with an optional date.
 */
package com.quabelor.xmobile.contacts.data

import com.quabelor.xmobile.model.xm.XMPage
import com.quabelor.xmobile.model.xm.XMTemporaryAbsence
import com.quabelor.xmobile.model.xm.absences.TemporaryAbsenceRequest

import io.reactivex.Observable

import java.util.Date

import kotlin.Unit

interface TemporaryAbsencesDataSource {
	fun patchTemporaryAbsences(absences: List<TemporaryAbsenceRequest>): Observable<Unit>
	fun deleteTemporaryAbsence2(id: String): Observable<Unit>
	fun getTemporaryAbsences2(memberId: String, date: Date?): Observable<XMPage<XMTemporaryAbsence>>
}
