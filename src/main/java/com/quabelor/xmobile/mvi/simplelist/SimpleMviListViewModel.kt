package com.quabelor.xmobile.mvi.simplelist

import androidx.lifecycle.LiveData
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.MviViewModel

/**
 * View model of a list that only loads: Load and Refresh both (re)load the items.
 */
abstract class SimpleMviListViewModel<M> : MviViewModel() {

    override val initialState: MviState = SimpleMviListState<M>()

    /**
     * The partial states of one load of the list.
     */
    abstract fun loadListItems(): LiveData<SimpleMviListPartialState<M>>

    override fun mapIntent(intent: MviIntent): LiveData<out MviPartialState<*>> =
        when (intent as SimpleMviListIntent) {
            SimpleMviListIntent.Load, SimpleMviListIntent.Refresh -> loadListItems()
        }
}
