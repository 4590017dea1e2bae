/*
 * Handles a number form property. Loading echoes the property back as a Data partial state.
 * Validation runs checks in order: a missing first value on a required property, then the
 * property's own isValid(), then an explicit VALID.
 */
package com.quabelor.xmobile.feature.send.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.feature.send.view.FormPropertyValidation
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.NumberProperty
import com.quabelor.xmobile.mvi.model.MviState

class NumberPropertyViewModel : MviPropertyViewModel<NumberProperty>() {

    override fun loadProperty(intent: MviPropertyIntent.Load<NumberProperty>): LiveData<MviPropertyPartialState<MviPropertyState<NumberProperty>>> {
        return MutableLiveData(MviPropertyPartialState.Data(intent.data))
    }

    override fun validateProperty(intent: MviPropertyIntent.Validate<NumberProperty>): LiveData<MviPropertyPartialState<MviPropertyState<NumberProperty>>> {
        return when {
            // The required check runs first. For example, a required property with null values
            // reports FIELD_REQUIRED_NOT_FOUND without calling isValid().
            intent.data.isRequired && intent.data.values?.firstOrNull().isNullOrEmpty() -> MutableLiveData(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.FIELD_REQUIRED_NOT_FOUND))
            // A property that is not required and has no value still reaches isValid(). The result
            // then depends on that method, not on this one.
            !intent.data.isValid() -> MutableLiveData(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.FIELD_INVALID))
            else -> MutableLiveData(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.VALID))
        }
    }

    override val propertyState = MviPropertyState<NumberProperty>()

    override val initialState: MviState
        get() = propertyState
}
