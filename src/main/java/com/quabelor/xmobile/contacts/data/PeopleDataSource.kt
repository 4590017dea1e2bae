/*
 * Declares where a member's groups come from, as an RxJava Observable stream.
 */
package com.quabelor.xmobile.contacts.data

import com.quabelor.xmobile.model.xm.groups.XMGroupResultList

import io.reactivex.Observable

interface PeopleDataSource {
	fun getGroups2(memberId: String): Observable<XMGroupResultList>
}
