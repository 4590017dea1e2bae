/*
 * Base for binding fragments. It keeps the application object captured on attach, announces start
 * and stop on the default EventBus, and calls the releaseViews hook once the view is destroyed.
 */
package com.quabelor.xmobile

import android.content.Context

import androidx.databinding.ViewDataBinding

import com.quabelor.xmobile.event.FragmentLifecycleEvent

import cz.kinst.jakub.viewmodelbinding.ViewModel
import cz.kinst.jakub.viewmodelbinding.ViewModelFragment

import org.greenrobot.eventbus.EventBus

open class XFragment<B : ViewDataBinding, VM : ViewModel> : ViewModelFragment<B, VM>() {
    private lateinit var applicationContext: QuabeLorApplication

    /**
     * Throws if read before onAttach has run.
     */
    fun getApplicationContext(): QuabeLorApplication {
        return applicationContext
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The application context must be QuabeLorApplication, or this cast throws.
        applicationContext = (context.applicationContext as QuabeLorApplication)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().post(FragmentLifecycleEvent.start(this))
    }

    override fun onStop() {
        // Posted before super.onStop, while the start event is posted after super.onStart.
        EventBus.getDefault().post(FragmentLifecycleEvent.stop(this))
        super.onStop()
    }

    /**
     * Called after onDestroyView.
     */
    open fun releaseViews() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }
}
