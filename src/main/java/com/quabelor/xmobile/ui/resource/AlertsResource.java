/*
 * Retrofit declarations for the alerts endpoints: alert lists by status, the alert count, and a
 * single alert by id.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.Alert;
import com.quabelor.xmobile.model.AlertCount;
import com.quabelor.xmobile.model.AlertList;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AlertsResource {

    @GET("alerts")
    Call<AlertList> getAlertsForUsers(@Query("status") String status);

    /**
     * The fixed includeDeviceValidation=true is sent alongside the status and deviceName queries,
     * and a null argument drops its query.
     */
    @GET("alerts?includeDeviceValidation=true")
    Call<AlertList> getAlertsForUsers(@Query("status") String status, @Query("deviceName") String deviceName);

    @GET("alertCount")
    Single<AlertCount> getAlertCount();

    @GET("alerts/{alertID}")
    Single<Alert> getAlertById(@Path("alertID") long alertId);

}
