package com.quabelor.xmobile.incidents.view.state

/**
 * Normal flow is Loading, then InitiateDisabled or InitiateEnabled, then Initiating,
 * InitiationComplete and Done; an error returns to InitiateEnabled.
 */
sealed class CreateIncidentLifecycle {
    object Loading : CreateIncidentLifecycle()

    /**
     * Represents the state while a required field is not populated
     */
    object InitiateDisabled : CreateIncidentLifecycle()

    /**
     * Represents the state when all required fields are present and
     * the user may active the incident initiation
     */
    object InitiateEnabled : CreateIncidentLifecycle()

    object Initiating : CreateIncidentLifecycle()

    object InitiationComplete : CreateIncidentLifecycle()

    object Done: CreateIncidentLifecycle()
}
