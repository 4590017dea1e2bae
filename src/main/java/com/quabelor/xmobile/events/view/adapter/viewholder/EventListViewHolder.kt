/*
 * Turns an XMEvent into an EventListEntry for one row of the events list. bind derives, one after
 * another, the status icon, the status label and its visibility, the title opacity, the title, the
 * sender line, a read or unread comment bubble and a formatted creation time. It then hands the
 * entry to data binding and flushes it at once. The only state kept between binds is the date
 * parser built from the constructor's pattern.
 */
package com.quabelor.xmobile.events.view.adapter.viewholder

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.EventListEntryBinding
import com.quabelor.xmobile.events.view.model.EventListEntry
import com.quabelor.xmobile.model.xm.XMEvent
import com.quabelor.xmobile.model.xm.XMEventStatus
import com.quabelor.xmobile.model.xm.XMSystemEventType
import com.quabelor.xmobile.mvi.view.MviListViewHolder
import com.quabelor.xmobile.utils.MiscUtil
import java.text.SimpleDateFormat
import java.util.Calendar

class EventListViewHolder(
    private val binding: EventListEntryBinding,
    private val context: Context,
    dateFormat: String = "yyyy-MM-dd'T'HH:mm:ss.SSSX"
) : MviListViewHolder<XMEvent, EventListEntryBinding>(binding) {

    /**
     * The default pattern expects ISO-8601 text with milliseconds and a zone designator such as Z
     * or a numeric offset.
     */
    private val dateFormat = SimpleDateFormat(dateFormat)

    override fun bind(model: XMEvent) {
        val event = model as XMEvent

        /*
                Picks the image resource, the status text and the visibility of that text
                depending on the status of the event.
                */
        val (defaultSeverityImageResource, severityTextId, severityTextColor) = when (event.status) {
            // The third value feeds eventStatusVisibility: 0 equals View.VISIBLE, so the label
            // shows for the three known statuses and is hidden for any other.
            XMEventStatus.SUSPENDED -> Triple(
                R.drawable.suspended,
                context.resources.getString(R.string.suspended),
                0
            )
            XMEventStatus.TERMINATED -> Triple(
                R.drawable.terminated,
                context.resources.getString(R.string.terminated),
                0
            )
            XMEventStatus.ACTIVE -> Triple(
                R.drawable.in_progress,
                context.resources.getString(R.string.in_progress),
                0
            )
            else -> Triple(R.drawable.terminated, "", View.GONE)
        }

        // Terminated events get a dimmed title at 70 percent opacity.
        val alpha =
            if (event.status == XMEventStatus.TERMINATED) 0.7f else 1f

        val eventName = when (event.systemEventType) {
            XMSystemEventType.FORGOT_PASSWORD -> context.resources.getString(R.string.event_type_forgot_password)
            XMSystemEventType.DEVICE_NOTIFICATION -> context.resources.getString(R.string.event_type_device_notification)
            XMSystemEventType.REQUEST_TEMPORARY_REPLACEMENT -> context.resources.getString(R.string.event_type_temp_replacement)
            XMSystemEventType.ACCEPT_TEMPORARY_REPLACEMENT -> context.resources.getString(R.string.event_type_temp_replacement)
            XMSystemEventType.DEVICE_VALIDATION -> context.resources.getString(R.string.event_type_device_validation)
            XMSystemEventType.ON_CALL_REMINDER -> context.resources.getString(R.string.on_call_reminder)
            // Direct calls are titled by their plan name, falling back to a generic system event
            // string when there is no plan.
            XMSystemEventType.DIRECT_CALL -> {
                event.plan?.name ?: context.resources.getString(R.string.system_event)
            }
            XMSystemEventType.UNKNOWN -> context.resources.getString(R.string.event_type_system_event)
            // Events without a system type use their own name with trimIndent applied; an empty or
            // missing name becomes the no-subject string wrapped in angle brackets.
            null -> {
                if (!event.name.isNullOrEmpty()) {
                    event.name.trimIndent()
                } else {
                    StringBuilder("<")
                        .append(context.resources.getString(R.string.no_message_subject))
                        .append(">")
                        .toString()
                }
            }
        }

        // A non-empty sender override wins; next, a request that has a plan shows the bare plan
        // name; otherwise the submitter's first and last name fill the sender string.
        val initiatingUserName: String? = when {
            !event.senderOverrides?.displayName.isNullOrEmpty() -> context.resources.getString(R.string.reports_sender_name, event.senderOverrides?.displayName)
            event.requestId != null && event.plan?.name != null -> event.plan?.name

            else -> context.resources.getString(R.string.reports_sender_name, "${event.submitter?.firstName} ${event.submitter?.lastName}")
        }


        // The newest annotation decides the bubble, which counts as unread while that annotation
        // is under a minute old. A comment created 30 seconds ago plus one minute lies 30 seconds
        // in the future, so the unread bubble is chosen; with no annotations the icon stays null.
        val indicatorDrawable: Drawable? = event.annotations.data.maxByOrNull { it.created }?.let {
            val calendar = Calendar.getInstance()
            calendar.time = it.created
            calendar.add(Calendar.MINUTE, 1)
            when {
                calendar > Calendar.getInstance() -> context.getDrawable(R.drawable.ic_unreadbubble)
                else -> context.getDrawable(R.drawable.ic_readbubble)
            }
        }

        // If parseDate yields null, the timestamp stays null and the bind still completes.
        val timestamp =
            MiscUtil.parseDate(event.created, dateFormat)?.let {
                MiscUtil.formatTimestamp(context, it.time)
            }

        val entry = EventListEntry(
            eventStatusImage = defaultSeverityImageResource,
            eventStatusDescription = severityTextId,
            eventStatusVisibility = severityTextColor,
            eventTitleTexOpacity = alpha,
            eventTitle = eventName,
            eventTimeStamp = timestamp,
            eventSender = initiatingUserName,
            suppressionCount = event.suppressions.total,
            commentsCount = event.annotations.total,
            commentsIcon = indicatorDrawable
        )

        binding.setEntry(entry)
        binding.executePendingBindings()
    }
}
