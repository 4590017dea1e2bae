/*
 * Retrofit interface for the OAuth2 token endpoint. It covers the password grant, a GET to a
 * caller-supplied URL, and the refresh-token grant.
 */
package com.quabelor.xmobile.authentication;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface OAuth2Resource {
    @FormUrlEncoded
    @POST("oauth2/token?grant_type=password")
    Single<OAuth2Token> requestToken(@Field("client_id") String client_id, @Field("client_secret") String client_secret, @Field("username") String orgId, @Field("password") String password);

    @GET
    Single<OAuth2Token> requestToken(@Url String url);

    /**
     * Unlike the other two methods, this one returns a Call instead of a Single, so the caller
     * chooses whether to execute it synchronously or enqueue it.
     */
    @FormUrlEncoded
    @POST("oauth2/token?grant_type=refresh_token")
    Call<OAuth2Token> requestRefreshToken(@Field("client_id") String client_id, @Field("client_secret") String client_secret, @Field("refresh_token") String refresh_token);
}
