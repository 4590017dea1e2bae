/*
 * Base fragment that passes each state from its view model to renderState, which subclasses
 * implement. Observation is tied to the view lifecycle, and onDestroyView forwards to the
 * onViewDestroyed hook, which is empty here.
 */
package com.quabelor.xmobile.mvi.view

import android.widget.Toast
import androidx.lifecycle.Observer
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.MviViewModel
import com.quabelor.xmobile.ui.DaggerInjectableFragment

abstract class MviFragment<in I : MviIntent, S : MviState, PS : MviPartialState<S>> :
    DaggerInjectableFragment() {

    abstract val viewModel: MviViewModel

    protected fun showToast(message: String) {
        val context = requireActivity().applicationContext
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    abstract fun renderState(state: S)

    private val stateObserver = Observer<Any?> {
        renderState(it as S)
    }

    override fun onViewDestroyed() {}

    /**
     * Removing the single stateObserver first keeps it from being registered twice when onStart
     * runs again, such as after the view is recreated with a new viewLifecycleOwner.
     */
    override fun onStart() {
        super.onStart()
        viewModel.
        run {
            state.removeObserver(stateObserver)
            state.observe(viewLifecycleOwner, stateObserver)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }
}
