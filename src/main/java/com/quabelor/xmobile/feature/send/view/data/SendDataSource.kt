/*
 * Describes the data the Send section lists: workflows, forms and scenarios, each filtered by
 * search text and ordered by SortOptions, plus the details of one scenario. Lists come as
 * Observables and single lookups as Singles. getTabs and showsScenarios let the screen decide
 * which tabs to build.
 */
package com.quabelor.xmobile.feature.send.view.data

import com.quabelor.xmobile.feature.send.view.SortOptions
import com.quabelor.xmobile.model.form.Forms
import com.quabelor.xmobile.model.scenario.ScenarioDetails
import com.quabelor.xmobile.model.scenario.Scenarios
import com.quabelor.xmobile.model.workflow.Workflows

import io.reactivex.Observable
import io.reactivex.Single

interface SendDataSource {
    fun getWorkflowList(searchText: String?, type: SortOptions): Observable<Workflows>

    fun getScenarioDetails(scenarioId: String): Single<ScenarioDetails>

    /**
     * Only sortOptions is required; triggerType defaults to MESSAGING.
     */
    fun getForms(planId: String? = null,
                 search: String? = null,
                 sortOptions: SortOptions,
                 useCache: Boolean? = null,
                 useFlowDesigner: Boolean? = null,
                 triggerType: TriggerType = TriggerType.MESSAGING
    ): Observable<Forms>

    fun getScenarios(planId: String? = null,
                     formId: String? = null,
                     search: String? = null,
                     sortOptions: SortOptions,
                     useCache: Boolean? = null
    ): Observable<Scenarios>

    /**
     * Returns the tabs displayed in the send section
     */
    fun getTabs(): List<SendTab>

    fun showsScenarios(): Boolean
}
