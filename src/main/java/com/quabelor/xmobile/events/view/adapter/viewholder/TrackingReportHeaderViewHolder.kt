/*
 * Fills a tracking report header from a TrackingReportState: title, sender, start and end times,
 * delivery statistics and suppression and comment counts. It also attaches the given click
 * listeners to its sections. bind does the one-off filling. setupProgressBar calls bind, then
 * starts a coroutine on the lifecycle owner's scope that, every 500 ms, recomputes elapsed time
 * and either shows a terminated or suspended badge or updates an hh:mm:ss counter and steps the
 * timeline bar up. The status field written by bind is read by isTerminated, which ends that loop.
 */
package com.quabelor.xmobile.events.view.adapter.viewholder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.quabelor.xmobile.R
import com.quabelor.xmobile.databinding.TrackingReportHeaderBinding
import com.quabelor.xmobile.events.view.state.TrackingReportState
import com.quabelor.xmobile.ui.recyclerview.ViewHolder
import com.quabelor.xmobile.utils.MiscUtil

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TrackingReportHeaderViewHolder(
    binding: TrackingReportHeaderBinding,
    private val eventTitle: String?,
    private val drilldownClickListener: View.OnClickListener?,
    private val commentsClickListener: View.OnClickListener,
    private val supressionsClickListener: View.OnClickListener
) : ViewHolder<TrackingReportState>(binding.root) {

    /**
     * Loop started by setupProgressBar; it is cancelled before a new one is launched, so one
     * holder runs one loop at a time.
     */
    private var progressJob: Job? = null
    val rootView: View = binding.root
    /**
     * Gives dates such as "Mar 05" under the "MMM dd" pattern.
     */
    private val shortDateFormat = SimpleDateFormat("MMM dd", Locale.getDefault())
    /**
     * The pattern comes from MiscUtil; formatTime restyles the output only when this pattern is
     * exactly "hh:mm aa".
     */
    private val timeFormat = SimpleDateFormat(MiscUtil.getTimeFormatPattern(rootView.context), Locale.getDefault())
    /**
     * Latest status stored by bind. The progress loop checks it through isTerminated, so a later
     * bind with a terminated status stops the loop.
     */
    private var status: String? = null

    companion object {
        /**
         * True only for exactly "TERMINATED" or "TERMINATED_EXTERNAL"; null and "SUSPENDED" give
         * false.
         */
        fun isTerminated(viewHolder: TrackingReportHeaderViewHolder): Boolean {
            return viewHolder.status == "TERMINATED" || viewHolder.status == "TERMINATED_EXTERNAL"
        }

        /**
         * For "hh:mm aa", text such as "09:30 PM" gets a span from the first space (index 5) to
         * the end, so " PM" draws at 80% size; other patterns come back unstyled.
         */
        private fun formatTime(time: Date, format: SimpleDateFormat): Spannable {
            val timeString = format.format(time)
            val spannable = SpannableString(timeString)
            if (format.toPattern() == "hh:mm aa") {
                val firstSpace = timeString.indexOf(" ")
                val endOfTimeString = timeString.length
                spannable.setSpan(RelativeSizeSpan(.8f), firstSpace, endOfTimeString, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return spannable
        }

        /**
         * Reads the layout's current background as a LayerDrawable and recolors its roundedCorners
         * layer with the parsed text of a color resource.
         */
        private fun setStatusBackgroundColor(viewHolder: TrackingReportHeaderViewHolder, layoutId: Int, colorId: Int) {
            val statusLayout = viewHolder.rootView.findViewById<LinearLayout>(layoutId)
            val background =
                statusLayout.background.current as LayerDrawable
            val gradientDrawable =
                background.findDrawableByLayerId(R.id.roundedCorners) as GradientDrawable
            // mutate() comes before setColor so the new color does not spread to other views
            // sharing the same drawable state.
            gradientDrawable.mutate()
            gradientDrawable.setColor(Color.parseColor(viewHolder.rootView.resources.getString(colorId)))
        }
    }

    override fun bind(model: TrackingReportState) {
        // Stored first so that isTerminated reflects this model even if a later step throws.
        status = model.eventStatus
        val reportSuppressionLayout = rootView.findViewById<ConstraintLayout>(R.id.report_suppressed_events)
        val reportCommentsLayout = rootView.findViewById<ConstraintLayout>(R.id.report_comments)
        reportSuppressionLayout.setOnClickListener(supressionsClickListener)
        reportCommentsLayout.setOnClickListener(commentsClickListener)

        rootView.findViewById<TextView>(R.id.eventTitle).text = eventTitle
        // A non-null sender is shown through a formatted string; null hides the row.
        model.eventSender?.let {
            rootView.findViewById<TextView>(R.id.eventSenderName).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.eventSenderName).text =
                rootView.context.resources.getString(R.string.reports_sender_name, it)
        } ?: run {
            rootView.findViewById<TextView>(R.id.eventSenderName).visibility = View.GONE
        }

        // With no drilldown listener, nothing is attached to the statistics or status sections.
        drilldownClickListener?.let {
            rootView.findViewById<LinearLayout>(R.id.tracking_report_statistics).setOnClickListener(it)
            rootView.findViewById<ConstraintLayout>(R.id.tracking_report_status_failed).setOnClickListener(it)
            rootView.findViewById<ConstraintLayout>(R.id.tracking_report_status_pending).setOnClickListener(it)
            rootView.findViewById<ConstraintLayout>(R.id.tracking_report_status_delivered).setOnClickListener(it)
            rootView.findViewById<ConstraintLayout>(R.id.tracking_report_status_responded).setOnClickListener(it)
        }

        val status = model.eventStatus
        val eventStartTime = model.eventStartDate
        val eventEndTime = model.eventEndDate

        // The duration row appears only when status, start and end are all present;
        // setupProgressBar gates its loop on the same three values.
        if (status != null && eventStartTime != null && eventEndTime != null) {
            rootView.findViewById<LinearLayout>(R.id.tracking_report_duration).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.eventStartTime).text = formatTime(eventStartTime, timeFormat)
            rootView.findViewById<TextView>(R.id.eventEndTime).text = formatTime(eventEndTime, timeFormat)
            rootView.findViewById<TextView>(R.id.eventStartDate).text = shortDateFormat.format(eventStartTime)
            rootView.findViewById<TextView>(R.id.eventEndDate).text = shortDateFormat.format(eventEndTime)
        } else {
            rootView.findViewById<LinearLayout>(R.id.tracking_report_duration).visibility = View.GONE
        }

        val eventStatusText: String? = model.eventStatus
        val stats = model.trackingStatistics
        // Counts use this resource's value as the third argument, while the total users count
        // passes 10 there.
        val statDisplayDecimalPlaces =
            rootView.context.resources.getInteger(R.integer.stat_display_decimal_places)

        // A null statistics object leaves all count texts as they were.
        if (stats != null) {
            rootView.findViewById<TextView>(R.id.eventTotalUsers).text =
                MiscUtil.formatNumber(stats.all?.total ?: 0.0, 0, 10)
            rootView.findViewById<TextView>(R.id.eventPending).text =
                MiscUtil.formatNumber(stats.pending?.total ?: 0.0, 0, statDisplayDecimalPlaces)
            // For terminated statuses the pending label switches to not_notified; this method
            // never sets it back.
            if ("TERMINATED" == eventStatusText || "TERMINATED_EXTERNAL" == eventStatusText)
                rootView.findViewById<TextView>(R.id.eventPendingText).setText(R.string.not_notified)

            // The responded count is written only when the statistics report user responses.
            if (stats.hasUserResponses) {
                rootView.findViewById<TextView>(R.id.eventResponded).text =
                    MiscUtil.formatNumber(stats.responded?.total ?: 0.0, 0, statDisplayDecimalPlaces)
            }

            rootView.findViewById<TextView>(R.id.eventDelivered).text =
                MiscUtil.formatNumber(stats.delivered?.total ?: 0.0, 0, statDisplayDecimalPlaces)
            rootView.findViewById<TextView>(R.id.eventFailed).text =
                MiscUtil.formatNumber(stats.failed?.total ?: 0.0, 0, statDisplayDecimalPlaces)
        }

        val suppressedCount = model.suppressionCount
        val commentCount = model.commentCount

        // The suppressed row shows only for a positive count, so zero hides it.
        rootView.findViewById<ConstraintLayout>(R.id.report_suppressed_events)?.visibility =
            if (suppressedCount > 0) View.VISIBLE else View.GONE

        rootView.findViewById<TextView>(R.id.suppressed_events_count)?.text =
            suppressedCount.toString()

        // The comments count is always written, zero included.
        rootView.findViewById<TextView>(R.id.comments_count).text = commentCount.toString()
    }

    /**
     * Binds the model, then runs the timeline loop only when status, start and end are all
     * present. Example: start 10:00, end 12:00, now 10:30 gives totalTime 7,200,000 ms, diff
     * 1,800,000 ms and 25%, so the bar is stepped up to 25.
     */
    fun setupProgressBar(model: TrackingReportState, viewLifecycleOwner: LifecycleOwner) {
        bind(model)
        val eventStatus: String? = model.eventStatus
        val eventStartTime = model.eventStartDate
        val eventEndTime = model.eventEndDate

        if (eventStatus != null && eventStartTime != null && eventEndTime != null) {
            progressJob?.cancel()

            progressJob = viewLifecycleOwner.lifecycleScope.launch {
                do {
                    // Computed as a Double so the percentage keeps its fraction before rounding.
                    val totalTime =
                        (eventEndTime.time - eventStartTime.time).toDouble()
                    val diff = System.currentTimeMillis() - eventStartTime.time
                    val elapsedPercentage = diff / totalTime * 100

                    // Clamped to 2..100 so the timeline is always visible
                    val timePercentage = if (elapsedPercentage < 100) {
                        // Before the start, diff is negative and the result is 2; past the end it
                        // is 100. Math.rint rounds half to even, so 24.5 becomes 24.
                        if (elapsedPercentage > 2) Math.rint(elapsedPercentage).toInt() else 2
                    } else {
                        100
                    }

                    // eventStatus was captured at launch, so the branch stays the same for the
                    // whole loop; only the stop condition sees later binds.
                    when (eventStatus) {
                        "TERMINATED", "SUSPENDED", "TERMINATED_EXTERNAL" -> {
                            if (eventStatus == "SUSPENDED") {
                                rootView.findViewById<TextView>(R.id.eventStatusText).setText(R.string.suspended)
                            } else {
                                rootView.findViewById<TextView>(R.id.eventStatusText).setText(R.string.terminated)
                            }
                            setStatusBackgroundColor(this@TrackingReportHeaderViewHolder, R.id.tracking_report_terminated_status, R.color.xDimGrey)
                            // Terminated and suspended events hide the running counter and show
                            // the grey status badge.
                            rootView.findViewById<TextView>(R.id.eventElapsedTime).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.tracking_report_terminated_status).visibility = View.VISIBLE
                        }
                        else -> {
                            rootView.findViewById<LinearLayout>(R.id.tracking_report_terminated_status).visibility = View.GONE
                            rootView.findViewById<TextView>(R.id.eventElapsedTime).apply {
                                visibility = View.VISIBLE
                                // Splits diff into whole units. For 5,025,000 ms: 1 hour, 83 − 60
                                // = 23 minutes, 5025 − 83×60 = 45 seconds, shown as "01:23:45".
                                val hours = TimeUnit.MILLISECONDS.toHours(diff)
                                val minutes = (TimeUnit.MILLISECONDS.toMinutes(diff)
                                        - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(diff)
                                ))
                                val seconds = (TimeUnit.MILLISECONDS.toSeconds(diff)
                                        - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(diff)
                                ))
                                val formatter = DecimalFormat("00")
                                text =
                                    formatter.format(hours) + ":" + formatter.format(minutes) + ":" + formatter.format(seconds)
                            }

                            // A child coroutine on Main raises the bar by 1 every 50 ms until it
                            // reaches timePercentage, so going from 0 to 25 takes about 1.25 s.
                            // The bar is never moved down.
                            launch(Dispatchers.Main) {
                                while (this.isActive) {
                                    if (rootView.findViewById<ProgressBar>(R.id.tracking_report_timeline).progress < timePercentage) {
                                        rootView.findViewById<ProgressBar>(R.id.tracking_report_timeline).incrementProgressBy(1)
                                        delay(50)
                                    } else {
                                        break
                                    }
                                }
                            }
                        }
                    }

                    // Waits 500 ms, then repeats while the job is active and the stored status is
                    // not terminated; cancelling progressJob or the owner's scope ends it.
                    delay(500)
                } while (isActive && isTerminated(this@TrackingReportHeaderViewHolder).not())
            }
        }
    }
}
