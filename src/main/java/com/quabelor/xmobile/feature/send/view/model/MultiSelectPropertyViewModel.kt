/*
 * Handles a multi-select form property. Loading echoes the property back as a Data partial state.
 * Validation reports FIELD_REQUIRED_NOT_FOUND for a required property without values, and
 * otherwise emits Validate with no result argument.
 */
package com.quabelor.xmobile.feature.send.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.feature.send.view.FormPropertyValidation
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.MultiSelectProperty
import com.quabelor.xmobile.mvi.model.MviState

class MultiSelectPropertyViewModel : MviPropertyViewModel<MultiSelectProperty>() {
    override fun loadProperty(intent: MviPropertyIntent.Load<MultiSelectProperty>): LiveData<MviPropertyPartialState<MviPropertyState<MultiSelectProperty>>> {
        return MutableLiveData(MviPropertyPartialState.Data(intent.data))
    }

    override fun validateProperty(intent: MviPropertyIntent.Validate<MultiSelectProperty>): LiveData<MviPropertyPartialState<MviPropertyState<MultiSelectProperty>>> {
        // This tests values as a whole for null or empty. It does not test the first entry, as the
        // hierarchy and number view models do. A property that is not required is never flagged.
        return if (intent.data.isRequired && intent.data.values.isNullOrEmpty()) {
            MutableLiveData(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.FIELD_REQUIRED_NOT_FOUND))
        } else {
            MutableLiveData(MviPropertyPartialState.Validate(intent.data))
        }
    }

    override val propertyState = MviPropertyState<MultiSelectProperty>()

    override val initialState: MviState
        get() = propertyState
}
