/*
 * A screen for one member's affected groups: it shows a checkable list with a select-all checkbox
 * and hands the chosen groups back to `selectionListener` when the user presses back. `onCreate`
 * reads the member id, any preselected ids and the all-groups flag. `onStart` dispatches a load,
 * and `renderState` merges the loaded items with that earlier selection. Item clicks and the
 * select-all toggle change each item's `selected` flag and the shared selection fields. When every
 * group is chosen, the id and name lists are emptied and only `allSelected` carries the choice.
 */
package com.quabelor.xmobile.contacts.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.XNavDrawerActivity
import com.quabelor.xmobile.contacts.view.adapter.AffectedGroupListAdapter
import com.quabelor.xmobile.contacts.view.model.AffectedGroupListViewModel
import com.quabelor.xmobile.login.LoggedOutDialog
import com.quabelor.xmobile.model.contact.AffectedGroup
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListIntent
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListState
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter
import com.quabelor.xmobile.ui.recyclerview.RecyclerViewItemActionCallback
import retrofit2.HttpException

class AffectedGroupListFragment : MviListFragment<AffectedGroup, SimpleMviListIntent, SimpleMviListState<AffectedGroup>, SimpleMviListPartialState<AffectedGroup>>() {
    var selectionListener: ((
        selectedGroupIds: List<String>,
        allSelected: Boolean,
        selectedGroupNames: List<String>,
    ) -> Unit)? = null
    /**
     * When true, this means every group is selected. It stands in for the explicit id and name
     * lists, which are emptied in that case.
     */
    private var allSelected: Boolean = false
    private lateinit var allGroupView: CheckBox
    private lateinit var contactId: String
    private var selectedGroupIds: MutableList<String> = mutableListOf()
    private var selectedGroupNames: List<String> = listOf()

    override val emptyViewText: String by lazy {
        String()
    }

    /**
     * This lazy block reads `contactId`, a `lateinit` set in `onCreate`. The first access to
     * `viewModel` must therefore come after the arguments have been read, or it throws.
     */
    override val viewModel: AffectedGroupListViewModel by lazy {
        ViewModelProviders
            .of(this, viewModelFactory)
            .get(AffectedGroupListViewModel::class.java)
            .also {
                it.memberId = contactId
            }
    }

    override val adapter: BaseRecyclerViewAdapter<AffectedGroup> by lazy {
        AffectedGroupListAdapter(requireContext(), actionCallback)
    }

    private val actionCallback = object : RecyclerViewItemActionCallback {
        override fun onItemClick(view: View, position: Int) {
            val group = adapter.items[position]
            adapter.items[position].selected = !group.selected

            // The id and name lists are rebuilt from the whole adapter list rather than changed
            // one item at a time. For example, with three items and two already selected, clicking
            // the third gives three ids, which equals the item count. `allSelected` becomes true
            // and both lists are then cleared.
            selectedGroupIds = adapter.items.filter { it.selected }.map { it.id }.toMutableList()
            selectedGroupNames = adapter.items.filter { it.selected }.map { it.targetName }
            allSelected = selectedGroupIds.size == adapter.items.size
            allGroupView.isChecked = allSelected
            // With every group selected, the "all groups" flag replaces the explicit selection
            if (allSelected) {
                selectedGroupIds.clear()
                selectedGroupNames = listOf()
            }

            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Nothing happens when the list is empty. Otherwise the flag is flipped and applied to every
     * item. The ids are cleared because all items are then either covered by the flag or
     * unselected.
     */
    private fun toggleAllSelection() {
        if (adapter.items.size > 0) {
            allSelected = !allSelected
            allGroupView.isChecked = allSelected
            selectedGroupIds.clear()
            adapter.items.forEach { it.selected = allSelected }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A 401 shows the logged-out dialog, but only when a current account exists. A 403 logs the
     * message and shows a toast. Other HTTP codes are only logged, and only when the response
     * message is not blank. Non-HTTP errors go to the base class.
     */
    override fun showError(error: Throwable) {
        if (error is HttpException) {
            when (error.code()) {
                401 -> {
                    xSharedPreferencesManager.currentAccount?.let { currentAccount ->
                        LoggedOutDialog().show(currentAccount, requireActivity())
                    }
                }

                403 -> {
                    val message = getString(R.string.unauthorized_access_temporary_absences)
                    XLog.logError("ContactTemporaryAbsencesFragment", message)
                    showToast(message)
                }

                else -> {
                    error.response()?.message()?.let { message ->
                        if (message.isNotBlank()) {
                            XLog.logError("ContactTemporaryAbsencesFragment", message)
                        }
                    }
                }
            }
        } else {
            super.showError(error)
        }
    }

    /**
     * With empty data the selection fields stay as they are; only the checkbox and adapter are
     * refreshed. Otherwise preselected ids mark their items, and the lists are recomputed from the
     * marked items. For example, preselected ids a and b with loaded items a, b and c give ids a
     * and b, and `allSelected` stays false.
     */
    override fun renderState(state: SimpleMviListState<AffectedGroup>) {
        super.renderState(state)
        if (state.data.isNotEmpty()) {
            if (allSelected) {
                state.data.forEach { it.selected = true }
                selectedGroupIds.clear()
                selectedGroupNames = listOf()
            } else {
                state.data.filter {
                    selectedGroupIds.contains(it.id)
                }.forEach { it.selected = true }
                selectedGroupIds = state.data.filter { it.selected }.map { it.id }.toMutableList()
                selectedGroupNames = state.data.filter { it.selected }.map { it.targetName }

                allSelected = selectedGroupIds.size == state.data.size
                // If the preselected ids turn out to cover every loaded item, the selection
                // switches to the all-groups flag.
                if (allSelected) {
                    state.data.forEach { it.selected = true }
                }
            }
        }
        allGroupView.isChecked = allSelected
        adapter.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        // The back callback is tied to this fragment's lifecycle, so it is removed when the
        // fragment is destroyed.
        super.onAttach(context)
        // Reports the selection to the listener before leaving the screen
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    selectedGroupNames = if (allSelected) {
                        selectedGroupIds.clear()
                        listOf()
                    } else {
                        adapter.items.filter { it.selected }.map { it.targetName }
                    }
                    selectionListener?.invoke(selectedGroupIds, allSelected, selectedGroupNames)
                    // The callback disables itself before calling `onBackPressed`. Otherwise the
                    // dispatcher would send the back press to this same callback again, and it
                    // would never leave.
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The arguments are read before `super.onCreate`. A missing member id becomes an empty
        // string, and a missing `isAllGroups` defaults to false.
        arguments?.let {
            contactId = it.getString("memberId") ?: ""
            it.getStringArrayList("selectedGroups")?.let { groups ->
                selectedGroupIds = groups
            }
            allSelected = it.getBoolean("isAllGroups")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_affected_group_list, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The load is dispatched on every start. Each new result passes through `renderState`,
        // which reapplies the selection kept in the fields.
        viewModel.dispatch(SimpleMviListIntent.Load)
        (requireActivity() as? XNavDrawerActivity<*, *>)?.setToolbarTitle(
            getString(R.string.affected_groups),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The select-all checkbox and `allGroupView` are the same view. It is looked up twice:
        // once for the click listener and once to keep it checked in step with `allSelected`.
        val groupSelectAll: CheckBox = view.findViewById(R.id.checked_text_item)
        groupSelectAll.setOnClickListener {
            toggleAllSelection()
        }
        allGroupView = view.findViewById(R.id.checked_text_item)
    }

    companion object
}
