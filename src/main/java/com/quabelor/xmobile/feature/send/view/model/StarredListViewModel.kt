/*
 * Builds a sectioned list of starred forms and, outside the free product tier, starred scenarios
 * for a send screen, then exposes it as list partial states. A load intent queries the data source
 * for forms and scenarios, each with the cache enabled. Each non-empty group gets its own section
 * header row. The two groups are merged, and a title row describing the sort type is put in front
 * of the merged list. Intents other than a load produce a no-op state.
 */
package com.quabelor.xmobile.feature.send.view.model

import android.content.Context

import com.quabelor.xmobile.R
import com.quabelor.xmobile.feature.send.view.data.SendDataSource
import com.quabelor.xmobile.feature.send.view.intent.SendListIntent
import com.quabelor.xmobile.model.StarredForm
import com.quabelor.xmobile.model.StarrableItem
import com.quabelor.xmobile.model.scenario.StarredScenario
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class StarredListViewModel(
        private val context: Context,
        private val dataSource: SendDataSource,
        private val featureToggleUtil: FeatureToggleUtil) : RxMviViewModel() {

    /**
     * The screen starts from an empty list state until the first load emits.
     */
    override val initialState: MviState = SimpleMviListState<StarrableItem>()

    /**
     * The cast throws ClassCastException for any intent that is not a SendListIntent, so only that
     * intent family can be sent here.
     */
    override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
        intent as SendListIntent
        return when (intent) {
            is SendListIntent.Load -> {
                dataSource.getForms(search = intent.search, sortOptions = intent.type, useCache = true)
                    .map {
                        // An empty forms result maps to an empty list, so no "FORMS" header row is
                        // shown without items under it.
                        if (it.forms.isNotEmpty()) {
                            listOf(StarredForm(name = "FORMS")).plus(it.forms.map {
                                StarredForm(name = it.name, description = it.description,
                                    communicationPlanName = it.plan?.name,
                                    id = it.id,
                                    planId = it.plan?.id)
                            })
                        } else
                            emptyList()
                    }
                    .run {
                        // combineLatest emits only after both the forms and the scenarios streams
                        // have emitted at least once. After that, it re-emits with the latest
                        // value of each whenever either one changes.
                        Observable.combineLatest(
                            this,
                            // scenarios are not loaded on the free product tier
                            if (!featureToggleUtil.isFreeProductTier()) {
                                dataSource.getScenarios(search = intent.search, sortOptions = intent.type, useCache = true)
                                    .map {
                                        if (it.scenario.isNotEmpty()) {
                                            listOf(StarredScenario("SCENARIOS")).plus(it.scenario.map {
                                                StarredScenario(name = it.name, description = it.description,
                                                    communicationPlanName = it.plan?.name,
                                                    formName = it.form?.name,
                                                    formId = it.form?.id,
                                                    id = it.id,
                                                    planId = it.plan?.id
                                                )
                                            })
                                        } else
                                            emptyList()
                                    }
                            } else {
                                // On the free tier, a single empty list stands in for scenarios so
                                // that combineLatest still gets a value and can emit the forms.
                                Observable.just(emptyList<StarredScenario>())
                            },
                            BiFunction { formElement: List<StarredForm>, scenarioElement: List<StarredScenario> ->
                                (formElement + scenarioElement).run {
                                    // The title row is added only when something is listed. For
                                    // example, 2 forms and no scenarios give 4 rows: the title
                                    // row, "FORMS", form 1 and form 2.
                                    if (isNotEmpty()) {
                                        val header = StarredForm(name = intent.type.describe(context))
                                        listOf(header).plus(this)
                                    } else
                                        this
                                }
                            }
                            )
                    }.map { SimpleMviListPartialState.Data<StarrableItem>(it) }
            }
            else -> Observable.just(SimpleMviListPartialState.NoOp<StarrableItem>())
        }
    }

    /**
     * Turns a failure into an Error list state.
     */
    override fun handleError(error: Throwable): MviPartialState<*> = SimpleMviListPartialState.Error<StarrableItem>(error)

    /**
     * Returns exactly the free-tier check, which is the same condition that skips scenario loading
     * above.
     */
    fun isFeatureEnabled(): Boolean = featureToggleUtil.isFreeProductTier()
}
