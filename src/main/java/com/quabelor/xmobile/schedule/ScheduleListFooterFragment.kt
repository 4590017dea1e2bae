/*
 * Hosts the schedule list footer as a data-bound view. onCreateView inflates the binding, gets
 * ScheduleListFooterViewModel from ViewModelProvider through the inherited viewModelFactory, and
 * hands it to the layout. The public, privately set viewModel stays null until the view has been
 * created, so callers reading it earlier get null.
 */
package com.quabelor.xmobile.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.quabelor.xmobile.R
import com.quabelor.xmobile.XViewModelFragment
import com.quabelor.xmobile.databinding.ScheduleListFooterFragmentBinding

class ScheduleListFooterFragment: XViewModelFragment() {
    var viewModel: ScheduleListFooterViewModel? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<ScheduleListFooterFragmentBinding>(inflater, R.layout.schedule_list_footer_fragment, container, false)
        // ViewModelProvider keyed on this fragment returns the same instance across view
        // recreation while the fragment lives.
        viewModel = ViewModelProvider(this, viewModelFactory).get(ScheduleListFooterViewModel::class.java)
        binding.setFooterViewModel(viewModel)
        return binding.root
    }

    override fun onViewDestroyed() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
