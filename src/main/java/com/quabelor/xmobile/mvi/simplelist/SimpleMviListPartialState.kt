package com.quabelor.xmobile.mvi.simplelist

import com.quabelor.xmobile.mvi.model.MviPartialState

/**
 * The changes a simple list goes through: a load starts, items arrive, a load fails, or nothing.
 */
sealed class SimpleMviListPartialState<M> : MviPartialState<SimpleMviListState<M>> {

    /**
     * A load runs; the items shown so far stay.
     */
    class Loading<M> : SimpleMviListPartialState<M>() {
        override fun reduce(previousState: SimpleMviListState<M>): SimpleMviListState<M> =
            SimpleMviListState(loading = true, error = null, data = previousState.data)
    }

    class Data<M>(val data: List<M>) : SimpleMviListPartialState<M>() {
        override fun reduce(previousState: SimpleMviListState<M>): SimpleMviListState<M> =
            SimpleMviListState(loading = false, error = null, data = data)
    }

    /**
     * The load failed; the items shown so far stay.
     */
    class Error<M>(val error: Throwable) : SimpleMviListPartialState<M>() {
        override fun reduce(previousState: SimpleMviListState<M>): SimpleMviListState<M> =
            SimpleMviListState(loading = false, error = error, data = previousState.data)
    }

    class NoOp<M> : SimpleMviListPartialState<M>() {
        override fun reduce(previousState: SimpleMviListState<M>): SimpleMviListState<M> = previousState
    }
}
