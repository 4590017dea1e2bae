/*
 * Retrofit calls for the organization record as a Single, and for its configuration as a Call to
 * execute or enqueue.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.xm.XMOrganization;
import com.quabelor.xmobile.model.xm.XMOrganizationConfig;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.GET;

public interface OrganizationResource {

    @GET("organization")
    Single<XMOrganization> getOrganization();

    @GET("organization/config")
    Call<XMOrganizationConfig> getOrganizationConfig();

}
