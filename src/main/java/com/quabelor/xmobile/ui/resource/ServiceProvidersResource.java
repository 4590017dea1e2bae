/*
 * Fetches service providers for a device type; the DeviceType is sent as text through a string
 * converter or toString().
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.ServiceProvidersWrapper;
import com.quabelor.xmobile.model.devices.DeviceType;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServiceProvidersResource {

    @GET("service-providers")
    Call<ServiceProvidersWrapper> getServiceProviders(@Query("deviceType") DeviceType deviceType);

}
