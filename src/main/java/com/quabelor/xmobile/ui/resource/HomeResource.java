/*
 * Fetches home data from one GET endpoint, either as a Call or as an RxJava Single.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.Home;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.GET;

public interface HomeResource {

    @GET("home")
    Call<Home> getHome();

    @GET("home")
    Single<Home> getHomeSingle();

}
