/*
 * Partial states that reduce to a brand-new MviPropertyState and never read the previous state.
 * Data leaves validation at VALID, while Validate carries its own validation result.
 */
package com.quabelor.xmobile.feature.send.view.state

import com.quabelor.xmobile.feature.send.view.FormPropertyValidation
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState

sealed class MviPropertyPartialState<P : MviState> : MviPartialState<P> {

    data class Data<P : Any?>(val item: P) : MviPropertyPartialState<MviPropertyState<P>>() {
        /**
         * Because previousState is ignored, any earlier validation error is cleared back to VALID.
         */
        override fun reduce(previousState: MviPropertyState<P>) = MviPropertyState(item)
    }

    data class Validate<P : Any?>(
        val item: P,
        val error: FormPropertyValidation = FormPropertyValidation.VALID
    ) : MviPropertyPartialState<MviPropertyState<P>>() {
        /**
         * Without an explicit error this behaves exactly like Data.
         */
        override fun reduce(previousState: MviPropertyState<P>) = MviPropertyState(item, error)
    }
}
