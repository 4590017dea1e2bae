/*
 * Builds the details screen state for one suppressed event. The caller first stores the
 * suppression with setEventSuppression. A later Load intent reads it and produces a single Data
 * partial state. That state holds the creation date, the integration name and an ordered list of
 * key/value pairs. The pairs are fixed datapoint keys followed by the event's own properties, with
 * category/value lists flattened into maps.
 */
package com.quabelor.xmobile.events.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.events.view.intent.SuppressedEventDetailsIntent
import com.quabelor.xmobile.events.view.state.SuppressedEventDetailsPartialState
import com.quabelor.xmobile.events.view.state.SuppressedEventDetailsState
import com.quabelor.xmobile.model.xm.eventsuppression.XMEventSuppression
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviViewModel

class SuppressedEventDetailsViewModel :
    MviViewModel() {

    /**
     * Set only through setEventSuppression; mapIntent reads it but never reassigns it.
     */
    private var eventSuppression: XMEventSuppression? = null

    override val initialState: SuppressedEventDetailsState = SuppressedEventDetailsState()

    override fun mapIntent(intent: MviIntent): LiveData<SuppressedEventDetailsPartialState> {
        // An intent that is not a SuppressedEventDetailsIntent fails this cast with
        // ClassCastException.
        return when (intent as SuppressedEventDetailsIntent) {
            SuppressedEventDetailsIntent.Load -> {
                // Throws IllegalStateException if Load arrives before a non-null suppression was
                // set.
                val eventSuppression = checkNotNull(eventSuppression)

                // Wraps the finished partial state in LiveData that already holds it, so there is
                // no loading step.
                MutableLiveData(
                    SuppressedEventDetailsPartialState.Data(
                        date = eventSuppression.match.created,
                        integrationName = eventSuppression.match.integration?.name,
                        items = mutableMapOf<String, Any>().apply {
                            // mutableMapOf keeps insertion order, so toList gives recipients,
                            // filter, initiator, priority, then properties. A property with the
                            // same key as a datapoint replaces that value but keeps its position.
                            val recipients = eventSuppression.match.recipients.data.map { recipient ->
                                recipient.targetName
                            }
                            this["com.quabelor.mobile.datapoint.recipients"] = recipients
                            // Only the first filter's name is shown; nothing is added when there
                            // are no filters or the name is null.
                            eventSuppression.filters.firstOrNull()?.name?.let {
                                this["com.quabelor.mobile.datapoint.filter"] = it
                            }
                            eventSuppression.match.submitter.targetName?.let {
                                this["com.quabelor.mobile.datapoint.initiator"] = it
                            }
                            this["com.quabelor.mobile.datapoint.priority"] = eventSuppression.match.priority
                            val properties = eventSuppression.match.properties
                            putAll(
                                properties.mapValues { entry ->
                                    val value = entry.value
                                    if (value is List<*>) {
                                        // Lists of category/value maps are flattened; anything else is kept as is
                                        try {
                                            // The cast only checks that the value is a list. An
                                            // element that is not a map fails inside the loop and
                                            // is caught, so the original list is kept.
                                            val listOfMaps = value as List<Map<String, String?>>
                                            return@mapValues LinkedHashMap<String, String>().apply {
                                                listOfMaps.forEach { map ->
                                                    val key = map["category"] ?: ""
                                                    val v = map["value"] ?: ""
                                                    // Example: [{category=Region, value=EU},
                                                    // {category=Tier, value=null}] becomes {Region=EU,
                                                    // Tier=}; a repeated category keeps only its last
                                                    // value.
                                                    this[key] = v
                                                }
                                            }
                                        } catch (_: Throwable) {
                                            return@mapValues value
                                        }
                                    }
                                    return@mapValues value
                                }
                            )
                        }.toList()
                    )
                )
            }
        }
    }

    /**
     * Must be called with a non-null suppression before a Load intent is mapped.
     */
    fun setEventSuppression(eventSuppression: XMEventSuppression?) {
        this.eventSuppression = eventSuppression
    }
}
