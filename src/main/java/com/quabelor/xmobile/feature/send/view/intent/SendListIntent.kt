/*
 * Describes three list-loading requests, each taking an optional search text and a sort order that
 * defaults to the user-defined order.
 */
package com.quabelor.xmobile.feature.send.view.intent

import com.quabelor.xmobile.feature.send.view.SortOptions
import com.quabelor.xmobile.model.form.Form
import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class SendListIntent : MviIntent {

    data class LoadForm(
        val workflow: String? = null,
        val search: String? = null,
        val type: SortOptions = SortOptions.SortByUserDefined
    ) : SendListIntent()

    /**
     * Carries a nullable Form alongside search and sort, unlike Load, which has neither a form nor
     * a workflow.
     */
    data class LoadScenario(
        val form: Form? = null,
        val search: String? = null,
        val type: SortOptions = SortOptions.SortByUserDefined
    ) : SendListIntent()

    data class Load(
        val search: String? = null,
        val type: SortOptions = SortOptions.SortByUserDefined
    ) : SendListIntent()
}
