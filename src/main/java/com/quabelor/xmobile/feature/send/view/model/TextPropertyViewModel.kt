/*
 * Loads and validates a single text form property. Each call returns a LiveData that already holds
 * one partial state. Validation checks the rules in a fixed order and reports only the first rule
 * that fails.
 */
package com.quabelor.xmobile.feature.send.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.quabelor.xmobile.feature.send.view.FormPropertyValidation
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.TextProperty

class TextPropertyViewModel(): MviPropertyViewModel<TextProperty>() {
    override val propertyState: MviPropertyState<TextProperty> = MviPropertyState()

    /**
     * No lookup is done here: the intent's property is wrapped as-is in a Data state.
     */
    override fun loadProperty(intent: MviPropertyIntent.Load<TextProperty>): LiveData<MviPropertyPartialState<MviPropertyState<TextProperty>>> =
            MutableLiveData<MviPropertyPartialState<MviPropertyState<TextProperty>>>(MviPropertyPartialState.Data(intent.data))

    /**
     * The order of checks matters. A required field with no first value reports
     * FIELD_REQUIRED_NOT_FOUND, even if its length rules or isValid would also fail.
     */
    override fun validateProperty(intent: MviPropertyIntent.Validate<TextProperty>): LiveData<MviPropertyPartialState<MviPropertyState<TextProperty>>> =
            when {
                (intent.data as TextProperty).isRequired && intent.data.values?.firstOrNull().isNullOrEmpty() ->
                    MutableLiveData<MviPropertyPartialState<MviPropertyState<TextProperty>>>(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.FIELD_REQUIRED_NOT_FOUND))
                (intent.data as TextProperty).run { !isLessThanMaxLength || !isMeetMinLength } ->
                    MutableLiveData<MviPropertyPartialState<MviPropertyState<TextProperty>>>(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.FIELD_NOT_SATISFYING_CONSTRAINTS))
                // isValid is reached only after the required check and both length checks have
                // passed. A Validate state with no error code means the field passed.
                !(intent.data as TextProperty).isValid() ->
                    MutableLiveData<MviPropertyPartialState<MviPropertyState<TextProperty>>>(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.FIELD_INVALID))
                else  ->
                    MutableLiveData<MviPropertyPartialState<MviPropertyState<TextProperty>>>(MviPropertyPartialState.Validate(intent.data))
            }
}
