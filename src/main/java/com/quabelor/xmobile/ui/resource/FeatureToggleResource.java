/*
 * Retrofit call that fetches the feature toggle list as a Call, which runs only when executed or
 * enqueued.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.FeatureToggleResultList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FeatureToggleResource {

    @GET("feature-toggles")
    Call<FeatureToggleResultList> getFeatureToggles();

}
