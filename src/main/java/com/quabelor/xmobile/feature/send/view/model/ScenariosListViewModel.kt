/*
 * Turns a LoadScenario intent into a stream of list states for scenarios: a Loading state first,
 * then a Data list rebuilt each time either the scenario source or the user's starred preferences
 * emits, or a single Error state that ends the stream. Rows keep only usable scenarios, get their
 * starred and drill-down flags set, and are topped by headers whose kind depends on drillDown. Any
 * other intent yields one NoOp state.
 */
package com.quabelor.xmobile.feature.send.view.model

import android.content.Context
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.feature.send.view.data.SendDataSource
import com.quabelor.xmobile.feature.send.view.data.StarredDataSource
import com.quabelor.xmobile.feature.send.view.intent.SendListIntent
import com.quabelor.xmobile.model.scenario.Scenario
import com.quabelor.xmobile.model.scenario.Scenarios
import com.quabelor.xmobile.model.xm.people.XMUserPreferences
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class ScenariosListViewModel(private val dataSource: SendDataSource, private val starredDataSource: StarredDataSource, private val context: Context) : RxMviViewModel() {

    override val initialState: MviState get() = listState
    override fun handleError(error: Throwable): MviPartialState<*> = SimpleMviListPartialState.Error<Scenario>(error)

    /**
     * Read inside the combiner on every emission, not when the intent arrives, so a later change
     * affects the next rebuilt list and decides which header and extra row appear.
     */
    var drillDown = false

    private val listState = SimpleMviListState<Scenario>()

    override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
        return when (intent) {
            is SendListIntent.LoadScenario -> {
                val form = intent.form
                val type = intent.type

                val formId = form?.plan?.id
                val formFormId = form?.id

                // combineLatest waits until both sources have emitted once, then reruns the
                // combiner on each later emission from either; the rows list is new each time but
                // the Scenario objects are flagged in place.
                Observable.combineLatest(
                    dataSource.getScenarios(formId, formFormId, intent.search, type),
                    starredDataSource.getAllStarred(null),
                    BiFunction<Scenarios, XMUserPreferences, SimpleMviListPartialState<Scenario>> { scenarios, xmUserPreferences ->
                        val rows = ArrayList<Scenario>()
                        // permittedActions.use must be exactly true; a null permittedActions drops
                        // the scenario.
                        scenarios.scenario.filter { it.permittedActions?.use == true }.forEach { scenario ->
                            val forms = xmUserPreferences.savedScenarios ?: emptyList()
                            // A scenario is starred by id match against savedScenarios; a null
                            // list counts as empty.
                            if (forms.any { it.id == scenario.id }) {
                                scenario.isStarred = true
                            }
                            scenario.isDrillDown = drillDown
                            rows.add(scenario)
                        }

                        // If the form has the ability to "send" and we already have 1 or more
                        // scenarios, add a 'no scenario' row
                        if (drillDown) {
                            form?.permittedActions?.let { permittedActions ->
                                if (permittedActions.send) {
                                    if (rows.isNotEmpty()) {
                                        val scenario = Scenario(
                                            null, context.getString(R.string.no_scenarios_form), context.getString(R.string.no_scenario_desc)
                                        )
                                        // At this point rows holds only scenarios, so this is the
                                        // first kept scenario's form, and its starred state comes
                                        // from savedForms rather than savedScenarios. A null form
                                        // throws here and surfaces as the Error state.
                                        val firstForm = rows.first().form!!
                                        val forms = xmUserPreferences.savedForms ?: emptyList()
                                        if (forms.any { it.id == firstForm.id }) {
                                            scenario.isStarred = true
                                        }
                                        scenario.isDrillDown = drillDown
                                        rows.add(0, scenario)
                                    }
                                }
                            }
                        }

                        if (rows.isNotEmpty() && drillDown) {
                            val scenriosHeader = Scenario(null, "Scenarios").apply { isHeader = true }
                            // Inserted at 0 after the no-scenario row, so the order is header,
                            // no-scenario row, then scenarios; for example two usable scenarios on
                            // a form that can send give four rows.
                            rows.add(0, scenriosHeader)
                        }

                        // If we're interacting with this list without drilling down into a Form,
                        // add a filter header to the list so the user knows what filter is being applied
                        if (rows.isNotEmpty() && !drillDown) {
                            // The label comes from the type's describe text; when rows is empty no
                            // header is added and an empty Data list is emitted.
                            val headerRow = Scenario(null, type.describe(context)).apply { isHeader = true }
                            rows.add(0, headerRow)
                        }

                        SimpleMviListPartialState.Data(rows)
                    }
                ).onErrorReturn { throwable ->
                    XLog.d("ScenariosListViewModel", "GET Scenarios failed", throwable)
                    // After logging, this emits the Error state and then completes, so no further
                    // lists follow from this intent.
                    SimpleMviListPartialState.Error(throwable)
                }.startWith(SimpleMviListPartialState.Loading<Scenario>())
            }

            else -> Observable.just(SimpleMviListPartialState.NoOp<Scenario>())
        }
    }
}
