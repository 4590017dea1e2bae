/*
 * Fetches a member's groups from the XM API version 01 path through a Retrofit resource built for
 * the account stored in shared preferences.
 */
package com.quabelor.xmobile.contacts.data

import android.content.Context

import com.quabelor.xmobile.model.xm.groups.XMGroupResultList
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.xm.XMPeopleResource
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory

import io.reactivex.Observable

class XMApiPeopleDataSource(
	private val context: Context,
	private val retrofitFactory: RetrofitFactory,
	private val xSharedPreferencesManager: XSharedPreferencesManager
) : PeopleDataSource {

	/**
	 * createRetrofit is called on each invocation; with no current account the result is an empty
	 * Observable that completes with no items and no error.
	 */
	override fun getGroups2(memberId: String): Observable<XMGroupResultList> =
		xSharedPreferencesManager.getCurrentAccount()?.let { account ->
			retrofitFactory.createRetrofit(context, account, ResourcePath.XM_API_VER_01, XMPeopleResource::class.java)
				.getGroups(memberId)
				.toObservable()
		} ?: Observable.empty()
}
