/*
 * Hosts the send screen's tab pager and creates one child fragment per tab listed in the view
 * model's state, reusing each across renders. Search text and the sort choice from the options
 * menu are stored in fields. refreshFilters pushes them to the selected tab's fragment, and it
 * also runs when the page changes. Loading is dispatched on resume only when a current user uuid
 * exists, and renderState then rebuilds the pager adapter and tab titles.
 */
package com.quabelor.xmobile.feature.send.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.quabelor.xmobile.R
import com.quabelor.xmobile.LOG_TAG
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.feature.send.view.adapter.TabLayoutAdapter
import com.quabelor.xmobile.feature.send.view.data.SendTab
import com.quabelor.xmobile.feature.send.view.intent.SendTabLayoutIntent
import com.quabelor.xmobile.feature.send.view.model.SendTabLayoutViewModel
import com.quabelor.xmobile.feature.send.view.state.SendTabLayoutPartialState
import com.quabelor.xmobile.feature.send.view.state.SendTabLayoutState
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.view.MviFragment
import io.reactivex.rxkotlin.plusAssign
import com.quabelor.xmobile.ui.getAttributeColor

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class SendTabLayoutFragment : MviFragment<SendTabLayoutIntent, SendTabLayoutState, SendTabLayoutPartialState>() {
    /**
     * Resolved lazily on first access through viewModelFactory and scoped to this fragment.
     */
    override val viewModel: SendTabLayoutViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(SendTabLayoutViewModel::class.java)
    }

    /**
     * Filled by renderState through computeIfAbsent, so a tab keeps the same fragment instance
     * across state renders. refreshFilters reads it to find where search and sort go.
     */
    private val fragmentsByTab = mutableMapOf<SendTab, Fragment>()
    /**
     * Latest debounced query text. An empty string means no filter and is passed on as null.
     */
    private var searchText: String = ""
    /**
     * Kept across page switches, so a newly selected tab receives the same order.
     */
    private var sortOrder: SortOptions = SortOptions.SortByUserDefined
    private var disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, the menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        R.layout.send_fragment_tab_layout,
        container,
        false
    )

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        inflater.inflate(R.menu.send_menu, menu)
        val searchItem = menu.findItem(R.id.search_bar)
        val searchView = searchItem.actionView as SearchView

        val searchEditText: EditText = searchView.findViewById(R.id.search_src_text)!!
        searchEditText.setTextColor(
            requireContext().theme.getAttributeColor(R.attr.colorOnPrimary)
        )
        searchEditText.hint = getString(R.string.search)
        searchEditText.setHintTextColor(requireContext().getColor(R.color.xLightGrey))
        // Each text change emits the new text and a submit emits nothing. Returning false leaves
        // the default handling to the SearchView.
        var searchViewObservable: Observable<String> =
            Observable.create { emitter ->
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextChange(newText: String): Boolean {
                        emitter.onNext(newText)
                        return false
                    }

                    override fun onQueryTextSubmit(query: String): Boolean {
                        return false
                    }
                })
            }

        // Typing "abc" quickly produces a single emission of "abc" 300 ms after the last key.
        // debounce emits on a background scheduler by default, so observeOn returns to the main
        // thread before the fields and child fragments are touched. Errors are only logged.
        disposables += searchViewObservable
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                searchText = it
                refreshFilters()
            }, {
                XLog.logErrorThrowable(LOG_TAG, "error during search query", it)
            })


        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each fragment only receives search and sort while it is selected, so selecting a page
        // reapplies them to the newly shown tab.
        view.findViewById<ViewPager>(R.id.view_pager)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {}

            override fun onPageSelected(position: Int) {
                refreshFilters()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    override fun onResume() {
        super.onResume()
        // Without a current user uuid no Load is dispatched and the tabs stay as last rendered.
        if (xSharedPreferencesManager.getCurrentUserUuid() != null) {
            viewModel.dispatch(SendTabLayoutIntent.Load)
        }
    }


    /**
     * Each sort item stores the order, applies it to the selected tab at once and consumes the
     * event. Any other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.ascending -> {
                sortOrder = SortOptions.SortByNameAscending
                refreshFilters()
                return true
            }
            R.id.descending -> {
                sortOrder = SortOptions.SortByNameDescending
                refreshFilters()
                return true
            }
            R.id.user_defined -> {
                sortOrder = SortOptions.SortByUserDefined
                refreshFilters()
                return true

            }
        }
        return super.onOptionsItemSelected(item)

    }

    /**
     * Called only through computeIfAbsent, so each tab's fragment is created at most once per
     * instance of this fragment.
     */
    private fun createTabFragment(tab: SendTab): Fragment =
        when (tab) {
            SendTab.Favorites -> StarredListFragment()
            SendTab.Workflows -> WorkflowsListFragment()
            SendTab.Forms -> FormsListFragment.newInstance(null, null, false)
            SendTab.Scenarios -> ScenariosListFragment.newInstance(null, false)
        }


    override fun renderState(viewState: SendTabLayoutState) {

        // Mapping in viewState.tabs order pairs adapter index i with fragments[i] and titles[i].
        // refreshFilters relies on this when it indexes tabs by the pager's current item.
        val fragments = viewState.tabs.map {
            fragmentsByTab.computeIfAbsent(it, this::createTabFragment)
        }
        val titles = viewState.tabs.map { getString(it.nameStringId) }

        // A new adapter is set on every render, and the TabLayout is then relinked to the pager so
        // its titles match.
        requireView().findViewById<ViewPager>(R.id.view_pager)!!
            .setAdapter(TabLayoutAdapter(childFragmentManager, fragments, titles))
        requireView().findViewById<TabLayout>(R.id.tabs)!!
            .setupWithViewPager(requireView().findViewById(R.id.view_pager))

    }

    // Passes the current search text and sort order to the fragment of the selected tab.
    private fun refreshFilters() {
        // Before the view exists or after it is destroyed this is null and nothing is applied.
        val position = view?.findViewById<ViewPager>(R.id.view_pager)?.currentItem
        if (position != null) {
            // With tabs [Favorites, Forms, Scenarios] and current item 2, the target is Scenarios.
            // If the state is not yet a SendTabLayoutState, tab is null and nothing is applied.
            val tab = (viewModel.state.value as? SendTabLayoutState)
                ?.tabs
                ?.get(position)
            val fragment = if (tab != null) fragmentsByTab[tab] else null


            ((fragment as? SendMenuActionsListener))?.applySearch(
                searchText.ifEmpty { null },
                sortOrder
            )
        }
    }
}
