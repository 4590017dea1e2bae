/*
 * Retrofit call that fetches device names for one device type; a null deviceType omits that query.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.DeviceNameWrapper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DeviceNamesResource {

    @GET("device-names")
    Call<DeviceNameWrapper> getDeviceNames(@Query("deviceType") String deviceType);

}
