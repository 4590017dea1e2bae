/*
 * Shows the on-call status panel: it takes an OnCallStatusViewModel from the inherited factory and
 * binds it into the inflated layout. It also links the view model to the host ScheduleActivity's
 * schedule query, which supplies the title prefix and reloads when the countdown ends. The
 * countdown is cancelled on detach.
 */
package com.quabelor.xmobile.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XViewModelFragment
import com.quabelor.xmobile.databinding.OnCallStatusFragmentBinding

class OnCallStatusFragment : XViewModelFragment() {

    var viewModel: OnCallStatusViewModel? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Obtained in onCreate, which runs before onCreateView wires and binds it.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(OnCallStatusViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val binding = DataBindingUtil.inflate<OnCallStatusFragmentBinding>(inflater, R.layout.on_call_status_fragment, container, false)

        // Yields null when the host isn't a ScheduleActivity or no filter is set, and the view
        // model then shows no prefix.
        viewModel?.setTitleProvider {
            ((activity as? ScheduleActivity)?.scheduleQuery?.filter?.filterTitle)
        }
        viewModel?.onExpired = {
            (activity as? ScheduleActivity)?.scheduleQuery?.loadSchedule()
        }

        binding.setStatusViewModel(viewModel)

        return binding.root
    }

    override fun onViewDestroyed() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        // Stops the minute ticks and the expiry callback that reaches into the activity; the timer
        // is nulled, so a later schedule starts a fresh one.
        viewModel?.cancelCountdown()
    }
}
