/*
 * Retrofit call fetching countries, capped by the fixed limit=300, with the used flag sent as true
 * or false.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.CountriesListWrapper;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CountriesResource {

    @GET("countries?limit=300")
    Single<CountriesListWrapper> getCountries(@Query("used") boolean used);

}
