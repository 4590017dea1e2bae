/*
 * Builds the list state for choosing a form to send. For a LoadForm intent it emits Loading first.
 * It then joins the forms query with the starred forms and keeps only mobile-enabled forms. It
 * marks the starred ones, flags each form with the current drill-down mode and puts one header row
 * on top. Any other intent yields a single NoOp.
 */
package com.quabelor.xmobile.feature.send.view.model

import android.content.Context
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.feature.send.view.data.SendDataSource
import com.quabelor.xmobile.feature.send.view.data.StarredDataSource
import com.quabelor.xmobile.feature.send.view.intent.SendListIntent
import com.quabelor.xmobile.model.ResultList
import com.quabelor.xmobile.model.form.Form
import com.quabelor.xmobile.model.form.Forms
import com.quabelor.xmobile.model.xm.XMForm
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class FormsListViewModel(
        private val context: Context,
        private val dataSource: SendDataSource,
        private val starredDataSource: StarredDataSource
) : RxMviViewModel() {

    /**
     * The combiner reads this each time it runs. A change only shows in rows built after the next
     * emission from either source.
     */
    var drillDown = false
    val isSourceReady: Boolean
        get() = dataSource.showsScenarios()

    /**
     * Starts as an empty list state until the first partial state arrives.
     */
    override val initialState: MviState = SimpleMviListState<Form>()

    override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
        return when (intent) {
            is SendListIntent.LoadForm -> {
                // combineLatest emits nothing until both sources have emitted once. After that,
                // each new emission from either source rebuilds the whole list with the other's
                // latest value.
                Observable.combineLatest(dataSource.getForms(intent.workflow, intent.search, intent.type),
                        starredDataSource.getStarredForms()
                                .onErrorReturn { e ->
                                    XLog.d("FormsListViewModel", "error getting favourites", e)
                                    // A failing starred query turns into an empty list. The forms
                                    // still load with nothing newly starred, and this error never
                                    // reaches the outer onErrorReturn.
                                    listOf()
                                },
                                BiFunction<Forms, List<XMForm>, MviPartialState<*>> { forms, starred ->
                                    val list = ResultList(forms.total, forms.forms)
                                    val groupIntoForms = ArrayList<Form>()
                                    // Comparing to true drops forms whose mobileEnabled is false
                                    // or null.
                                    list.list
                                            .filter { it.mobileEnabled == true }
                                            .forEach { form ->
                                                val star = starred.any { it.id == form.id }
                                                if (star) {
                                                    // This only ever sets true. A form missing from the
                                                    // starred list keeps whatever isStarred it came
                                                    // with.
                                                    form.isStarred = true
                                                }
                                                form.isDrillDown = drillDown
                                                groupIntoForms.add(form)
                                            }

                                    // A header is added only when at least one form survived the
                                    // filter. The drill-down header uses a fixed title, and the
                                    // other one uses the text from intent.type. For example, three
                                    // forms with one not mobile-enabled give a header plus two
                                    // rows. Zero surviving forms give an empty list with no
                                    // header.
                                    if (groupIntoForms.isNotEmpty() && drillDown) {
                                        val forms = Form(null, "Forms")
                                        forms.isHeader = true
                                        groupIntoForms.add(0, forms)
                                    }

                                    if (groupIntoForms.isNotEmpty() && !drillDown) {
                                        val forms = Form(null, intent.type.describe(context))
                                        forms.isHeader = true
                                        groupIntoForms.add(0, forms)
                                    }

                                    SimpleMviListPartialState.Data(groupIntoForms)
                                })
                        .onErrorReturn { e ->
                            XLog.d("FormsListViewModel", "GET workflow failed", e)
                            // An error from getForms or from the combiner ends the stream with one
                            // Error state.
                            SimpleMviListPartialState.Error<Form>(e)
                        }
                        .startWith(SimpleMviListPartialState.Loading<Form>())
            }
            else -> Observable.just(SimpleMviListPartialState.NoOp<Form>())
        }
    }

    /**
     * Maps any throwable to the same Error list state that processIntent uses.
     */
    override fun handleError(error: Throwable): MviPartialState<*> {
        return SimpleMviListPartialState.Error<Form>(error)
    }

}
