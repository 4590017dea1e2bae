/*
 * Retrofit calls that read SSO status at one path, as a Single or a Call, and a GET to a
 * caller-given URL whose body is discarded.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.sso.SSO;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface SsoResource {

    @GET("spg/SSO.saml2")
    Single<SSO> getSSOStatus();

    @GET("spg/SSO.saml2")
    Call<SSO> getSSOStatusCall();

    @GET
    Call<Void> queryBaseUrlCall(@Url String url);
}
