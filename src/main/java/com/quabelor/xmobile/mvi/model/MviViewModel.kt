package com.quabelor.xmobile.mvi.model

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.quabelor.xmobile.mvi.intent.MviIntent

/**
 * Model-view-intent view model. Each dispatched intent is mapped to a stream of partial states;
 * every partial state is reduced onto the current state, and the result is published in state when it differs.
 * Intents dispatched from other threads are handled on the main thread.
 */
abstract class MviViewModel : ViewModel() {

    /**
     * The state before any intent was dispatched.
     */
    abstract val initialState: MviState

    private val stateData: MutableLiveData<MviState> by lazy { MutableLiveData(initialState) }

    private val partialStateSources = mutableListOf<Pair<LiveData<MviPartialState<*>>, Observer<MviPartialState<*>>>>()

    /**
     * The current state; the initial state until the first partial state arrives.
     */
    val state: LiveData<MviState>
        get() = stateData

    /**
     * Maps an intent to the partial states it produces.
     */
    abstract fun mapIntent(intent: MviIntent): LiveData<out MviPartialState<*>>

    @Suppress("UNCHECKED_CAST")
    fun dispatch(intent: MviIntent) {
        // Views also dispatch from background threads (debounced text changes); LiveData is observed
        // on the main thread, so such intents are handed over to it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { dispatch(intent) }
            return
        }
        val partialStates = mapIntent(intent) as LiveData<MviPartialState<*>>
        val observer = Observer<MviPartialState<*>> { partialState ->
            if (partialState != null) {
                // A state equal to the one shown is not published again, so views render only changes
                // (the send tabs' pager, for one, is rebuilt on every render).
                val next = reduce(partialState)
                if (next != stateData.value) stateData.value = next
            }
        }
        partialStateSources.add(partialStates to observer)
        partialStates.observeForever(observer)
    }

    @Suppress("UNCHECKED_CAST")
    private fun reduce(partialState: MviPartialState<*>): MviState =
        (partialState as MviPartialState<MviState>).reduce(stateData.value ?: initialState)

    override fun onCleared() {
        super.onCleared()
        partialStateSources.forEach { (source, observer) -> source.removeObserver(observer) }
        partialStateSources.clear()
    }
}
