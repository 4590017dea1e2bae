/*
 * Turns list states into a RecyclerView screen: renderState picks loading, error or content for
 * each state, then refreshes the empty-text view. onViewCreated must run before any state arrives,
 * because it sets the lateinit recyclerView and emptyView that the show and update methods touch.
 * Subclasses supply the adapter, the empty text and, optionally, a divider.
 */
package com.quabelor.xmobile.mvi.view

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabelor.xmobile.R
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviListState
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.ui.recyclerview.BaseRecyclerViewAdapter
import com.quabelor.xmobile.utils.SpinnerUtil

abstract class MviListFragment<M, in I : MviIntent, S : MviListState<M>, PS : MviPartialState<S>> :
    MviFragment<I, S, PS>() {

    protected lateinit var emptyView: TextView
    protected lateinit var recyclerView: RecyclerView
    protected abstract val adapter: BaseRecyclerViewAdapter<M>
    protected abstract val emptyViewText: CharSequence
    /**
     * Created on first use as a vertical divider; a subclass may override it with null to add no
     * divider.
     */
    protected open val itemDivider : RecyclerView.ItemDecoration?
            by lazy { DividerItemDecoration(context, DividerItemDecoration.VERTICAL) }

    /**
     * The checks run in order, so a state that is loading and also carries an error shows only the
     * spinner; the empty view is updated after every branch.
     */
    override fun renderState(viewState: S) {
        when {
            viewState.isLoading() -> showLoading()
            viewState.error != null -> showError(viewState.error as Throwable)
            else -> showContent(viewState)
        }
        updateEmptyView(viewState)
    }

    /**
     * Hides the spinner that showLoading put up, then shows a fixed connection-error toast.
     */
    protected open fun showError(error: Throwable) {
        SpinnerUtil.hideSpinner(requireActivity())
        val message = getString(R.string.connection_error)
        showToast(message)
    }

    protected open fun showLoading() {
        SpinnerUtil.showSpinner(requireActivity())
        emptyView.visibility = View.INVISIBLE
    }

    protected open fun showContent(state: S) {
        SpinnerUtil.hideSpinner(requireActivity())
        adapter.items = state.data
    }

    protected open fun updateEmptyView(state: S) {
        // For example, an empty adapter with isLoading false shows emptyViewText. Any items, or a load
        // in progress, hide it.
        emptyView.visibility = if (adapter.isEmpty2() && !state.isLoading()) View.VISIBLE else View.INVISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both views must exist in the layout under these platform ids, or the non-null assertions
        // throw.
        recyclerView = view.findViewById<RecyclerView>(android.R.id.list)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        itemDivider?.apply { recyclerView.addItemDecoration(this) }
        recyclerView.adapter = adapter

        emptyView = view.findViewById<TextView>(android.R.id.empty)!!
        emptyView.text = emptyViewText
        // Lets links inside emptyViewText be clicked.
        emptyView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
