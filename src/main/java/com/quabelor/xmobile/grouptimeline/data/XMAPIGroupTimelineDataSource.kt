/*
 * Implements the timeline data source against the remote API. Each call reads the current account
 * from shared preferences, has the factory build a Retrofit service for that account, and turns
 * the response into an Observable delivered on the Android main thread. The two methods use
 * different API versions and resource interfaces but follow the same steps. Without a current
 * account nothing is requested, and the returned Observable is empty.
 */
package com.quabelor.xmobile.grouptimeline.data

import android.content.Context

import com.quabelor.xmobile.model.xm.XMOnCall
import com.quabelor.xmobile.model.xm.XMPage
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.resource.OnCallResource
import com.quabelor.xmobile.ui.resource.PeopleResource
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Date

class XMAPIGroupTimelineDataSource(
    private val context: Context,
    private val retrofitFactory: RetrofitFactory,
    private val sharedPreferencesManager: XSharedPreferencesManager
) : GroupTimelineDataSource {

    override fun getOnCall(
        groupId: String,
        shiftId: String?,
        from: Date?,
        to: Date?
    ): Observable<XMPage<XMOnCall>> {
        // Read on each call rather than cached, so a change of current account applies to the next
        // request.
        val account = sharedPreferencesManager.currentAccount

        return if (null != account) {
            retrofitFactory.call(
                context,
                account,
                ResourcePath.XM_API_VER_01,
                OnCallResource::class.java
            ).getOnCall(
                groupId,
                shiftId,
                from,
                to
            ).toObservable().observeOn(AndroidSchedulers.mainThread())
        } else {
            // An empty Observable completes without emitting or erroring, so subscribers get no
            // page rather than a failure.
            Observable.empty()
        }
    }

    override fun getPerson(personId: String): Observable<XMPerson> {
        val account = sharedPreferencesManager.currentAccount

        return if (null != account) {
            retrofitFactory.call(
                context,
                account,
                ResourcePath.MOBILE_API_VER_01,
                PeopleResource::class.java
            ).getPerson(personId).toObservable().observeOn(AndroidSchedulers.mainThread())
        } else {
            Observable.empty()
        }
    }
}
