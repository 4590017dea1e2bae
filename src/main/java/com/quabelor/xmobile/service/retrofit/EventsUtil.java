/*
 * Fetches one page of delivery-tracking detail for an event. Paging and filter values come from a
 * bundle, the request is built for the current account, and the result reaches the caller's
 * callback asynchronously.
 */
package com.quabelor.xmobile.service.retrofit;

import android.content.Context;
import android.os.Bundle;

import com.quabelor.xmobile.model.trackingDetails.TrackingDrillDown;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.EventsResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.utils.TimeService;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;

import retrofit2.Call;
import retrofit2.Callback;

public class EventsUtil {

    Context context;
    XSharedPreferencesManager preferencesManager;
    AccountsUtil accountsUtil;
    RetrofitFactory retrofitFactory;
    TimeService timeService;

    public void fetchEventTrackingDrillDown(Long eventId, Bundle bundle, Callback<TrackingDrillDown> callback) {
        // Missing keys fall back to a start index of 0 and a page size of 200; the two string
        // filters are null when absent.
        int startIndex = bundle.getInt("com.quabelor.xmobile.StartIndex", 0);
        int pageSize = bundle.getInt("com.quabelor.xmobile.PageSize", 200);
        String deliveryStatus = bundle.getString("com.quabelor.xmobile.DeliveryStatus");
        String lastResponse = bundle.getString("com.quabelor.xmobile.LastResponse");

        final Account account = preferencesManager.getCurrentAccount();
        EventsResource eventsResource = retrofitFactory.createRetrofit(context, account, ResourcePath.MOBILE_API_VER_01, EventsResource.class);
        Call<TrackingDrillDown> call = eventsResource.getEventTrackingDrillDown(eventId, deliveryStatus, startIndex, pageSize, lastResponse);
        // enqueue returns at once, and Retrofit invokes the callback later.
        call.enqueue(callback);
    }
}
