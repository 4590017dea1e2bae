/*
 * Holds one form property's value, which may be null, and its validation result, VALID by default.
 */
package com.quabelor.xmobile.feature.send.view.state

import com.quabelor.xmobile.feature.send.view.FormPropertyValidation
import com.quabelor.xmobile.mvi.model.MviState

open class MviPropertyState<P : Any?>(
    val data: P? = null,
    val error: FormPropertyValidation = FormPropertyValidation.VALID
) : MviState
