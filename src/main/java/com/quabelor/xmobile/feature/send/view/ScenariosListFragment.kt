/*
 * Shows the scenarios of one form as a list through the MVI base fragment, and opens form or
 * scenario details in place of the list. The form and drill-down flag arrive as arguments and are
 * read in onViewCreated. onStart then either loads scenarios through the view model or jumps
 * straight to form details. Loaded states reach showContent, which fills the adapter, and failures
 * reach showError, which turns them into toasts. The showFormDetails flag, shared by showDetails,
 * showContent and onStart, keeps the fragment from reopening form details on its way back.
 */
package com.quabelor.xmobile.feature.send.view

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.quabelor.xmobile.R
import com.quabelor.xmobile.XActivity
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.feature.send.view.adapter.SendListAdapter
import com.quabelor.xmobile.feature.send.view.intent.SendListIntent
import com.quabelor.xmobile.feature.send.view.model.ScenariosListViewModel
import com.quabelor.xmobile.model.form.Form
import com.quabelor.xmobile.model.scenario.Scenario
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback
import com.quabelor.xmobile.utils.SpinnerUtil

import java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT
import java.net.HttpURLConnection.HTTP_FORBIDDEN
import java.net.HttpURLConnection.HTTP_INTERNAL_ERROR
import java.net.HttpURLConnection.HTTP_NOT_FOUND

import retrofit2.HttpException

internal class ScenariosListFragment :
    MviListFragment<Scenario, SendListIntent, SimpleMviListState<Scenario>, SimpleMviListPartialState<Scenario>>(), SendMenuActionsListener {
    /**
     * Read from the saved state in onCreateView and then overwritten from the arguments in
     * onViewCreated; it must be non-null whenever showDetails(null) runs, because of the !! there.
     */
    private var form: Form? = null
    /**
     * Decides whether the form header is visible, whether the drawer indicator shows, and whether
     * an empty result leaves this screen.
     */
    private var drillDown: Boolean = false
    /**
     * Becomes true once form details have opened and is never reset here, so a later empty
     * drill-down result goes back instead of reopening details, and onStart skips its
     * permitted-actions check.
     */
    private var showFormDetails: Boolean = false
    /**
     * Only chooses which empty-view text appears.
     */
    private var searching: Boolean = false

    override val adapter: BaseRecyclerViewAdapter<Scenario> by lazy {
        SendListAdapter<Scenario>(requireContext(), actionCallback)
    }

    /**
     * Created lazily, so drillDown is copied into the view model once, on first access; later
     * changes to the field do not reach it.
     */
    override val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[ScenariosListViewModel::class.java].apply {
            drillDown = this@ScenariosListFragment.drillDown
        }
    }

    private val actionCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, position: Int) {
            val scenario = adapter.items[position]
            // Header rows are not clickable.
            if (!scenario.isHeader) {
                showDetails(scenario)
            }
        }
    }

    override fun showContent(state: SimpleMviListState<Scenario>) {
        SpinnerUtil.dismissSpinner(requireActivity())
        // An empty drill-down list has nothing to pick. If details were already shown, the
        // fragment goes back; otherwise the form details open in place of the list.
        if (drillDown && state.data.isEmpty()) {
            if (showFormDetails) {
                requireActivity().onBackPressed()
            } else {
                showDetails(null)
            }
        }

        adapter.items = state.data
    }

    override fun updateEmptyView(state: SimpleMviListState<Scenario>) {
        super.updateEmptyView(state)
        emptyView.text = emptyViewText
    }

    override fun applySearch(search: String?, type: SortOptions) {
        // Both a null query and "" count as not searching, so the "no scenarios" text shows rather
        // than "no results".
        searching = !search.isNullOrEmpty()
        viewModel.dispatch(SendListIntent.LoadScenario(form, search, type))
    }

    override fun showError(e: Throwable) {
        SpinnerUtil.dismissSpinner(requireActivity())
        XLog.logDebugThrowable(TAG, "GET forms list failed", e)
        if (e is HttpException) {
            // Only 403 and 408 get their own messages; 404, 500 and every other code share the
            // connection-error toast.
            when (e.code()) {
                HTTP_FORBIDDEN -> showToast(getString(R.string.unauthorized_access_forms))
                HTTP_CLIENT_TIMEOUT -> showToast(getString(R.string.timeout_error))
                HTTP_INTERNAL_ERROR,
                HTTP_NOT_FOUND -> showToast(getString(R.string.connection_error))
                else -> showToast(getString(R.string.connection_error))
            }
        } else {
            SpinnerUtil.dismissSpinner(requireActivity())
            // A non-HTTP error with a null message shows no toast.
            e.message?.let { showToast(it) }
        }
    }

    private fun showDetails(scenario: Scenario?) {
        // A scenario with a non-empty id opens scenario details. A null scenario, or one with a
        // null or empty id, opens the form's details and sets showFormDetails.
        val fragment = if (scenario != null && !scenario.id.isNullOrEmpty()) {
            FormDetailsFragment.newScenarioInstance(scenario)
        } else {
            showFormDetails = true
            FormDetailsFragment.newFormInstance(form!!)
        }
        val manager = requireActivity().supportFragmentManager
        val transaction = manager.beginTransaction()
        // The list is replaced and the transaction is put on the back stack, so back returns here
        // and onStart runs again; showFormDetails then keeps the redirect from firing a second
        // time.
        transaction.replace(R.id.main_content_frame, fragment, FormDetailsFragment::class.java.simpleName)
        transaction.addToBackStack(FormDetailsFragment::class.java.simpleName)
        transaction.commit()
        (requireActivity() as XActivity<*, *>).supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override val emptyViewText: String
        get() = if (searching) {
            getString(R.string.no_results)
        } else {
            getString(R.string.no_scenarios)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity() as XNavDrawerActivity<*, *>).supportActionBar?.run {
            // Replaces all display options with home plus title before the up arrow is enabled.
            displayOptions = ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_SHOW_TITLE
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.nav_menu_item_send_message)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (savedInstanceState != null) {
            // This restored value lasts only until onViewCreated reads the arguments again.
            form = savedInstanceState.getParcelable(FORM_ARG)
        }
        return inflater.inflate(R.layout.send_padded_list, container, false)
    }

    override fun onStart() {
        super.onStart()
        val scenarios = form?.scenarios?.scenario
        // If the first scenario's permitted actions forbid use and the form details were not yet
        // shown, they open directly and no scenarios are loaded.
        if (form != null && scenarios != null && scenarios.isNotEmpty() && !showFormDetails) {
            // Only the first scenario's permitted actions are checked. When they exist and deny
            // use, the scenario list is never requested.
            val actions = scenarios.first().permittedActions
            if (actions != null && !actions.use) {
                showDetails(null)
                return
            }
        }
        // The initial load has no search text and uses the view model's default sort.
        viewModel.dispatch(SendListIntent.LoadScenario(form))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments win over any saved-state form, and drillDown defaults to false when no
        // arguments are set.
        form = arguments?.getParcelable(FORM_ARG)
        drillDown = arguments?.getBoolean(DRILL_DOWN_ARG) ?: false
        requireView().findViewById<View>(R.id.form_header_fields)!!.apply {
            findViewById<TextView>(R.id.form_heading)!!.text = form?.name
            findViewById<TextView>(R.id.form_heading_small_2)!!.text =
                "Workflow: ${form?.plan?.name}"
            findViewById<TextView>(R.id.form_heading_small)!!.visibility = View.GONE
        }

        view.findViewById<View>(R.id.form_header_fields)!!.visibility = if (drillDown) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The size is in dp and ignores the user's font scaling.
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f)
        emptyView.setTextColor(ContextCompat.getColor(requireContext(), R.color.xColorA0A0A0))
        recyclerView.tag = "scenarios_list"
        emptyView.tag = "empty_scenario"

        (requireActivity() as XNavDrawerActivity<*, *>).setDrawerIndicatorEnabled(!drillDown)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "ScenarioListFragment"
        private const val FORM_ARG = "form"
        private const val DRILL_DOWN_ARG = "isDrillDown"
        /**
         * Both values travel in the arguments bundle, so they are still there when the fragment is
         * recreated.
         */
        fun newInstance(form: Form?, drillDown: Boolean): ScenariosListFragment {
            val instance = ScenariosListFragment()
            val args = Bundle()
            args.putParcelable(FORM_ARG, form)
            args.putBoolean(DRILL_DOWN_ARG, drillDown)
            instance.arguments = args
            return instance
        }
    }
}
