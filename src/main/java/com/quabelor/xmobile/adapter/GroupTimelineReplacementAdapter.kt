/*
 * Fills one row for each temporary absence of an on-call shift. A vacancy shows a warning icon and
 * a no-replacement label. A replacement shows a tinted contact icon, the person's full name and
 * target name, a marker when that person is the signed-in account, and a marker when they are not
 * active. Each row's time range uses the device time zone and is hidden when it exactly matches
 * the shift's start and end. A tap on a replacement row goes to the optional action listener, and
 * the last row drops its bottom margin.
 */
package com.quabelor.xmobile.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.grouptimeline.view.adapter.GroupTimelineActionListener
import com.quabelor.xmobile.model.xm.XMOnCall
import com.quabelor.xmobile.model.xm.XMRecipientStatus
import com.quabelor.xmobile.model.xm.XMTemporaryAbsence
import com.quabelor.xmobile.model.xm.XMTemporaryAbsenceType
import com.quabelor.xmobile.model.xm.XMTemporaryReplacement
import com.quabelor.xmobile.model.xm.XMTemporaryVacancy
import com.quabelor.xmobile.sharedpreferences.model.Account
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatterBuilder

/**
 * An adapter to provide views for a recyclerview that lists the replacements for an on-call shift.
 *
 * @property context             The active Android context.
 * @property currentUser         The currently logged-in account. This is used to allow us to add special formatting to
 *                               our own replacement, if we have one.
 * @property onCall              The on-call shift. Whenever the timeframe for a replacement matches the timeframe for
 *                               this on-call, we remove the timeframe from the view.
 * @property temporaryAbsences   The absences that we want to list.
 */
class GroupTimelineReplacementAdapter(private val context: Context,
                                      private val currentUser: Account,
                                      private val onCall: XMOnCall,
                                      private val temporaryAbsences: List<XMTemporaryAbsence>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read when the tap happens, not when the row is bound, so it can be set after binding; while
     * it is null, taps do nothing.
     */
    var actionListener: GroupTimelineActionListener? = null


    /**
     * True when the shift lacks a start or an end, or when either bound differs from the
     * absence's. For example, a 9:00–17:00 shift with a 9:00–17:00 absence gives false and hides
     * the range, while a 12:00–17:00 absence gives true.
     */
    private fun differsFromOnCall(absence: XMTemporaryAbsence) =
            onCall.start == null || onCall.end == null ||
                    onCall.start != absence.start || onCall.end != absence.end


    /**
     * Converts each bound from epoch milliseconds into the device's zone before formatting. A
     * missing bound is passed to timeframe_range as null.
     */
    private fun formatTimeframe(absence: XMTemporaryAbsence): String {
        val startTime = absence.start?.let {
            timeFormatter.format(Instant.ofEpochMilli(it.time).atZone(ZoneId.systemDefault()))
        }
        val endTime = absence.end?.let {
            timeFormatter.format(Instant.ofEpochMilli(it.time).atZone(ZoneId.systemDefault()))
        }

        return context.getString(R.string.timeframe_range, startTime, endTime)
    }


    override fun getItemCount(): Int {
        return temporaryAbsences.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Safe to cast only because onCreateViewHolder returns this holder type; the absence type
        // then decides which absence subclass is cast to.
        val viewHolder = holder as GroupTimelineReplacementViewHolder
        val temp = temporaryAbsences[position]

        when (temp.absenceType) {
            XMTemporaryAbsenceType.VACANCY -> {
                val vacancy = temp as XMTemporaryVacancy
                viewHolder.typeIcon.setImageResource(R.drawable.warning)
                viewHolder.userFullName.text = context.getString(R.string.no_replacement)
                viewHolder.youIndicator.visibility = View.GONE
                viewHolder.inactiveIndicator.visibility = View.GONE
                viewHolder.userName.visibility = View.GONE

                viewHolder.timeframe.text = formatTimeframe(vacancy)
                viewHolder.timeframe.visibility = if(differsFromOnCall(vacancy)) View.VISIBLE else View.GONE
            }

            XMTemporaryAbsenceType.REPLACEMENT -> {
                val replacement = temp as XMTemporaryReplacement
                viewHolder.typeIcon.setImageResource(R.drawable.ic_contact)
                viewHolder.typeIcon.imageTintMode = PorterDuff.Mode.SRC_IN
                viewHolder.typeIcon.imageTintList = ColorStateList.valueOf(context.getColor(R.color.xOrange))
                // The replacement person is read with !!, so a replacement entry without a person
                // throws here.
                viewHolder.userFullName.text = "${replacement.replacement!!.firstName} ${replacement.replacement!!.lastName}"
                // The you marker appears only when the replacement's id equals the signed-in
                // account's user UUID.
                viewHolder.youIndicator.visibility = if(replacement.replacement?.id == currentUser.getUserUUID()) View.VISIBLE else View.GONE
                // Any status other than ACTIVE shows the inactive marker.
                viewHolder.inactiveIndicator.visibility = if(replacement.replacement?.status != XMRecipientStatus.ACTIVE) View.VISIBLE else View.GONE
                viewHolder.userName.text = "(${replacement.replacement!!.targetName})"
                viewHolder.timeframe.text = formatTimeframe(replacement)
                viewHolder.timeframe.visibility = if(differsFromOnCall(replacement)) View.VISIBLE else View.GONE

                // The listener receives the replacement person together with the shift it covers.
                viewHolder.clickableContainer.setOnClickListener {
                    actionListener?.onReplacementUserClicked(replacement.replacement!!, onCall)
                }
            }

            else -> {
                // An unknown type is only logged, and the row's views are left as they were.
                XLog.logError(logTag, "Unable to bind a view holder for unrecognized absence type: ${temp.absenceType}.")
            }
        }

        // Hide the bottom margin on the last row.
        if(position == temporaryAbsences.size - 1) {
            (viewHolder.timeframe.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                // Only the bottom margin becomes zero. The params are assigned back so the view
                // takes up the change.
                it.setMargins(it.leftMargin, it.topMargin, it.rightMargin, 0)
                viewHolder.timeframe.layoutParams = it
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // gives the layout root its params.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.group_timeline_replacement, parent, false)

        return GroupTimelineReplacementViewHolder(view)
    }

    class GroupTimelineReplacementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val typeIcon: ImageView = itemView.findViewById(R.id.replacementTypeIcon)
        val userFullName: TextView = itemView.findViewById(R.id.replacementUserFullName)
        val youIndicator: View = itemView.findViewById(R.id.replacementYouIndicator)
        val inactiveIndicator: View = itemView.findViewById(R.id.replacementInactiveIndicator)
        val userName: TextView = itemView.findViewById(R.id.replacementUserName)
        val timeframe: TextView = itemView.findViewById(R.id.replacementTimeframe)
        val clickableContainer: View = itemView.findViewById(R.id.replacementClickableContainer)
    }

    companion object {
        private val logTag = GroupTimelineReplacementAdapter::class.java.simpleName

        /**
         * Shared by all rows. The pattern gives a 12-hour time with no leading zero on the hour,
         * an AM/PM marker and the zone's short name.
         */
        private val timeFormatter = (DateTimeFormatterBuilder()).appendPattern("h:mm a z").toFormatter()
    }
}
