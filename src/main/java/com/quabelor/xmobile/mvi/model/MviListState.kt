package com.quabelor.xmobile.mvi.model

/**
 * State of a list screen: the items, whether a load runs, and the last error.
 */
interface MviListState<M> : MviState {
    val data: List<M>
    val error: Throwable?
    fun isLoading(): Boolean
}
