/*
 * Loads the suppressed events for one target into list state. setTargetId must run first.
 * loadListItems then queries the data source and emits Loading, followed by either Data with the
 * returned items or Error with the failure. The result is delivered as LiveData through a buffered
 * Flowable.
 */
package com.quabelor.xmobile.events.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.toLiveData
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.model.xm.eventsuppression.XMEventSuppression
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListViewModel
import com.quabelor.xmobile.service.EventsDataSource
import io.reactivex.BackpressureStrategy

class SuppressedEventsListViewModel(private val dataSource: EventsDataSource) : SimpleMviListViewModel<XMEventSuppression>() {

    private var targetId: String? = null

    /**
     * checkNotNull throws IllegalStateException when no target id has been set.
     */
    override fun loadListItems(): LiveData<SimpleMviListPartialState<XMEventSuppression>> =
        checkNotNull(targetId).let { targetId ->
            dataSource.getEventSuppressions(targetId)
                .map<SimpleMviListPartialState<XMEventSuppression>> { SimpleMviListPartialState.Data(it.data) }
                .startWith(SimpleMviListPartialState.Loading())
                .onErrorReturn { throwable ->
                    XLog.logDebugThrowable(TAG, "GET suppressed events failed", throwable)
                    // onErrorReturn comes after startWith, so a failure still arrives after
                    // Loading and ends the stream with one Error state.
                    SimpleMviListPartialState.Error(throwable)
                }
                .toFlowable(BackpressureStrategy.BUFFER)
                .toLiveData()
        }

    /**
     * Must be set to non-null before loadListItems runs.
     */
    fun setTargetId(targetId: String?) {
        this.targetId = targetId
    }

    private companion object {
        const val TAG = "SuppressedEventsListViewModel"
    }
}
