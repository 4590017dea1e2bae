/*
 * Maps every IncidentTabLayoutIntent to a LiveData already holding the single
 * IncidentTabLayoutPartialState object, so the emitted state never depends on the intent's
 * contents; any other intent type throws ClassCastException at the cast.
 */
package com.quabelor.xmobile.incidents.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.incidents.view.intent.IncidentTabLayoutIntent
import com.quabelor.xmobile.incidents.view.state.IncidentTabLayoutPartialState
import com.quabelor.xmobile.incidents.view.state.IncidentTabLayoutState
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviViewModel

class IncidentTabLayoutViewModel : MviViewModel() {
    override val initialState = IncidentTabLayoutState

    override fun mapIntent(intent: MviIntent): LiveData<IncidentTabLayoutPartialState> {
        intent as IncidentTabLayoutIntent
        return MutableLiveData(IncidentTabLayoutPartialState)
    }

}
