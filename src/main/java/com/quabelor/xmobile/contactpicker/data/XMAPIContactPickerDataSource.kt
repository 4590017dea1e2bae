/*
 * Implements the contact picker data source with REST resources that RetrofitFactory builds for
 * the account stored in shared preferences. Each method reads the current account first. With no
 * account, it emits one empty list and makes no network call. Otherwise it creates a resource
 * proxy, runs one request as a Single and turns it into an Observable that emits once.
 */
package com.quabelor.xmobile.contactpicker.data

import android.content.Context

import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.model.xm.XMRecipient
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.resource.PeopleResource
import com.quabelor.xmobile.ui.resource.RecipientsResource
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory

import io.reactivex.Observable
import io.reactivex.Single

class XMAPIContactPickerDataSource (
    private val context: Context,
    private val retrofitFactory: RetrofitFactory,
    private val xSharedPreferencesManager: XSharedPreferencesManager
) : ContactPickerDataSource {

    override fun searchRecipients2(
        search: String?,
        recipientTypes: List<String>
    ): Observable<ContactPickerSearchResult> {

        val currentAccount = xSharedPreferencesManager.currentAccount

        val searchSingle = if(currentAccount != null) {
            // Types are sent as one comma-joined string, so ["A", "B"] becomes "A,B".
            val selectedTypes = recipientTypes.joinToString(",")
            retrofitFactory.call(
                context,
                currentAccount,
                ResourcePath.XM_API_VER_01,
                RecipientsResource::class.java
            )
                .getRecipients(
                    search,
                    "CONTAINS",
                    selectedTypes,
                    "ACTIVE",
                    null,
                    0,
                    100
                ).map { page -> page.data as List<XMRecipient> }
        } else {
            // Without an account, callers get an empty result rather than an error.
            Single.just(listOf())
        }

        // Both branches are wrapped here, after the if, so the network path and the empty path
        // give the same result type.
        return searchSingle.toObservable()
            .map {
                ContactPickerSearchResult(it)
            }
    }

    override fun getUserDevices(userId: String): Observable<List<XMDevice>> {
        val currentAccount = xSharedPreferencesManager.currentAccount
        if(currentAccount != null) {
            // Only the devices list of the response is passed on.
            return retrofitFactory.call(
                context,
                currentAccount,
                ResourcePath.XM_API_VER_01,
                PeopleResource::class.java
            ).getPeopleDevicesSingle(userId, "timeframes")
                .map { it.devices }
                .toObservable()
        }

        return Observable.just(listOf())
    }
}
