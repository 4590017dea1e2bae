package com.quabelor.xmobile.mvi.simplelist

import com.quabelor.xmobile.mvi.model.MviListState

/**
 * List state with nothing but the items, the loading flag and the last error.
 */
open class SimpleMviListState<M>(
    open val loading: Boolean = false,
    override val error: Throwable? = null,
    override val data: List<M> = emptyList()
) : MviListState<M> {
    override fun isLoading(): Boolean = loading
}
