/*
 * Retrofit queries for mobile-enabled scenarios with permitted actions embedded. They return a
 * filtered list, the list for one form, or one scenario's details.
 */
package com.quabelor.xmobile.ui.resource

import com.quabelor.xmobile.feature.send.view.SortOptions
import com.quabelor.xmobile.model.scenario.ScenarioDetails
import com.quabelor.xmobile.model.scenario.Scenarios

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ScenariosResource {

    /**
     * Null filters are left out of the request; sortOrder and sortBy are always sent.
     */
    @GET("scenarios?mobileEnabled=true&embed=permittedActions")
    fun getScenariosList(@Query("search") search: String?,
                         @Query("permittedActions.use") isPermitted: Boolean?,
                         @Query("sortOrder") type: SortOptions.SortOrder,
                         @Query("sortBy") sortBy: SortOptions.SortBy,
                         @Query("operand") operand: SearchOperand?,
                         @Query("user.starred") userFavoritesOnly: Boolean?): Single<Scenarios>

    /**
     * Narrows the same list to one form through the form query parameter. No operand or favourites
     * filter applies here.
     */
    @GET("scenarios?mobileEnabled=true&embed=permittedActions")
    fun getScenariosListInAForm(@Query("form") formId: String?,
                         @Query("search") search: String?,
                         @Query("permittedActions.use") isPermitted: Boolean?,
                         @Query("sortOrder") type: SortOptions.SortOrder,
                         @Query("sortBy") sortBy: SortOptions.SortBy): Single<Scenarios>

    /**
     * Looks up one scenario by id, embedding whatever the embed value names.
     */
    @GET("scenarios/{id}?")
    fun getScenarioDetails(@Path("id") id: String?,
                           @Query("embed") embed: String?): Single<ScenarioDetails>

}
