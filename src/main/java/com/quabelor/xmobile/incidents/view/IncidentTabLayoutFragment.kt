/*
 * Hosts a one-page tab pager for a single incident. onCreateView inflates the layout, then
 * onViewCreated gives the ViewPager2 an adapter whose only page is an IncidentOverviewFragment
 * built from incidentId, and a TabLayoutMediator binds tab_layout to that pager to label its tab.
 * The incident id is set through the companion before the page is created. States from the view
 * model are received but nothing is drawn for them.
 */
package com.quabelor.xmobile.incidents.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.quabelor.xmobile.R
import com.quabelor.xmobile.incidents.view.model.IncidentTabLayoutViewModel
import com.quabelor.xmobile.incidents.view.intent.IncidentTabLayoutIntent
import com.quabelor.xmobile.incidents.view.state.IncidentTabLayoutPartialState
import com.quabelor.xmobile.incidents.view.state.IncidentTabLayoutState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.view.MviFragment

class IncidentTabLayoutFragment : MviFragment<IncidentTabLayoutIntent, IncidentTabLayoutState, IncidentTabLayoutPartialState>() {
    companion object {
        fun setIncidentId(fragment: IncidentTabLayoutFragment, incidentId: String) {
            fragment.incidentId = incidentId
        }
    }

    /**
     * Read only when the pager builds page 0; if setIncidentId has not run by then, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var incidentId: String

    //region ========== ViewModel initialization ==========

    override val viewModel: IncidentTabLayoutViewModel by lazy {
        // Built lazily on first access and scoped to this fragment, so it survives configuration
        // changes along with it.
        ViewModelProvider(this, viewModelFactory)
            .get(IncidentTabLayoutViewModel::class.java)
    }

    //endregion

    //region ========== Fragment methods (lifecycle, initialization...) ==========

    override fun renderState(viewState: IncidentTabLayoutState) {
        // Nothing is rendered yet.
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.incident_fragment_tab_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewPager: ViewPager2 = requireView().findViewById(R.id.view_pager)
        // Passing the fragment makes the pages child fragments tied to this fragment's lifecycle.
        viewPager.adapter = object : FragmentStateAdapter(this) {
            // With a count of 1 only position 0 is ever requested, and the throwing branch guards
            // any other index.
            override fun getItemCount(): Int = 1

            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> IncidentOverviewFragment.newInstance(
                        incidentId,
                        parentFragmentManager
                    )
                    else -> throw IllegalStateException("Unrecognized incident tab index: $position")
                }
            }
        }

        // Attached after the adapter is set, because TabLayoutMediator.attach throws when the
        // pager has no adapter.
        TabLayoutMediator(
            requireView().findViewById(R.id.tab_layout),
            requireView().findViewById(R.id.view_pager),
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    // Set the label for this tab
                    tab.text = getString(R.string.incident_tab_overview)
                }
            }
        ).attach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //endregion
}
