package com.quabelor.xmobile.mvi.view

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.quabelor.xmobile.R
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviListState
import com.quabelor.xmobile.mvi.model.MviPartialState

/**
 * List fragment that also sets up the button with id floating_action_button, taking its listener
 * and text from fabClickListener and fabText.
 */
abstract class MviFabListFragment<M, in I : MviIntent, S : MviListState<M>, PS : MviPartialState<S>> :
    MviListFragment<M, I, S, PS>() {

    /** A cache for views looked up by id, is [HashMap] type. */
    private var viewCache: HashMap<Int, View?>? = null
    protected open val fabClickListener: View.OnClickListener? = null
    protected open val fabText: String? = null
    private val fabId = R.id.floating_action_button

    override fun showLoading() {
        (getCachedView(fabId) as ExtendedFloatingActionButton).hide()
        super.showLoading()
    }

    override fun showContent(state: S) {
        super.showContent(state)
        (getCachedView(fabId) as ExtendedFloatingActionButton).show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val listener = fabClickListener
        val s = fabText
        val button = requireView().findViewById<ExtendedFloatingActionButton>(fabId)
        button?.let {
            it.show()
            it.setOnClickListener(listener)
            it.text = s
        }

        // The branch depends only on whether the list can still scroll up, not on dy, so it
        // reflects position rather than scroll direction.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // true when the list is not scrolled to the top
                if (recyclerView.canScrollVertically(-1)){
                    button?.shrink()
                } else {
                    button?.extend()
                }
            }
        })
    }

    override fun onViewDestroyed() {
        // Emptying the cache means that once the view is recreated, lookups return views of the
        // new hierarchy, not the destroyed one.
        viewCache?.clear()
    }

    /**
     * Helper method to cache view findViewById queries, especially useful when field accessor
     * methods need to be called multiple times.
     *
     * @param viewId The view id to return. Note that View must be present in Fragment's view.
     * @return The view if found or null otherwise.
     */
    fun getCachedView(viewId: Int): View? {
        // The cache is created on first lookup and kept across view recreation; only
        // onViewDestroyed empties it.
        var views = this.viewCache
        if (views == null) {
            views = HashMap<Int, View?>()
            this.viewCache = views
        }

        var view = views[viewId] //if we have it in cache, we return from cache
        // With no fragment view, null is returned and nothing is cached. A null lookup result is
        // stored, but it is looked up again on the next call.
        if (view == null && this.view != null) {
            view = this.requireView().findViewById(viewId) //otherwise we cache it
            views[viewId] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
