/*
 * Declares how the group timeline loads a group's on-call page and single person records as RxJava
 * Observables, independent of where the data comes from.
 */
package com.quabelor.xmobile.grouptimeline.data

import com.quabelor.xmobile.model.xm.XMOnCall
import com.quabelor.xmobile.model.xm.XMPage
import com.quabelor.xmobile.model.xm.XMPerson

import io.reactivex.Observable

import java.util.Date

interface GroupTimelineDataSource {
    fun getOnCall(
        groupId: String,
        shiftId: String?,
        from: Date?,
        to: Date?
    ): Observable<XMPage<XMOnCall>>

    fun getPerson(personId: String): Observable<XMPerson>
}
