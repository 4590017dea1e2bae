/*
 * Retrofit query for the list of plans. It takes optional embed and search values plus a required
 * sort order and field, and returns a Workflows Single.
 */
package com.quabelor.xmobile.ui.resource

import com.quabelor.xmobile.feature.send.view.SortOptions
import com.quabelor.xmobile.model.workflow.Workflows

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface PlansResource {

    @GET("plans?")
    fun getWorkflowList(@Query("embed") embed: String?,
                        @Query("search") search: String?,
                        @Query("sortOrder") type: SortOptions.SortOrder,
                        @Query("sortBy") sortBy: SortOptions.SortBy): Single<Workflows>
}
