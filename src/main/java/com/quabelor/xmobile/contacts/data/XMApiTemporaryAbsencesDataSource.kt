/*
 * Carries out temporary absence patch, delete and fetch calls against the XM API for the account
 * stored in shared preferences. Each method looks up the current account, builds the temporary
 * absence Retrofit resource for it, and turns the call's result into an Observable. With no
 * account, each method returns an empty Observable that completes without emitting or failing, so
 * callers get neither data nor an error.
 */
package com.quabelor.xmobile.contacts.data

import android.content.Context

import com.quabelor.xmobile.model.xm.XMPage
import com.quabelor.xmobile.model.xm.XMTemporaryAbsence
import com.quabelor.xmobile.model.xm.absences.TemporaryAbsenceRequest
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.xm.XMTemporaryAbsenceResource
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory

import io.reactivex.Observable

import java.util.Date

import kotlin.Unit

class XMApiTemporaryAbsencesDataSource(
	private val context: Context,
	private val retrofitFactory: RetrofitFactory,
	private val xSharedPreferencesManager: XSharedPreferencesManager
) : TemporaryAbsencesDataSource {

	/**
	 * All requests in the list go out in a single patch call.
	 */
	override fun patchTemporaryAbsences(absences: List<TemporaryAbsenceRequest>): Observable<Unit> =
		xSharedPreferencesManager.getCurrentAccount()?.let { account ->
			retrofitFactory.createRetrofit(context, account, ResourcePath.XM_API_VER_01, XMTemporaryAbsenceResource::class.java)
				.patchTemporaryAbsence(absences)
				.toObservable()
		} ?: Observable.empty()

	/**
	 * The account is read at call time, so the request targets whichever account is current when
	 * the method runs.
	 */
	override fun deleteTemporaryAbsence2(id: String): Observable<Unit> =
		xSharedPreferencesManager.getCurrentAccount()?.let { account ->
			retrofitFactory.createRetrofit(context, account, ResourcePath.XM_API_VER_01, XMTemporaryAbsenceResource::class.java)
				.deleteTemporaryAbsence(id)
				.toObservable()
		} ?: Observable.empty()

	/**
	 * The date is passed to the resource unchanged, null included.
	 */
	override fun getTemporaryAbsences2(memberId: String, date: Date?): Observable<XMPage<XMTemporaryAbsence>> =
		xSharedPreferencesManager.getCurrentAccount()?.let { account ->
			retrofitFactory.createRetrofit(context, account, ResourcePath.XM_API_VER_01, XMTemporaryAbsenceResource::class.java)
				.getTemporaryAbsences(memberId, date)
				.toObservable()
		} ?: Observable.empty()
}
