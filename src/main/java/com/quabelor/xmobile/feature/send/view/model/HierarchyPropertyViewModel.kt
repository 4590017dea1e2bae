/*
 * Handles a hierarchy form property. Loading echoes the property back as a Data partial state.
 * Validation flags a required property as FIELD_REQUIRED_NOT_FOUND when it has no first value, and
 * otherwise emits Validate with no result argument.
 */
package com.quabelor.xmobile.feature.send.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.feature.send.view.FormPropertyValidation
import com.quabelor.xmobile.feature.send.view.intent.MviPropertyIntent
import com.quabelor.xmobile.feature.send.view.state.MviPropertyPartialState
import com.quabelor.xmobile.feature.send.view.state.MviPropertyState
import com.quabelor.xmobile.model.properties.HierarchyProperty
import com.quabelor.xmobile.mvi.model.MviState

class HierarchyPropertyViewModel : MviPropertyViewModel<HierarchyProperty>() {
    override fun loadProperty(intent: MviPropertyIntent.Load<HierarchyProperty>): LiveData<MviPropertyPartialState<MviPropertyState<HierarchyProperty>>> {
        return MutableLiveData(MviPropertyPartialState.Data(intent.data))
    }

    override fun validateProperty(intent: MviPropertyIntent.Validate<HierarchyProperty>): LiveData<MviPropertyPartialState<MviPropertyState<HierarchyProperty>>> {
        // Only the first entry counts. Null values or an empty list give null, which counts as
        // missing. Values of "" and "a" fail because the first entry is empty. A property that is
        // not required always passes.
        return if (intent.data.isRequired && intent.data.values?.firstOrNull().isNullOrEmpty()) {
            MutableLiveData(MviPropertyPartialState.Validate(intent.data, FormPropertyValidation.FIELD_REQUIRED_NOT_FOUND))
        } else {
            MutableLiveData(MviPropertyPartialState.Validate(intent.data))
        }
    }

    override val propertyState = MviPropertyState<HierarchyProperty>()

    override val initialState: MviState
        get() = propertyState
}
