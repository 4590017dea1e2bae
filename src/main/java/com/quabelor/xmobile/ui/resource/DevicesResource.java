/*
 * Retrofit calls to read, create and delete devices, where the reads embed timeframes. The Call
 * and Single variants hit the same endpoints and differ only in how the result is delivered.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DevicesResource {

    @GET("devices/{id}?embed=timeframes")
    Call<XMDevice> getDevice(@Path("id") String deviceId);

    @GET("devices/{id}?embed=timeframes")
    Single<XMDevice> getDeviceSingle(@Path("id") String deviceId);

    /**
     * The device object is serialized as the POST body by the configured converter.
     */
    @POST("devices")
    Call<XMDevice> postMyDevice(@Body XMDevice xmDevicePayload);

    @POST("devices")
    Single<XMDevice> postMyDeviceSingle(@Body XMDevice xmDevicePayload);

    @DELETE("devices/{id}")
    Call<XMDevice> deleteDevice(@Path("id") String deviceId);
}
