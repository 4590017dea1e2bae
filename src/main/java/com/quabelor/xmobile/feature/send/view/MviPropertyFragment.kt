/*
 * Base for property fragments that routes each rendered state to renderValid or renderInvalid by
 * its validation result and calls the overridable onViewDestroyed hook after onDestroyView.
 */
package com.quabelor.xmobile.feature.send.view

import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.mvi.view.MviFragment

abstract class MviPropertyFragment<M, I : MviPropertyIntent, S : MviPropertyState<M>, PS : MviPropertyPartialState<S>> :
    MviFragment<I, S, PS>() {

    override fun renderState(viewState: S) {
        // Any non-VALID error goes to renderInvalid even when data is null, while a VALID state
        // with null data renders nothing.
        if (viewState.error != FormPropertyValidation.VALID)
            renderInvalid(viewState)
        else if (viewState.data != null)
            renderValid(viewState)
    }

    protected abstract fun renderValid(state: S)
    protected abstract fun renderInvalid(state: S)

    override fun onViewDestroyed() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }
}
