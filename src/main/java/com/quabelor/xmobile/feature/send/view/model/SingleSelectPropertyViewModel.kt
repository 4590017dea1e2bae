/*
 * Handles a single-select property: Load passes the incoming property back unchanged as Data, and
 * Validate passes it back with FIELD_REQUIRED_NOT_FOUND when it is required and has no first
 * value. Each answer is a fresh LiveData that already holds its state, and propertyState serves as
 * the initial state.
 */
package com.quabelor.xmobile.feature.send.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.feature.send.view.FormPropertyValidation
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.SingleSelectProperty
import com.quabelor.xmobile.mvi.model.MviState

class SingleSelectPropertyViewModel : MviPropertyViewModel<SingleSelectProperty>() {

    override val initialState: MviState
        get() = propertyState

    override fun loadProperty(intent: MviPropertyIntent.Load<SingleSelectProperty>): LiveData<MviPropertyPartialState<MviPropertyState<SingleSelectProperty>>> {
        return MutableLiveData(MviPropertyPartialState.Data(intent.data))
    }

    override fun validateProperty(intent: MviPropertyIntent.Validate<SingleSelectProperty>): LiveData<MviPropertyPartialState<MviPropertyState<SingleSelectProperty>>> {
        val singleSelect = intent.data as SingleSelectProperty
        
        // Only the first value is checked. A null or empty values list, or a null or empty first value,
        // counts as missing when the field is required.
        return if(singleSelect.isRequired && singleSelect.values?.firstOrNull().isNullOrEmpty()) {
            MutableLiveData(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.FIELD_REQUIRED_NOT_FOUND))
        } else {
            // Optional properties always reach this branch, as does a required one whose values
            // start with "a".
            MutableLiveData(MviPropertyPartialState.Validate(intent.data))
        }
    }

    /**
     * Declared after the initialState getter, which reads it only when accessed.
     */
    override val propertyState = MviPropertyState<SingleSelectProperty>()
}
