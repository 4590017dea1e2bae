/*
 * Answers the Load intent with LiveData that already holds a Loading partial state carrying the
 * tabs from the data source; any other intent throws NoWhenBranchMatchedException.
 */
package com.quabelor.xmobile.feature.send.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.feature.send.view.data.SendDataSource
import com.quabelor.xmobile.feature.send.view.intent.SendTabLayoutIntent
import com.quabelor.xmobile.feature.send.view.state.SendTabLayoutPartialState
import com.quabelor.xmobile.feature.send.view.state.SendTabLayoutState
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.MviViewModel

class SendTabLayoutViewModel(private val sendDataSource: SendDataSource) : MviViewModel() {

    /**
     * A getter, so tabLayoutState, declared below, is read when accessed rather than during
     * construction.
     */
    override val initialState: MviState get() = tabLayoutState

    private val tabLayoutState = SendTabLayoutState()

    override fun mapIntent(intent: MviIntent): LiveData<out MviPartialState<*>> {
        return when (intent) {
            is SendTabLayoutIntent.Load -> {
                // getTabs is called once, at the moment the intent is mapped, and its result is
                // placed straight into the state.
                MutableLiveData(SendTabLayoutPartialState.Loading(sendDataSource.getTabs()))
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
