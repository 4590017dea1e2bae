/*
 * Retrofit call that fetches one site by its id, which is inserted URL-encoded into the path.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.XMSite;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SitesResource {

    @GET("sites/{siteId}")
    Single<XMSite> getSite(@Path("siteId") String siteId);

}
