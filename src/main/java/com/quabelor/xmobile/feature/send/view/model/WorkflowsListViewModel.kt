/*
 * Loads workflows for a send screen and turns them into list partial states. The view model keeps
 * only workflows that are enabled and have at least one permitted form. When any remain, it puts a
 * header row that describes the sort type at the top. The stream emits Loading first. It then
 * emits either a Data state or an Error state, with errors caught inside the stream.
 */
package com.quabelor.xmobile.feature.send.view.model

import android.content.Context

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.feature.send.view.data.SendDataSource
import com.quabelor.xmobile.feature.send.view.intent.SendListIntent
import com.quabelor.xmobile.model.ResultList
import com.quabelor.xmobile.model.workflow.Workflow
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.RxMviViewModel
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState

import io.reactivex.Observable

class WorkflowsListViewModel(
    private val context: Context,
    private val dataSource: SendDataSource) : RxMviViewModel() {

    override val initialState: MviState = SimpleMviListState<Workflow>()

    override fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>> {
        intent as SendListIntent
        return when (intent) {
            is SendListIntent.Load -> {
                // Unlike the starred list, this call passes no cache flag.
                dataSource.getWorkflowList(intent.search, intent.type)
                    .map<SimpleMviListPartialState<Workflow>> {
                        val resultList = ResultList(it.total, it.workflows)
                        /* filter workflows: enabled AND has permission */
                        val list = ArrayList(resultList.list.filter { it.enabled == true && it.numberOfPermittedForms > 0 })
                        /* insert content header */
                        if (!list.isEmpty()) {
                            val header =
                                Workflow(name = "${intent.type.describe(context)}")
                            // The header is a Workflow marked as a header, so the list can tell it
                            // apart from real entries.
                            header.isHeader = true
                            list.add(0, header)
                        }
                        SimpleMviListPartialState.Data(list)
                    }
                    .onErrorReturn { error ->
                        XLog.logErrorThrowable("WorkflowsListViewModel", "GET workflow failed", error)
                        // The error is logged and converted to an Error state, so the observable
                        // ends normally instead of terminating with an error.
                        SimpleMviListPartialState.Error(error)
                    }
                    .startWith(SimpleMviListPartialState.Loading())
            }
            else -> Observable.just(SimpleMviListPartialState.NoOp<Workflow>())
        }
    }

    /**
     * Covers failures that reach the base class rather than the onErrorReturn above.
     */
    override fun handleError(error: Throwable): MviPartialState<*> = SimpleMviListPartialState.Error<Workflow>(error)
}
