/*
 * Backs SendDataSource with calls on the XM_API_VER_01 path, through services that RetrofitFactory
 * builds for the current account. With no account set, every Observable method returns an empty
 * Observable, so subscribers just complete, while getScenarioDetails fails with
 * IllegalStateException. The form and scenario lists switch between a scoped request and a global
 * list request depending on which ids are given. Which tabs show follows the product tier reported
 * by FeatureToggleUtil.
 */
package com.quabelor.xmobile.feature.send.view.data

import android.content.Context

import com.quabelor.xmobile.feature.send.view.SortOptions
import com.quabelor.xmobile.model.form.Forms
import com.quabelor.xmobile.model.scenario.ScenarioDetails
import com.quabelor.xmobile.model.scenario.Scenarios
import com.quabelor.xmobile.model.workflow.Workflows
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.ui.resource.FormsResource
import com.quabelor.xmobile.ui.resource.PlansResource
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.ScenariosResource
import com.quabelor.xmobile.ui.resource.SearchOperand
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory

import io.reactivex.Observable
import io.reactivex.Single

class SendDataSourceImpl(private val context: Context,
                         private val retrofitFactory: RetrofitFactory,
                         private val xSharedPreferencesManager: XSharedPreferencesManager,
                         private val featureToggleUtil: FeatureToggleUtil
) : SendDataSource {

    /**
     * SortOptions supplies both the sort order and the sort field, and searchText is forwarded as
     * given, null included.
     */
    override fun getWorkflowList(searchText: String?, type: SortOptions): Observable<Workflows> =
        xSharedPreferencesManager.currentAccount?.let {
            retrofitFactory.createRetrofit(context, it, ResourcePath.XM_API_VER_01, PlansResource::class.java)
                .getWorkflowList("forms", searchText, type.sortOrder, type.sortBy).toObservable()
        } ?: Observable.empty()

    override fun getScenarioDetails(scenarioId: String): Single<ScenarioDetails> =
        xSharedPreferencesManager.currentAccount?.let {
            retrofitFactory.createRetrofit(context, it, ResourcePath.XM_API_VER_01, ScenariosResource::class.java)
                .getScenarioDetails(scenarioId, "properties,properties.translations")
        } ?: Single.error<ScenarioDetails>(IllegalStateException("No current account."))

    override fun getForms(
        planId: String?,
        searchText: String?,
        type: SortOptions,
        activeOnly: Boolean?,
        includeHidden: Boolean?,
        triggerType: TriggerType
    ): Observable<Forms> =
        xSharedPreferencesManager.currentAccount?.let {
            // A non-empty planId selects the plan-scoped request, which forwards triggerType but
            // neither activeOnly nor includeHidden. A null or empty planId falls through to the
            // global list.
            if (!planId.isNullOrEmpty()) {
                retrofitFactory.createRetrofit(context, it, ResourcePath.XM_API_VER_01, FormsResource::class.java)
                    .getFormsListInAPlan(
                        planId,
                        "scenarios,permittedActions",
                        searchText,
                        true,
                        type.sortOrder,
                        type.sortBy,
                        triggerType
                    ).toObservable()
            } else {
                // Any non-null searchText, even an empty one, adds SearchOperand.AND, and a null
                // searchText sends no operand. For example, "abc" gives AND and null gives null.
                val searchOperand = if (searchText != null) SearchOperand.AND else null
                retrofitFactory.createRetrofit(context, it, ResourcePath.XM_API_VER_01, FormsResource::class.java)
                    .getFormsList(
                        "scenarios,permittedActions",
                        searchText,
                        true,
                        activeOnly,
                        type.sortOrder,
                        type.sortBy,
                        searchOperand,
                        includeHidden,
                        triggerType
                    ).toObservable()
            }
        } ?: Observable.empty()

    override fun getScenarios(
        planId: String?,
        formId: String?,
        searchText: String?,
        type: SortOptions,
        activeOnly: Boolean?
    ): Observable<Scenarios> =
        xSharedPreferencesManager.currentAccount?.let {
            // The form-scoped request needs both ids to be non-empty, but it sends only formId, so
            // planId just gates the branch. If either id is missing, the global list is used.
            if (!planId.isNullOrEmpty() && !formId.isNullOrEmpty()) {
                retrofitFactory.createRetrofit(context, it, ResourcePath.XM_API_VER_01, ScenariosResource::class.java)
                    .getScenariosListInAForm(
                        formId,
                        searchText,
                        true,
                        type.sortOrder,
                        type.sortBy
                    ).toObservable()
            } else {
                // Follows the same operand rule as getForms.
                val searchOperand = if (searchText != null) SearchOperand.AND else null
                retrofitFactory.createRetrofit(context, it, ResourcePath.XM_API_VER_01, ScenariosResource::class.java)
                    .getScenariosList(
                        searchText,
                        true,
                        type.sortOrder,
                        type.sortBy,
                        searchOperand,
                        activeOnly
                    ).toObservable()
            }
        } ?: Observable.empty()

    /**
     * Returns the tabs visible in the Send section based on feature flags
     */
    override fun getTabs() = listOfNotNull(
        SendTab.Favorites,
        null, // Workflows tab is not listed
        SendTab.Forms,
        SendTab.Scenarios.takeIf { showsScenarios() }
    )

    /**
     * On the free product tier this is false, so getTabs yields Favorites and Forms; otherwise it
     * yields Favorites, Forms and Scenarios. Workflows never appears because its slot is null.
     */
    override fun showsScenarios(): Boolean = !featureToggleUtil.isFreeProductTier

}
