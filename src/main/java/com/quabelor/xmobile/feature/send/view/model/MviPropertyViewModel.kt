/*
 * Base for the per-type form property view models. It sends each incoming intent to loadProperty
 * or validateProperty. Each subclass supplies both handlers and its own typed state object, which
 * then becomes initialState.
 */
package com.quabelor.xmobile.feature.send.view.model

import androidx.lifecycle.LiveData
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.MviViewModel

abstract class MviPropertyViewModel<P> : MviViewModel() {
    /**
     * Every intent must be an MviPropertyIntent, and any other type throws ClassCastException. The
     * casts to Load<P> and Validate<P> are unchecked because P is erased. A mismatched property
     * type is not caught here.
     */
    override fun mapIntent(intent: MviIntent): LiveData<MviPropertyPartialState<MviPropertyState<P>>> {
        @Suppress("UNCHECKED_CAST")
        return when (val propertyIntent = intent as MviPropertyIntent) {
            is MviPropertyIntent.Load<*> -> loadProperty(propertyIntent as MviPropertyIntent.Load<P>)
            is MviPropertyIntent.Validate<*> -> validateProperty(propertyIntent as MviPropertyIntent.Validate<P>)
        }
    }

    abstract fun loadProperty(intent: MviPropertyIntent.Load<P>): LiveData<MviPropertyPartialState<MviPropertyState<P>>>
    abstract fun validateProperty(intent: MviPropertyIntent.Validate<P>): LiveData<MviPropertyPartialState<MviPropertyState<P>>>

    /**
     * Each subclass overrides this with its own typed state, and initialState returns that
     * instance.
     */
    protected open val propertyState = MviPropertyState<P>()

    /**
     * This reads propertyState on every access, so it returns whichever instance the subclass put
     * in place.
     */
    override val initialState: MviState
        get() = propertyState
}
