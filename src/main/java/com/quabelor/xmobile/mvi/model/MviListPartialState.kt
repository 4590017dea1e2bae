package com.quabelor.xmobile.mvi.model

/**
 * A partial state of a list screen.
 */
interface MviListPartialState<S : MviListState<*>> : MviPartialState<S>
