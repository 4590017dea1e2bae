/*
 * Lists starred forms and starred scenarios that come from an MVI view model, and opens a
 * follow-up screen when a row is tapped. onStart dispatches a plain Load intent, applySearch
 * dispatches Load with a filter and sort option, and renderState copies each new state's data into
 * the adapter before the base class renders it. A tapped row is rebuilt as a Form or Scenario, and
 * the main content frame is replaced in a back-stack transaction that also turns on the action
 * bar's up arrow.
 */
package com.quabelor.xmobile.feature.send.view

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XActivity
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.feature.send.view.adapter.SendListAdapter
import com.quabelor.xmobile.feature.send.view.intent.SendListIntent
import com.quabelor.xmobile.feature.send.view.model.StarredListViewModel
import com.quabelor.xmobile.model.StarrableItem
import com.quabelor.xmobile.model.StarredForm
import com.quabelor.xmobile.model.form.Form
import com.quabelor.xmobile.model.scenario.Scenario
import com.quabelor.xmobile.model.scenario.StarredScenario
import com.quabelor.xmobile.model.workflow.Instance
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback

class StarredListFragment : MviListFragment<StarrableItem, SendListIntent, SimpleMviListState<StarrableItem>, SimpleMviListPartialState<StarrableItem>>(), SendMenuActionsListener {

    private val noStarredText: String by lazy {
        getString(R.string.no_starred)
    }

    override val viewModel: StarredListViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(StarredListViewModel::class.java)
    }

    /**
     * Because this is lazy, requireContext runs on first access only, so the fragment must be
     * attached by then; it also lets actionCallback, declared below, be initialized before the
     * adapter reads it.
     */
    override val adapter: BaseRecyclerViewAdapter<StarrableItem> by lazy {
        SendListAdapter<StarrableItem>(this.requireContext(), actionCallback)
    }

    companion object {
        /**
         * Exactly one of form or scenario must be non-null; both or neither throws
         * IllegalStateException before any transaction starts. The host activity must be an
         * XActivity, or the cast below throws ClassCastException.
         */
        fun showDetails(fragment: StarredListFragment, form: Form?, scenario: Scenario?) {
            val formDetailsFragment = if (form != null && scenario == null) {
                FormDetailsFragment.newFormInstance(form)
            } else if (scenario != null && form == null) {
                FormDetailsFragment.newScenarioInstance(scenario)
            } else throw IllegalStateException("Specify either a form, or scenario, but not both.")

            fragment.requireActivity().supportFragmentManager
                .beginTransaction()
                .replace(R.id.main_content_frame, formDetailsFragment, FormDetailsFragment::class.java.simpleName)
                .addToBackStack(FormDetailsFragment::class.java.simpleName)
                .commit()
            val drawerActivity: XActivity<*, *> = fragment.requireActivity() as XActivity<*, *>
            drawerActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    private val actionCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, position: Int) {
            // Rows that are neither StarredForm nor StarredScenario are ignored.
            if (adapter.items[position] is StarredForm) {
                val item = adapter.items[position] as StarredForm
                // planId and communicationPlanName must be non-null, or the !! operators throw
                // NullPointerException. The remaining Form fields are left null.
                var form = Form(
                    item.id,
                    item.name,
                    item.description,
                    null,
                    null,
                    null,
                    null,
                    null,
                    Instance(item.planId!!, item.communicationPlanName!!))
                form.isStarred = true
                // When the feature is off, the form opens in ScenariosListFragment. That path
                // casts to XNavDrawerActivity, while showDetails needs only an XActivity.
                if (!viewModel.isFeatureEnabled()) {
                    val formsFragment = ScenariosListFragment.newInstance(form,true)
                    requireActivity().supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.main_content_frame, formsFragment, ScenariosListFragment::class.java.simpleName)
                        .addToBackStack(ScenariosListFragment::class.java.simpleName)
                        .commit()
                    val drawerActivity: XNavDrawerActivity<*, *> = activity as XNavDrawerActivity<*, *>
                    drawerActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                } else {
                    showDetails(this@StarredListFragment, form, null)
                }
            } else if (adapter.items[position] is StarredScenario) {
                val item = adapter.items[position] as StarredScenario
                // formId, formName, planId and communicationPlanName must all be non-null here.
                var scenario = Scenario(
                    item.id,
                    item.name,
                    item.description,
                    null,
                    Instance(item.formId!!, item.formName!!),
                    Instance(item.planId!!, item.communicationPlanName!!))

                showDetails(this@StarredListFragment, null, scenario)
            }
        }
    }


    /**
     * Sends the current query and sort choice to the view model as a Load intent. The results come
     * back through renderState.
     */
    override fun applySearch(queryFilter: String?, sortOption: SortOptions) {
        viewModel.dispatch(SendListIntent.Load(queryFilter, sortOption))
    }

    override val emptyViewText: CharSequence
        get() = noStarredText

    /**
     * Replaces the whole item list and redraws every row, so no per-item diffing is done. The
     * adapter is filled before the base class's rendering runs.
     */
    override fun renderState(state: SimpleMviListState<StarrableItem>) {
        adapter.items = state.data
        adapter.notifyDataSetChanged()
        super.renderState(state)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.send_padded_list, container, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()

    }
    override fun onStart() {
        super.onStart()
        // Runs on every start, so the list reloads when the user returns from a detail screen on
        // the back stack. Any search filter is not carried into this reload.
        viewModel.dispatch(SendListIntent.Load())
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Puts the no_starred drawable above the empty-state text.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this.requireContext(), R.drawable.no_starred),
            null, null)
        // setPadding takes raw pixels, so these 85s do not scale with screen density, unlike the
        // text size on the next line, which is given in dip.
        emptyView.setPadding(85, 0, 85, 0)
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        emptyView.setTextColor(requireContext().getColor(R.color.xColorA0A0A0))
        recyclerView.tag = "starred_list"
        emptyView.tag = "empty_starred"
        // The send_padded_list layout must contain form_header_fields, or the !! throws
        // NullPointerException. Here it is hidden.
        val formHeaderFields = view.findViewById<View>(R.id.form_header_fields)!!
        formHeaderFields.visibility = View.GONE
    }

    override fun onViewDestroyed() {}
}
