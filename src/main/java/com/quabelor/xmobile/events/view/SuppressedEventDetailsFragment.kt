/*
 * Shows the details of one event suppression as a list of string-keyed entries with optional
 * values. The caller sets eventSuppression before the fragment is first used, and the lazily
 * created view model receives it once, when first accessed. Each onStart dispatches a Load intent.
 * Every state that comes back hides the spinner and is passed whole to the adapter.
 */
package com.quabelor.xmobile.events.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.quabelor.xmobile.R
import com.quabelor.xmobile.events.view.adapter.SuppressedEventDetailsAdapter
import com.quabelor.xmobile.events.view.intent.SuppressedEventDetailsIntent
import com.quabelor.xmobile.events.view.model.SuppressedEventDetailsViewModel
import com.quabelor.xmobile.events.view.state.SuppressedEventDetailsPartialState
import com.quabelor.xmobile.events.view.state.SuppressedEventDetailsState
import com.quabelor.xmobile.model.xm.eventsuppression.XMEventSuppression
import com.quabelor.xmobile.mvi.view.MviListFragment
import com.quabelor.xmobile.utils.SpinnerUtil

class SuppressedEventDetailsFragment : MviListFragment<Pair<String, Any?>, SuppressedEventDetailsIntent, SuppressedEventDetailsState, SuppressedEventDetailsPartialState>() {

    /**
     * Must be set before viewModel is first read, because the lazy block copies it in only once.
     * Later assignments never reach the view model.
     */
    var eventSuppression: XMEventSuppression? = null

    override fun showContent(state: SuppressedEventDetailsState) {
        SpinnerUtil.hide(requireActivity())
        adapter.setState(state)

    }

    override val emptyViewText: String by lazy {
        getString(R.string.connection_error)
    }

    /**
     * Obtained from a provider scoped to this fragment. The apply block runs on the first access
     * in each fragment instance.
     */
    override val viewModel: SuppressedEventDetailsViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(SuppressedEventDetailsViewModel::class.java).apply {
            setEventSuppression(eventSuppression)
        }
    }

    override val adapter: SuppressedEventDetailsAdapter by lazy {
        SuppressedEventDetailsAdapter(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.suppressed_details_padded_list, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Dispatched on every start, so returning to the screen reloads the details.
        viewModel.dispatch(SuppressedEventDetailsIntent.Load)
    }

    override fun onViewDestroyed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
