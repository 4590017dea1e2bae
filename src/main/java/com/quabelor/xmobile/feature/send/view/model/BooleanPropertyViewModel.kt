/*
 * Handles a boolean form property in the property flow. Loading wraps the intent's property in a
 * Data partial state. Validation wraps the same property in a Validate partial state and checks
 * nothing.
 */
package com.quabelor.xmobile.feature.send.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.BooleanProperty
import com.quabelor.xmobile.mvi.model.MviState

class BooleanPropertyViewModel : MviPropertyViewModel<BooleanProperty>() {
    override fun loadProperty(intent: MviPropertyIntent.Load<BooleanProperty>): LiveData<MviPropertyPartialState<MviPropertyState<BooleanProperty>>> {
        return MutableLiveData(MviPropertyPartialState.Data(intent.data))
    }

    /**
     * This makes no required check, so a boolean property can never get FIELD_REQUIRED_NOT_FOUND
     * from here. It passes no validation result, unlike the number view model's explicit VALID.
     */
    override fun validateProperty(intent: MviPropertyIntent.Validate<BooleanProperty>): LiveData<MviPropertyPartialState<MviPropertyState<BooleanProperty>>> {
        val validation = MviPropertyPartialState.Validate(intent.data)
        return MutableLiveData(validation)
    }

    /**
     * Overrides the base class state, and initialState returns this instance on every read.
     */
    override val propertyState = MviPropertyState<BooleanProperty>()

    override val initialState: MviState
        get() = propertyState
}
