package com.quabelor.xmobile.ui.resource.xm

import com.quabelor.xmobile.model.xm.people.XMUserPreferenceReference
import com.quabelor.xmobile.model.xm.people.XMUserPreferences
import com.quabelor.xmobile.model.xm.people.XMUserPreferencesUpsert
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Every path is keyed by person id. POST replaces the whole preference set, while PUT and DELETE
 * change one saved form or scenario. Responses come back as a raw ResponseBody, so callers see
 * only success or an error.
 */
interface XMUserPreferencesResource {

    /**
     * Gets all the user preferences for the specified user
     */
    @GET("people/{id}/preferences")
    fun getUserPreferences(@Path("id") personId: String): Single<XMUserPreferences>

    /**
     * Replaces all the user preferences for the specified user with the preferences in the request body
     */
    @POST("people/{id}/preferences")
    fun replaceUserPreferences(@Path("id") personId: String, @Body userPreferences: XMUserPreferencesUpsert): Single<ResponseBody>

    /**
     * Adds a new form user preference
     */
    @PUT("people/{id}/preferences/savedForms")
    fun addFormUserPreference(@Path("id") personId: String, @Body id: XMUserPreferenceReference): Single<ResponseBody>

    /**
     * Removes a form from the user's preferences
     */
    @DELETE("people/{id}/preferences/savedForms/{formId}")
    fun deleteFormUserPreference(@Path("id") personId: String, @Path("formId") formId: String): Single<ResponseBody>

    /**
     * Adds a new scenario user preference
     */
    @PUT("people/{id}/preferences/savedScenarios")
    fun addScenarioUserPreference(@Path("id") personId: String, @Body id: XMUserPreferenceReference): Single<ResponseBody>

    /**
     * Removes a scenario from the user's preferences
     */
    @DELETE("people/{id}/preferences/savedScenarios/{scenarioId}")
    fun deleteScenarioUserPreference(@Path("id") personId: String, @Path("scenarioId") scenarioId: String): Single<ResponseBody>
}
