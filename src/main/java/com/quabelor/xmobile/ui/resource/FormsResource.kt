/*
 * Retrofit queries for the mobile-enabled forms list, either across all forms or within one plan.
 * Each query is answered as a single Forms result.
 */
package com.quabelor.xmobile.ui.resource

import com.quabelor.xmobile.feature.send.view.SortOptions
import com.quabelor.xmobile.feature.send.view.data.TriggerType
import com.quabelor.xmobile.model.form.Forms

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface FormsResource {

    /**
     * Retrofit leaves out any nullable query argument passed as null, so only the filters actually
     * given narrow the search. sortOrder and sortBy are non-null and always sent.
     */
    @GET("forms?mobileEnabled=true")
    fun getFormsList(@Query("embed") embed:String?,
                     @Query("search") search: String?,
                     @Query("permittedActions.use") isPermitted: Boolean?,
                     @Query("user.starred") userFavoritesOnly: Boolean?,
                     @Query("sortOrder") type: SortOptions.SortOrder,
                     @Query("sortBy") sortBy: SortOptions.SortBy,
                     @Query("operand") operand: SearchOperand?,
                     @Query("integration.initiatesIncident") initiatesIncident: Boolean?,
                     @Query("triggerType") triggerType: TriggerType?): Single<Forms>

    /**
     * Takes the plan id as a path segment. Unlike getFormsList, it has no favourites, operand or
     * incident-initiation filters.
     */
    @GET("plans/{id}/forms?mobileEnabled=true")
    fun getFormsListInAPlan(@Path("id") id: String?,
                     @Query("embed") embed: String?,
                     @Query("search") search: String?,
                     @Query("permittedActions.use") isPermitted: Boolean?,
                     @Query("sortOrder") type: SortOptions.SortOrder,
                     @Query("sortBy") sortBy: SortOptions.SortBy,
                     @Query("triggerType") triggerType: TriggerType?): Single<Forms>

}
