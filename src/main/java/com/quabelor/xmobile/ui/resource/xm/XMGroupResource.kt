/*
 * Fetches the supervisors of the group whose id fills the path, as a person result list.
 */
package com.quabelor.xmobile.ui.resource.xm

import com.quabelor.xmobile.model.xm.XMPersonResultList

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Path

interface XMGroupResource {

    @GET("groups/{groupId}/supervisors")
    fun getGroupSupervisors(@Path("groupId") groupId: String): Single<XMPersonResultList>
}
