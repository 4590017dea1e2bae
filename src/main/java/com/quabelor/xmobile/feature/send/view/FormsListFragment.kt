/*
 * Shows a workflow's forms as a list and routes a tap on a form to the next screen. Workflow id,
 * name and drill-down flag come in through the arguments Bundle built by newInstance and are read
 * into fields in onViewCreated. onStart then asks the view model to load forms for that id, and
 * applySearch reloads with a query and sort. The view model answers through renderState, which
 * hides the spinner and swaps the adapter's items, or through showError, which turns the failure
 * into a toast. The drill-down flag decides whether the header is shown and the options menu
 * hidden.
 */
package com.quabelor.xmobile.feature.send.view

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XActivity
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.feature.send.view.adapter.SendListAdapter
import com.quabelor.xmobile.feature.send.view.intent.SendListIntent
import com.quabelor.xmobile.feature.send.view.model.FormsListViewModel
import com.quabelor.xmobile.model.form.Form
import com.quabelor.xmobile.mvi.model.MviListIntent
import com.quabelor.xmobile.mvi.model.MviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback
import com.quabelor.xmobile.utils.SpinnerUtil
import retrofit2.HttpException

class FormsListFragment : MviListFragment<Form, MviListIntent, SimpleMviListState<Form>, MviListPartialState<SimpleMviListState<Form>>>(), SendMenuActionsListener {

    /**
     * The view model is built on first access and copies drillDown only at that moment, so it gets
     * whatever value the field holds then; later changes to the field do not reach it.
     */
    private val viewModelDelegate = lazy { ViewModelProvider(this, viewModelFactory).get(FormsListViewModel::class.java).apply { drillDown = this@FormsListFragment.drillDown } }
    /**
     * Created on first access with requireContext, so the adapter can only be touched while the
     * fragment is attached.
     */
    private val adapterDelegate = lazy { SendListAdapter<Form>(requireContext(), actionCallback) }

    private val actionCallback: RecyclerViewItemActionCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, index: Int) {
            // The index points into the items last set by renderState; taps on header rows do
            // nothing.
            val current = adapter.items[index]
            if (!current.isHeader) {
                // When the source is ready, the form's permissions and scenarios decide the target
                // screen; otherwise the form itself opens in the details screen.
                if (viewModel.isSourceReady) {
                    requireActivity().let { ctx ->
                        val transaction = ctx.supportFragmentManager.beginTransaction()
                        val permActions = current.permittedActions
                        // Jumps straight to the only scenario when sending is explicitly not
                        // permitted and there is exactly one scenario. For example, send=false
                        // with count=1 opens details, while null permittedActions, send=true or
                        // two scenarios all go to the scenarios list. Each branch replaces the
                        // main content frame and adds to the back stack, so Back returns to this
                        // list.
                        if (permActions?.send == false && current.scenarios?.count == 1) {
                            transaction.replace(R.id.main_content_frame, FormDetailsFragment.newScenarioInstance(current.scenarios.scenario.first()), FormDetailsFragment::class.java.simpleName)
                            transaction.addToBackStack(FormDetailsFragment::class.java.simpleName)
                        } else {
                            transaction.replace(R.id.main_content_frame, ScenariosListFragment.newInstance(current, true), ScenariosListFragment::class.java.simpleName)
                            transaction.addToBackStack(ScenariosListFragment::class.java.simpleName)
                        }
                        transaction.commit()
                    }
                } else {
                    requireActivity().let { ctx ->
                        val transaction = ctx.supportFragmentManager.beginTransaction()
                        transaction.replace(R.id.main_content_frame, FormDetailsFragment.newFormInstance(current), FormDetailsFragment::class.java.simpleName)
                        transaction.addToBackStack(FormDetailsFragment::class.java.simpleName)
                        transaction.commit()
                    }
                }
                (requireActivity() as XActivity<*, *>).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    private var workflowId: String? = null
    private var workflowName: String? = null
    private var drillDown: Boolean = false;
    private var hasSearchQuery: Boolean = false

    companion object {
        private val TAG = FormsListFragment::class.java.name

        /**
         * These Bundle keys must match the keys read in onViewCreated, onCreateView and
         * applySearch.
         */
        fun newInstance(workflowId: String?, workflowName: String?, drillDown: Boolean) = FormsListFragment().apply {
            arguments = Bundle().apply {
                putString("workflow", workflowId)
                putString("workflowName", workflowName)
                putBoolean("isDrillDown", drillDown)
            }
        }
    }

    override fun applySearch(query: String?, sort: SortOptions) {
        // A null or empty query counts as no search, which makes emptyViewText fall back to the
        // no-forms message.
        hasSearchQuery = !query.isNullOrEmpty()

        // Reads the workflow id straight from the arguments rather than from workflowId.
        viewModel.dispatch(SendListIntent.LoadForm(arguments?.getString("workflow"), query, sort))
    }

    override fun showError(error: Throwable) {
        SpinnerUtil.hideSpinner(requireActivity())
        XLog.logDebugThrowable(TAG, "GET forms list failed", error)
        // HTTP failures map to fixed messages: 408 to the timeout text, 403 to the forms-access
        // text, and every other code to the connection error. Other errors show their own message,
        // or no toast at all when the message is null.
        if (error is HttpException) {
            when (error.code()) {
                408 -> {
                    val msg = getString(R.string.timeout_error)
                    showToast(msg)
                }
                403 -> {
                    val msg = getString(R.string.unauthorized_access_forms)
                    showToast(msg)
                }
                404, 500 -> {
                    val msg = getString(R.string.connection_error)
                    showToast(msg)
                }
                else -> showToast(getString(R.string.connection_error))
            }
        } else {
            SpinnerUtil.hideSpinner(requireActivity())
            error.message?.let { showToast(it) }
        }
    }

    override fun renderState(st: SimpleMviListState<Form>) {
        SpinnerUtil.hideSpinner(requireActivity())
        adapter.items = st.data
    }

    override fun updateEmptyView(st: SimpleMviListState<Form>) {
        super.updateEmptyView(st)
        // emptyViewText is read at render time so it reflects whether the last search had a query.
        emptyView.text = emptyViewText
    }

    override val emptyViewText: String
        get() = if (hasSearchQuery) getString(R.string.no_results) else getString(R.string.no_forms)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity() as XNavDrawerActivity<*, *>).let {
            it.supportActionBar?.setDisplayOptions(10)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setTitle(R.string.nav_menu_item_send_message)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Any values restored here are overwritten from the arguments in onViewCreated, which runs
        // after this method.
        if (savedInstanceState != null) {
            with(savedInstanceState) {
                workflowId = getString("workflow")
                workflowName = getString("workflowName")
                drillDown = getBoolean("isDrillDown")
            }
        }

        return inflater.inflate(R.layout.send_padded_list, container, false)
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as XNavDrawerActivity<*, *>?)?.setTitle(workflowName)
    }

    override fun onStart() {
        super.onStart()
        // Relies on onViewCreated having filled workflowId earlier in the lifecycle. This reload
        // runs each time the fragment starts, and it carries no query.
        viewModel.dispatch(SendListIntent.LoadForm(workflowId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        workflowId = arguments?.getString("workflow")
        workflowName = arguments?.getString("workflowName")
        drillDown = arguments?.getBoolean("isDrillDown") ?: false

        // The header ids must exist in send_padded_list; the !! turns a missing view into a crash
        // here.
        val headerLayout = view.findViewById<View>(R.id.form_header_fields)!!

        val heading1 = headerLayout.findViewById<TextView>(R.id.form_heading)!!
        heading1.text = workflowName
        val heading2 = headerLayout.findViewById<TextView>(R.id.form_heading_small_2)!!
        heading2.visibility = View.GONE
        val heading3 = headerLayout.findViewById<TextView>(R.id.form_heading_small)!!
        heading3.visibility = View.GONE

        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F)
        emptyView.setTextColor(ContextCompat.getColor(requireContext(), R.color.xColorA0A0A0))

        recyclerView.tag = "forms_list"
        emptyView.tag = "empty_form"

        // In drill-down the header with the workflow name is shown and the activity's options menu
        // is hidden; otherwise it is the reverse.
        headerLayout.visibility = if (drillDown) View.VISIBLE else View.GONE

        (requireActivity() as XNavDrawerActivity<*, *>).setOptionsMenuVisible(!drillDown)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override val adapter: BaseRecyclerViewAdapter<Form> by adapterDelegate
    override val viewModel get() = viewModelDelegate.value
}
