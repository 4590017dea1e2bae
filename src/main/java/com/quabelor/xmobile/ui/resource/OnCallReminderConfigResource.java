/*
 * Retrofit calls that read and post a person's on-call reminder configurations at the same path,
 * with the person chosen by personId.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.OnCallReminderConfig.OnCallReminderConfigurations;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface OnCallReminderConfigResource {

    @GET("people/{personId}/on-call-reminder-config")
    Single<OnCallReminderConfigurations> getOnCallReminderConfigurations(@Path("personId") String personId);

    /**
     * The configurations object is sent as the body, and the response is parsed as the same type.
     */
    @POST("people/{personId}/on-call-reminder-config")
    Call<OnCallReminderConfigurations> postOnCallReminderConfigurations(@Path("personId") String personId, @Body OnCallReminderConfigurations onCallReminderConfigurations);

}
