/*
 * Shows the workflow list and opens the forms of a tapped workflow. onStart sends an unfiltered
 * Load intent to the view model, and applySearch sends one with the query and sort type. Results
 * come back through showContent, which hands the rows to the adapter, or through showError, which
 * turns failures into toasts. searchActive is the only state kept here: applySearch and onStart
 * write it, and emptyViewText reads it. Tapping a non-header row puts a FormsListFragment in the
 * main content frame and pushes it on the back stack.
 */
package com.quabelor.xmobile.feature.send.view

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.feature.send.view.adapter.SendListAdapter
import com.quabelor.xmobile.feature.send.view.intent.SendListIntent
import com.quabelor.xmobile.feature.send.view.model.WorkflowsListViewModel
import com.quabelor.xmobile.model.workflow.Workflow
import com.quabelor.xmobile.mvi.model.MviListState
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback
import com.quabelor.xmobile.utils.SpinnerUtil
import retrofit2.HttpException

class WorkflowsListFragment : MviListFragment<Workflow, SendListIntent, MviListState<Workflow>, MviPartialState<MviListState<Workflow>>>(), SendMenuActionsListener {
    companion object {
        private val TAG = WorkflowsListFragment::class.java.name
    }

    /**
     * Picks the empty-state text. applySearch sets it from the query; the unfiltered reload in
     * onStart clears it.
     */
    private var searchActive = false

    /**
     * A null or empty query counts as no search, so an empty result then shows the no-workflows
     * text instead of no-results.
     */
    override fun applySearch(query: String?, type: SortOptions) {
        searchActive = !query.isNullOrEmpty()
        viewModel.dispatch(SendListIntent.Load(query, type))
    }

    override fun showError(error: Throwable) {
        XLog.logDebugThrowable(TAG, "GET workflow list failed", error)
        // The spinner stops before any branching, so it ends on every failure.
        SpinnerUtil.stopSpinner(requireActivity())
        // For example, an HttpException with code 408 shows the timeout text, code 401 goes to the
        // base handler, and a non-HTTP error with a null message shows nothing.
        when (error) {
            is HttpException -> when (error.code()) {
                403 -> showToast(getString(R.string.connection_error))
                404, 500 -> showToast(getString(R.string.connection_error))
                408 -> showToast(getString(R.string.timeout_error))
                else -> super.showError(error)
            }
            else -> error.message?.let { showToast(it) }
        }
    }

    override fun showContent(state: MviListState<Workflow>) {
        // The cast throws ClassCastException for any MviListState that is not a
        // SimpleMviListState.
        val data = (state as SimpleMviListState<Workflow>)
        SpinnerUtil.stopSpinner(requireActivity())
        adapter.items = data.data
    }

    override fun updateEmptyView(state: MviListState<Workflow>) {
        super.updateEmptyView(state as SimpleMviListState<Workflow>)
        // This runs after the base update, so the text set here is the last one written.
        emptyView.text = emptyViewText
    }

    override val emptyViewText: String get() = if (searchActive) {
        getString(R.string.no_results)
    } else {
        getString(R.string.no_workflows)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.send_padded_list, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The flag is cleared before the unfiltered reload so that an empty list shows the
        // no-workflows text.
        searchActive = false
        viewModel.dispatch(SendListIntent.Load())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f)
        emptyView.setTextColor(ContextCompat.getColor(requireContext(), R.color.xColorA0A0A0))
        recyclerView.tag = "workflows_list"
        emptyView.tag = "empty_workflow"

        // The !! throws if the inflated layout has no form_header_fields view.
        view.findViewById<View>(R.id.form_header_fields)!!.visibility = View.GONE
    }

    override fun onViewDestroyed() = Unit

    private val actionCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, position: Int) {
            // position indexes the adapter's current items, and taps on header rows do nothing.
            val workflow = adapter.items[position]
            if (!workflow.isHeader) {
                val remoteFormsListFragment = FormsListFragment.newInstance(workflow.id, workflow.name, true)

                // The replace goes through the activity's fragment manager, so the forms list
                // takes over the main content frame and Back returns here. The up-arrow step that
                // follows needs the host activity to be an XNavDrawerActivity.
                val fm = requireActivity().supportFragmentManager
                val transaction = fm.beginTransaction()
                transaction.replace(R.id.main_content_frame, remoteFormsListFragment, FormsListFragment::class.java.simpleName)
                transaction.addToBackStack(FormsListFragment::class.java.simpleName)
                transaction.commit()

                (requireActivity() as XNavDrawerActivity<*, *>).supportActionBar?.also { actionBar -> actionBar.setDisplayHomeAsUpEnabled(true) }
            }
        }
    }

    /**
     * Built lazily on first use, which requires the fragment to be attached to a context.
     */
    override val adapter: BaseRecyclerViewAdapter<Workflow> by lazy { SendListAdapter<Workflow>(requireContext(), actionCallback) }

    override val viewModel: WorkflowsListViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(WorkflowsListViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
