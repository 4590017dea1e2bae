/*
 * Subscribes the preference screen to its view model's state in onCreate, and passes each value,
 * cast to S, to the subclass's renderState.
 */
package com.quabelor.xmobile.mvi.view

import android.os.Bundle
import androidx.lifecycle.Observer
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.settings.XPreferenceFragment
import com.quabelor.xmobile.settings.view.NotificationPrefFragment

abstract class MviXPreferenceFragment<in I : MviIntent, S : MviState, PS : MviPartialState<S>> :
        XPreferenceFragment() {

    override fun clearViews() {

    }

    abstract fun renderState(state: S)

    /**
     * The cast requires the instance to be a NotificationPrefFragment; the fragment itself, not
     * its view lifecycle, owns the subscription.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (this as NotificationPrefFragment)
            .viewModel
            .run {
                state.observe(this@MviXPreferenceFragment, Observer {
                    renderState(it as S)
                })
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
