/*
 * Builds Retrofit services for the current account and issues three lookups: recipient search and
 * user details as enqueued calls that report to the caller's Callback, and people devices as an Rx
 * Single. Every method reads the current account from the preferences manager and needs
 * retrofitFactory assigned first.
 */
package com.quabelor.xmobile.service.retrofit

import android.content.Context
import com.quabelor.xmobile.model.RecipientResultList
import com.quabelor.xmobile.model.User
import com.quabelor.xmobile.model.devices.xmdevices.DevicesWrapper
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.resource.PeopleResource
import com.quabelor.xmobile.ui.resource.RecipientsResource
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.UsersResource
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.Callback

class SendMessageUtil(private val context: Context, private val sharedPreferencesManager: XSharedPreferencesManager) {

    /**
     * Must be assigned before any method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var retrofitFactory: RetrofitFactory

    fun searchRecipients(
        recipientTypes: Array<String>?,
        constraint: String,
        limit: Int,
        callback: Callback<RecipientResultList>
    ) {
        var types = recipientTypes
        // Null or empty types fall back to the single type "ALL", so the request always sends at
        // least one type.
        if (types == null || types.isEmpty())
            types = arrayOf("ALL")
        val account = sharedPreferencesManager.currentAccount
        // The !! throws NullPointerException when no account is current, before any request is
        // built or sent.
        val call = retrofitFactory.createRetrofit(context, account!!, ResourcePath.MOBILE_API_VER_01, RecipientsResource::class.java)
            .getRecipientList(types, constraint, limit)

        call.enqueue(callback)
    }

    fun loadUser(userId: String, callback: Callback<User>) {
        val account = sharedPreferencesManager.currentAccount
        val call = retrofitFactory.createRetrofit(context, account!!, ResourcePath.MOBILE_API_VER_01, UsersResource::class.java)
            .getUserDetails(userId)

        call.enqueue(callback)
    }

    fun fetchPeopleDevices(userId: String): Single<DevicesWrapper> {
        val account = sharedPreferencesManager.currentAccount
        val call = retrofitFactory.createRetrofit(context, account!!, ResourcePath.XM_API_VER_01, PeopleResource::class.java)
            .getPeopleDevicesSingle(userId, "timeframes")

        // Both subscription and result delivery are placed on the Android main thread.
        return call.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
    }
}
