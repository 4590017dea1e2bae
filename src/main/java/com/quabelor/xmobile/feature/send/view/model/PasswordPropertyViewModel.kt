/*
 * Handles a password form property. Loading echoes the property back as a Data partial state.
 * Validation checks in order: a missing first value on a required property, then the length
 * limits, then isValid(). It returns the first failure found.
 */
package com.quabelor.xmobile.feature.send.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.feature.send.view.FormPropertyValidation
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.PasswordProperty
import com.quabelor.xmobile.mvi.model.MviState

class PasswordPropertyViewModel : MviPropertyViewModel<PasswordProperty>() {
    override fun loadProperty(intent: MviPropertyIntent.Load<PasswordProperty>): LiveData<MviPropertyPartialState<MviPropertyState<PasswordProperty>>> {
        return MutableLiveData(MviPropertyPartialState.Data(intent.data))
    }

    override fun validateProperty(intent: MviPropertyIntent.Validate<PasswordProperty>): LiveData<MviPropertyPartialState<MviPropertyState<PasswordProperty>>> {
        return when {
            intent.data.isRequired && intent.data.values?.firstOrNull().isNullOrEmpty() -> MutableLiveData(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.FIELD_REQUIRED_NOT_FOUND))
            // Going over the maximum or under the minimum gives the same result. For example, a
            // value that is too short and would also fail isValid() reports
            // FIELD_NOT_SATISFYING_CONSTRAINTS, because this branch comes first.
            !intent.data.isLessThanMaxLength || !intent.data.isMeetMinLength -> MutableLiveData(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.FIELD_NOT_SATISFYING_CONSTRAINTS))
            // The isValid() check runs only after both length limits hold.
            !intent.data.isValid() -> MutableLiveData(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.FIELD_INVALID))
            else -> MutableLiveData(MviPropertyPartialState.Validate(intent.data))
        }
    }

    override val propertyState = MviPropertyState<PasswordProperty>()

    override val initialState: MviState
        get() = propertyState
}
