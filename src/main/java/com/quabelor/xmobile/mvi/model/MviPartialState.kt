package com.quabelor.xmobile.mvi.model

/**
 * One change to a state of type S: reduce builds the next state from the previous one.
 */
interface MviPartialState<S : MviState> {
    fun reduce(previousState: S): S
}
