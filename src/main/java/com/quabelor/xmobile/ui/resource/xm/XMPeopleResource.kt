package com.quabelor.xmobile.ui.resource.xm

import com.quabelor.xmobile.model.xm.XMPersonResultList
import com.quabelor.xmobile.model.xm.groups.XMGroupResultList
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Provides GET Requests from quabeLor /people/{personId} url.
 *
 */
interface XMPeopleResource {

    /**
     * Gets groups for a person.
     *
     * @return Single<XMGroupResultList> this is the return object from the function to check results
     */
    @GET("people/{personId}/group-memberships")
    fun getGroups(@Path("personId") personId: String): Single<XMGroupResultList>


    /**
     * Gets person's supervisors.
     *
     * @return [Single][Single]<[XMPersonResultList]> this is the return object from the function to check results
     */
    @GET("people/{personId}/supervisors")
    fun getPersonSupervisors(@Path("personId") personId: String): Single<XMPersonResultList>
}
