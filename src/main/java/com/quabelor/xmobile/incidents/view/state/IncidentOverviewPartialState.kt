/*
 * Reducers for the incident overview screen: each variant's reduce turns the previous
 * IncidentOverviewState into the next one. Loading starts from a fresh state, Data merges freshly
 * loaded values, and NewResolvers adds resolvers to the current list. Error and PostIncidentError
 * keep the previous state but attach the error. A message EventState pairs the changed field with
 * the error, or with null when there is none. Resolver lists are sorted by their formatted text
 * and then de-duplicated by the id from resolveRecipientId.
 */
package com.quabelor.xmobile.incidents.view.state

import com.quabelor.xmobile.incidents.view.model.IncidentOverviewViewModel
import com.quabelor.xmobile.incidents.view.state.IncidentStateUtil.Companion.formatBulletedResolversList
import com.quabelor.xmobile.incidents.view.state.IncidentStateUtil.Companion.formatRecipient
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.model.xm.XMRecipient
import com.quabelor.xmobile.model.xm.QuabeLorRecipient
import com.quabelor.xmobile.model.xm.incidents.IncidentStatus
import com.quabelor.xmobile.model.xm.incidents.XMIncident
import com.quabelor.xmobile.model.xm.incidents.XMIncidentAsset
import com.quabelor.xmobile.model.xm.incidents.XMIncidentSeverity
import com.quabelor.xmobile.model.xm.incidents.XMIncidentStatus
import com.quabelor.xmobile.mvi.model.EventState
import com.quabelor.xmobile.mvi.model.MviPartialState
import com.quabelor.xmobile.ui.resource.xm.PostIncidentRequest
import java.util.Locale

sealed class IncidentOverviewPartialState: MviPartialState<IncidentOverviewState> {

    object Loading : IncidentOverviewPartialState() {
        /**
         * Builds a brand-new state rather than copying, so any incident, channels or resolvers
         * from the previous state are dropped. All other fields take the state's defaults.
         */
        override fun reduce(previousState: IncidentOverviewState): IncidentOverviewState =
                IncidentOverviewState(
                        loading = true,
                        exit = false
                )
    }

    data class Data(
            val titleFormat: String,
            val subtitleFormat: String,
            val detailText: String,
            val incident: XMIncident? = null,
            val communications: List<XMIncidentAsset>? = null,
            val addedResolvers: List<QuabeLorRecipient>? = null,
            val whatChanged: IncidentOverviewViewModel.IncidentDetailField? = null,
            val exit: Boolean = false
    ): IncidentOverviewPartialState() {

        override fun reduce(previousState: IncidentOverviewState): IncidentOverviewState {
            // Null inputs fall back to the previous state's values. The sort key is uppercased in
            // the default locale, so ordering ignores case. Because sortedBy is stable, equal keys
            // keep their input order.
            val resolvers = (addedResolvers ?: previousState.resolvers).sortedBy {
                formatRecipient(titleFormat, subtitleFormat, it).uppercase(Locale.getDefault())
            }

            // The list and its bulleted text are built from the same de-duplicated list, so they
            // always match. A null whatChanged produces no message event.
            return IncidentOverviewState(
                    incident = incident ?: previousState.incident,
                    channels = communications ?: previousState.channels,
                    resolvers = resolvers.distinctBy(::resolveRecipientId),
                    resolversDisplay = formatBulletedResolversList(titleFormat, subtitleFormat, detailText, resolvers.distinctBy(::resolveRecipientId)),
                    whatChanged = whatChanged,
                    exit = exit,
                    messageEventState = whatChanged?.let { EventState(Pair(it, null)) }
            )
        }
    }

    data class NewResolvers(
            val personRecipientTemplate: String,
            val deviceRecipientTemplate: String,
            val emptyListContent: String,
            val newResolvers: List<QuabeLorRecipient>
    ): IncidentOverviewPartialState() {
        override fun reduce(previousState: IncidentOverviewState): IncidentOverviewState {
            // Previous resolvers come first and the new ones follow. For example, [A(id1), B(id2)]
            // plus [B(id2)] gives [A, B, B] after sorting and [A, B] after distinctBy, which keeps
            // the first occurrence.
            val resolvers = previousState.resolvers.toMutableList().apply {
                addAll(newResolvers)
                // Unlike Data, this sort key is not uppercased, so ordering here is
                // case-sensitive.
                if (size > 1) sortBy { formatRecipient(personRecipientTemplate, deviceRecipientTemplate, it) }
            }.distinctBy(::resolveRecipientId).toList()
            val resolversDisplay = formatBulletedResolversList(personRecipientTemplate, deviceRecipientTemplate, emptyListContent, resolvers)
            // The change carries every requested resolver, including any that distinctBy dropped
            // as already present.
            val whatChanged = IncidentOverviewViewModel.IncidentDetailField.Resolvers(newResolvers)

            // Loading is not passed, so it takes the state's default.
            return IncidentOverviewState(
                    incident = previousState.incident,
                    channels = previousState.channels,
                    exit = false,
                    resolvers = resolvers,
                    resolversDisplay = resolversDisplay,
                    whatChanged = whatChanged,
                    messageEventState = EventState(Pair(whatChanged, null))
            )
        }
    }

    data class Error(
            val error: Throwable,
            val whatChanged: IncidentOverviewViewModel.IncidentDetailField? = null
    ): IncidentOverviewPartialState() {

        /**
         * Keeps everything shown and adds the error, paired with the changed field, as a one-time
         * message; loading is cleared.
         */
        override fun reduce(previousState: IncidentOverviewState): IncidentOverviewState {
            return previousState.copy(
                    loading = false,
                    error = error,
                    whatChanged = whatChanged,
                    messageEventState = EventState(Pair(whatChanged, error))
            )
        }
    }

    data class PostIncidentError(
            val error: Throwable,
            val whatChanged: IncidentOverviewViewModel.IncidentDetailField?,
            val postIncidentRequest: PostIncidentRequest,
            val allSeverities: List<XMIncidentSeverity>
    ): IncidentOverviewPartialState() {

        override fun reduce(previousState: IncidentOverviewState): IncidentOverviewState {
            // A status given in the request is looked up by name, and the !! throws if the name is
            // unknown. Without one, the previous incident's status is used, and that also throws
            // if the incident or its status is null.
            val status = postIncidentRequest.status?.let { XMIncidentStatus(IncidentStatus.findByStatusName(it)!!) }
                    ?: previousState.incident?.status!!
            // Matches a severity by exact name, and first throws if none matches. Without a
            // requested severity it falls back to the previous incident's severity, then DEFAULT.
            val severity = postIncidentRequest.severity?.let { severityName ->
                allSeverities.first { it.name == severityName }
            } ?: previousState.incident?.severity ?: XMIncidentSeverity.DEFAULT
            // The incident is rebuilt with the request's summary and description overriding the
            // old ones. The other fields are copied. With no previous incident the result stays
            // null.
            val incident = previousState.incident?.let { it ->
                XMIncident(
                        id = it.id,
                        incidentIdentifier = it.incidentIdentifier,
                        summary = postIncidentRequest.summary ?: it.summary,
                        description = postIncidentRequest.description ?: it.description,
                        severity = severity,
                        status = status,
                        owner = it.owner,
                        reporter = it.reporter,
                        created = it.created,
                        resolved = it.resolved,
                        impactStart = it.impactStart,
                        impactEnd = it.impactEnd
                )
            }
            val eventState = EventState(Pair(whatChanged, error))

            // Unlike Error, this copy leaves loading as it was.
            return previousState.copy(incident = incident, error = error, whatChanged = whatChanged, messageEventState = eventState)
        }
    }

    /**
     * Picks the id by runtime type. Any other recipient type throws, and this propagates out of
     * the reduce calls that de-duplicate resolvers.
     */
    fun resolveRecipientId(recipient: QuabeLorRecipient) = when(recipient) {
        is XMRecipient -> recipient.id
        is XMDevice -> recipient.id
        else -> throw IllegalStateException("Unknown recipient type")
    }
}
