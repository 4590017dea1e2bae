/*
 * Defines the reducers that each take the previous CreateIncidentState and return a replacement
 * for one event of incident creation. Loading starts from a fresh state. Data merges form edits
 * and decides whether initiation is allowed. Initiating, InitiationComplete, Error and Done move
 * the lifecycle through posting and finishing, copying all other fields. postTime is set only
 * while initiating and is cleared on completion or error.
 */
package com.quabelor.xmobile.incidents.view.state

import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.incidents.XMIncidentSeverity
import com.quabelor.xmobile.mvi.model.MviPartialState

sealed class CreateIncidentPartialState : MviPartialState<CreateIncidentState> {
    /**
     * Discards every earlier field: only lifecycle and severity are set, and the rest take the
     * state defaults.
     */
    object Loading : CreateIncidentPartialState() {
        override fun reduce(previousState: CreateIncidentState): CreateIncidentState =
            CreateIncidentState(
                CreateIncidentLifecycle.Loading,
                severity = XMIncidentSeverity.DEFAULT
            )
    }

    data class Data(
        val personRecipientTemplate: String,
        val deviceRecipientTemplate: String,
        val emptyListContent: String,
        val summary: String? = null,
        val description: String? = null,
        val severity: XMIncidentSeverity? = null,
        val resolvers: List<QuabeLorRecipient>? = null,
        val severities: List<XMIncidentSeverity>? = null,
        val sendEnabled: Boolean? = null
    ) : CreateIncidentPartialState() {

        /**
         * Builds a new state rather than copying, so newId, error and postTime return to null on
         * every Data event, and an Initiating lifecycle is replaced.
         */
        override fun reduce(previousState: CreateIncidentState): CreateIncidentState {
            // A null field means no change, so the previous value is kept, while an empty string
            // still overrides.
            val severity = this.severity ?: previousState.severity
            val summary = this.summary ?: previousState.summary
            val description = this.description ?: previousState.description
            val resolvers = this.resolvers ?: previousState.resolvers
            // Recomputed from the merged resolver list on each event, using this event's
            // templates.
            val resolversDisplayText =
                IncidentStateUtil.formatBulletedResolversList(
                    this.personRecipientTemplate,
                    this.deviceRecipientTemplate,
                    this.emptyListContent,
                    resolvers
                )
            val severities = this.severities ?: previousState.severities
            // For example, summary "Server down" with description "" gives InitiateDisabled, and
            // both non-empty gives InitiateEnabled.
            val lifecycleState =
                if (summary.isNullOrEmpty() || description.isNullOrEmpty()) {
                    CreateIncidentLifecycle.InitiateDisabled
                } else {
                    CreateIncidentLifecycle.InitiateEnabled
                }

            return CreateIncidentState(
                lifecycleState,
                severities = severities,
                severity = severity,
                summary = summary,
                resolvers = resolvers,
                resolversDisplayText = resolversDisplayText,
                description = description
            )
        }
    }

    data class Initiating(val postTime: Long) : CreateIncidentPartialState() {
        override fun reduce(previousState: CreateIncidentState): CreateIncidentState =
            previousState.copy(
                lifecycle = CreateIncidentLifecycle.Initiating,
                postTime = this.postTime
            )
    }

    data class InitiationComplete(val newId: String) : CreateIncidentPartialState() {
        override fun reduce(previousState: CreateIncidentState): CreateIncidentState =
            previousState.copy(
                lifecycle = CreateIncidentLifecycle.InitiationComplete,
                postTime = null,
                newId = this.newId
            )
    }

    /**
     * Returns to InitiateEnabled so initiation can be retried, keeping the entered fields and
     * recording the throwable.
     */
    data class Error(val throwable: Throwable) : CreateIncidentPartialState() {
        override fun reduce(previousState: CreateIncidentState): CreateIncidentState =
            previousState.copy(
                lifecycle = CreateIncidentLifecycle.InitiateEnabled,
                error = this.throwable,
                postTime = null
            )
    }

    object Done : CreateIncidentPartialState() {
        override fun reduce(previousState: CreateIncidentState): CreateIncidentState =
            previousState.copy(lifecycle = CreateIncidentLifecycle.Done)
    }
}
