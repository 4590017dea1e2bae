/*
 * Renders one group's on-call timeline as an expandable list. Each parent row is an XMOnCall shift
 * occurrence, and its children are that occurrence's escalation members. The base adapter holds
 * the items and the expansion state, and calls bindParentViewHolder for headers and
 * bindChildViewHolder for member rows. Header text comes from a HeaderStringFormatter, while
 * member rows draw a vertical timeline with cumulative delays, dimming, tags and a nested list of
 * replacements. Row clicks go to actionListener, which each nested replacement adapter also
 * receives at bind time, so it should be set before rows are bound.
 */
package com.quabelor.xmobile.grouptimeline.view.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quabelor.xmobile.R
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.adapter.GroupTimelineReplacementAdapter
import com.quabelor.xmobile.model.devices.DeviceType
import com.quabelor.xmobile.model.groups.GroupMemberDevice
import com.quabelor.xmobile.model.groups.XMGroup
import com.quabelor.xmobile.model.xm.XMDynamicTeam
import com.quabelor.xmobile.model.xm.XMOnCall
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.model.xm.XMRecipientStatus
import com.quabelor.xmobile.model.xm.XMRecipientType
import com.quabelor.xmobile.model.xm.XMShiftOccurrenceMember
import com.quabelor.xmobile.model.xm.XMTemporaryVacancy
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.utils.MiscUtil

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Only groupName, currentUser and context are kept as properties: groupName labels every header,
 * and currentUser decides the "you" tag and is passed to each replacement adapter.
 */
class GroupTimelineExpandableAdapter(
    private val groupName: String,
    groupId: String,
    private val currentUser: Account,
    private val context: Context,
) : AbstractExpandableListAdapter<XMOnCall>(context) {

    /**
     * The 'Z' in this pattern is a quoted literal rather than a zone field; Locale.US keeps digits
     * and separators the same whatever the device language.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    /**
     * Combines the time pattern from MiscUtil.getSystemTimeFormat with a short weekday, month and
     * day pattern, rendered in the device's default time zone.
     */
    private val headerFormatter = HeaderStringFormatter(
        context,
        MiscUtil.getSystemTimeFormat(context),
        "EEE MMM d",
        TimeZone.getDefault()
    )

    /**
     * Null means row clicks are ignored. The value is copied into each nested replacement adapter
     * when a child row is bound, so a later change only reaches rows bound afterwards.
     */
    var actionListener: GroupTimelineActionListener? = null

    init {
        // Because the pattern's 'Z' is only a literal character, the zone is set here so that
        // timestamps are read and written as GMT.
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
    }

    /**
     * Reports at least one child per group, so an occurrence with a null or empty member list
     * still gets one row, which bindChildViewHolder turns into the "no shift member" message; for
     * example, 3 members give 3 rows and 0 members give 1.
     */
    override fun getChildCount(groupPosition: Int): Int {
        val xmOnCall = items[groupPosition] as XMOnCall
        val size = xmOnCall.members?.data?.size ?: 0
        return if (size != 0) size else 1
    }

    /**
     * Binds one escalation member row in a fixed order: empty-shift check, footer and
     * delay-to-next row, identity and styling by recipient type, timeline dot label, click
     * handlers, absence indicator, then the nested replacements list. Because holders are
     * recycled, each visibility and alpha touched here is set on every path.
     */
    override fun bindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        val viewHolder = holder as GroupEscalationViewHolder

        val xmOnCall = items[groupPosition] as XMOnCall
        val xmmember = xmOnCall.members
        val totalMembers = xmmember?.total ?: 0

        // A total of zero, or no members object, shows only the placeholder text and skips the
        // rest of the binding.
        if (totalMembers == 0) {
            viewHolder.simpleLayoutVisibility(onlyShowNoShiftMemberText = true)
            return
        } else {
            viewHolder.simpleLayoutVisibility(onlyShowNoShiftMemberText = false)
        }

        val currentMember = getMemberAt(groupPosition, childPosition)

        // The footer closes the timeline, so only the last child shows it; with 3 children, only
        // childPosition 2 does.
        if (getChildCount(groupPosition) - 1 == childPosition)
            viewHolder.timelineGenericFooter.visibility = View.VISIBLE
        else
            viewHolder.timelineGenericFooter.visibility = View.GONE

        //If the member is escalated in then this member model should have the delay time set. Otherwise it is delayed by 0 and should be set to gone.
        val nextMember = getMemberAt(groupPosition, childPosition + 1)
        // The delay row describes the wait before the next member is notified; for the last child
        // getMemberAt returns null, so the row is hidden.
        if (nextMember != null && nextMember.delay != 0) {
            viewHolder.timelineDelayRow.visibility = View.VISIBLE
            val delayText = viewHolder.timelineDelayText
            // The minutes text is formatted on its own first so its position inside the full
            // sentence can be found: a delay of 5 is formatted with the minutes label, wrapped in
            // the delay sentence, and only that inner substring gets the colour and bold spans.
            val delayTextValueWithoutBold = context.getString(R.string.my_devices_time_label_m, nextMember.delay)
            val delayTextValue = context.getString(R.string.timeline_delay_text, delayTextValueWithoutBold)
            val spanString = SpannableString(delayTextValue)
            spanString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.xBlackText)),
                delayTextValue.indexOf(delayTextValueWithoutBold),
                delayTextValue.indexOf(delayTextValueWithoutBold) + delayTextValueWithoutBold.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spanString.setSpan(
                StyleSpan(Typeface.BOLD),
                delayTextValue.indexOf(delayTextValueWithoutBold),
                delayTextValue.indexOf(delayTextValueWithoutBold) + delayTextValueWithoutBold.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            delayText.text = spanString
        } else {
            viewHolder.timelineDelayRow.visibility = View.GONE
        }

        // The members of a non-empty shift are read as present here, after the total check above
        // and with childPosition within getChildCount.
        val absences = currentMember!!.absences?.data
        val recipient = currentMember.member!!
        val recipientType = recipient.recipientType
        var memberName: String? = null
        var memberDetails1: String? = null
        var memberDetails2: String? = null
        var iconResId = 0
        // The type switch below sets these flags, and they are applied afterwards, so each branch
        // only sets what differs from these defaults.
        var inactive = false
        // Dynamic teams are always dimmed but never tagged as inactive
        var dimmed = false
        var youTagVisible = false
        // Any listed absence, of any kind, counts as absent for dimming and for the absent
        // indicator.
        val absent: Boolean = (absences != null && absences.isNotEmpty())
        // Clears styling left over from a recycled holder before the type-specific values are
        // applied.
        viewHolder.clickableContainer.alpha = 1F
        viewHolder.inactiveTag.visibility = View.GONE

        // Unmatched recipient types fall to the empty branch, leaving the name and details null
        // and the icon id at 0.
        when (recipientType) {
            XMRecipientType.PERSON -> {
                recipient as XMPerson
                memberName = context.getString(R.string.space_separated_strings, recipient.firstName, recipient.lastName)
                memberDetails1 = context.getString(R.string.brackets, recipient.targetName)
                iconResId = R.drawable.ic_person_green
                inactive = recipient.status != XMRecipientStatus.ACTIVE
                // The "you" tag appears only when the person's id equals the signed-in account's
                // UUID.
                youTagVisible = (recipient.id == currentUser.userUUID)
            }
            XMRecipientType.GROUP_MEMBER_DEVICE -> {
                recipient as GroupMemberDevice
                memberName = context.getString(R.string.space_separated_strings, recipient.owner?.firstName, recipient.owner?.lastName)
                memberDetails1 = recipient.name
                // The second detail line depends on the device kind: a formatted number for text
                // and voice devices (an empty string when there is none, which keeps the view
                // visible), the address for email, and the description otherwise.
                memberDetails2 = when (recipient.deviceType) {
                    DeviceType.TEXT_PHONE, DeviceType.VOICE, DeviceType.VOICE_IVR ->
                        if (recipient.phoneNumber.isNullOrEmpty()) ""
                        else QuabeLorApplication_MembersInjector.buildDisplayNumber(recipient.country.orEmpty(), recipient.phoneNumber)
                    DeviceType.EMAIL -> recipient.emailAddress
                    else -> recipient.description
                }
                // Device types without a dedicated icon here, such as VOICE_IVR, keep iconResId,
                // which is still 0 at this point.
                iconResId = when (recipient.deviceType) {
                    DeviceType.APPLE_PUSH, DeviceType.ANDROID_PUSH -> R.drawable.ic_mobile_whitespace_border
                    DeviceType.EMAIL -> R.drawable.email_device_contact
                    DeviceType.TEXT_PHONE -> R.drawable.sms_device_contact
                    DeviceType.VOICE -> R.drawable.voice_device_contact
                    else -> iconResId
                }
                inactive = recipient.status != XMRecipientStatus.ACTIVE
            }
            XMRecipientType.GROUP -> {
                recipient as XMGroup
                memberName = recipient.targetName
                inactive = recipient.status != XMRecipientStatus.ACTIVE
                iconResId = R.drawable.ic_group_blue
            }
            // Dynamic teams get no status check; they set dimmed instead of inactive, so they are
            // greyed out but never show the inactive tag.
            XMRecipientType.DYNAMIC_TEAM -> {
                recipient as XMDynamicTeam
                memberName = recipient.targetName
                iconResId = R.drawable.dynamic_teams
                dimmed = true
            }
            else -> {
            }
        }

        // A null detail hides its view, while an empty string keeps the view visible with no text.
        if (memberDetails1 != null) {
            viewHolder.memberDetails.visibility = View.VISIBLE
            viewHolder.memberDetails.text = memberDetails1
        } else {
            viewHolder.memberDetails.visibility = View.GONE
        }

        if (memberDetails2 != null) {
            viewHolder.memberDetails2.visibility = View.VISIBLE
            viewHolder.memberDetails2.text = memberDetails2
        } else {
            viewHolder.memberDetails2.visibility = View.GONE
        }

        viewHolder.icon.setImageResource(iconResId)
        viewHolder.memberName.text = memberName
        viewHolder.youTag.visibility = if (youTagVisible) View.VISIBLE else View.GONE

        // All six views share one alpha, so a dimmed row fades evenly; being inactive, a dynamic
        // team or absent is each enough to dim it.
        if (inactive || dimmed || absent) {
            viewHolder.apply {
                //Dim the row
                icon.alpha = .423F
                this.memberName.alpha = .423F
                youTag.alpha = .423F
                inactiveTag.alpha = .423F
                memberDetails.alpha = .423F
                this.memberDetails2.alpha = .423F
            }
        } else {
            viewHolder.apply {
                icon.alpha = 1F
                this.memberName.alpha = 1F
                youTag.alpha = 1F
                inactiveTag.alpha = 1F
                memberDetails.alpha = 1F
                this.memberDetails2.alpha = 1F
            }
        }

        // The inactive tag was hidden in the reset above, so only inactive recipients show it.
        if (inactive)
            viewHolder.inactiveTag.visibility = View.VISIBLE

        val timelineAboveDot = viewHolder.timelineAboveDot
        val timelineDotText = viewHolder.timelineDotText

        // The first member is labelled with the start text, and the line above its dot is made
        // INVISIBLE, which keeps its space in the layout because nothing comes before it.
        if(childPosition == 0) {
            timelineDotText.visibility= View.VISIBLE
            timelineDotText.setText(R.string.start_label)
            timelineAboveDot.visibility = View.INVISIBLE
        } else {
            //If the member is escalated in then this member model should have the delay time set. Otherwise it is delayed by 0
            //and should be set to gone.
            val currentMember2 = getMemberAt(groupPosition, childPosition)
            // Later members with a non-zero delay show the minutes since the start: delays of 0, 5
            // and 10 show 15 on the third row, summing indices 0 through 2 inclusive.
            if (currentMember2 != null && currentMember2.delay != 0) {
                timelineDotText.visibility= View.VISIBLE
                var delay = 0
                val members = items[groupPosition].members!!.data
                for (index in 0..childPosition) {
                    delay += members[index].delay
                }
                timelineDotText.text = context.getString(R.string.my_devices_time_label_m, delay)
                timelineAboveDot.visibility = View.VISIBLE
            } else {
                // A member with a delay of 0 shows no label but keeps the connecting line above
                // its dot.
                timelineDotText.visibility = View.GONE
                timelineAboveDot.visibility = View.VISIBLE
            }
        }

        //Setup click listeners.
        viewHolder.clickableContainer.setOnClickListener {
            // Each bind replaces this listener, so it reports the member the holder was last bound
            // to; each cast matches the recipient type checked in the same branch.
            when (currentMember.member.recipientType) {
                XMRecipientType.PERSON -> actionListener?.onPersonClicked(currentMember.member as XMPerson, xmOnCall)
                XMRecipientType.GROUP -> actionListener?.onGroupClicked(currentMember.member as XMGroup)
                XMRecipientType.GROUP_MEMBER_DEVICE -> actionListener?.onDeviceClicked(currentMember.member as GroupMemberDevice)
                XMRecipientType.DYNAMIC_TEAM -> actionListener?.onDynamicTeamClicked(currentMember.member as XMDynamicTeam)
                else -> {
                } // do nothing
            }
        }

        // Long presses are consumed on every row by returning true, but only device members reach
        // the listener.
        viewHolder.clickableContainer.setOnLongClickListener {
            val device = currentMember.member as? GroupMemberDevice
            if (device != null) {
                actionListener?.onDeviceLongClicked(device)
            }

            true
        }

        val start = (items[groupPosition] as XMOnCall).start
        val end = (items[groupPosition] as XMOnCall).end

        if (absent) {
            viewHolder.absentIndicator.visibility = View.VISIBLE
        } else {
            viewHolder.absentIndicator.visibility = View.GONE
        }

        // Shown when the occurrence lacks a start or end, hidden when there are no absences, and,
        // for a single absence, hidden only if it is a temporary vacancy whose start and end equal
        // the occurrence's; two or more absences always show it. With a 09:00–17:00 shift, a
        // 09:00–17:00 vacancy hides the list, and a 12:00–17:00 one shows it.
        val shouldDisplayReplacements: Boolean
        if (start == null || end == null) {
            shouldDisplayReplacements = true
        } else if (absences.isNullOrEmpty()) {
            shouldDisplayReplacements = false
        } else if (absences.size == 1) {
            val vacancy = absences[0] as? XMTemporaryVacancy
            shouldDisplayReplacements = !(vacancy != null && start == vacancy.start && end == vacancy.end)
        } else {
            shouldDisplayReplacements = true
        }

        if (shouldDisplayReplacements) {
            viewHolder.replacementsLayout.visibility = View.VISIBLE
            // A new layout manager and adapter are created on every bind of this row.
            viewHolder.replacementsList.layoutManager = LinearLayoutManager(viewHolder.replacementsList.context)
            viewHolder.replacementsList.adapter = GroupTimelineReplacementAdapter(context, currentUser, xmOnCall, absences.orEmpty())
        } else {
            viewHolder.replacementsLayout.visibility = View.GONE
            // The hidden branch still installs a fresh adapter with an empty list, so a recycled
            // holder never keeps a previous member's replacements.
            viewHolder.replacementsList.layoutManager = LinearLayoutManager(viewHolder.replacementsList.context)
            viewHolder.replacementsList.adapter = GroupTimelineReplacementAdapter(context, currentUser, xmOnCall, listOf())
        }

        (viewHolder.replacementsList.adapter as? GroupTimelineReplacementAdapter)?.apply {
            // Passes this adapter's listener on, so clicks on replacement rows reach the same
            // handler.
            actionListener = this@GroupTimelineExpandableAdapter.actionListener
        }
    }

    override fun bindParentViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // Holders of any other type are left as they are. The arrow is set from the current
        // expansion state because a header can be rebound after it is toggled.
        val viewHolder = holder as? HeaderHolder ?: return

        val expandCollapseIconId = if (isExpanded(groupPosition)) R.drawable.white_arrow_up else R.drawable.white_arrow_down
        viewHolder.expandCollapseIcon.setImageResource(expandCollapseIconId)

        viewHolder.groupName.text = groupName
        viewHolder.groupName.hideIfEmpty()

        viewHolder.shiftName.text = items[groupPosition].shift?.name
        viewHolder.shiftName.hideIfEmpty()

        // The recurrence and the time range are passed to listOfNotNull, so a null one is dropped,
        // the separator appears only when both are present, and an empty result hides the view.
        val shiftRecurrence = headerFormatter.formatRecurrence(items[groupPosition].shift?.recurrence)
        val timeRange = headerFormatter.formatTimeRange(items[groupPosition])

        viewHolder.shiftHours.text = listOfNotNull(shiftRecurrence, timeRange).joinToString(separator = " ⋅ ")
        viewHolder.shiftHours.hideIfEmpty()

        viewHolder.shiftDates.text = headerFormatter.formatDateRange(items[groupPosition])
        viewHolder.shiftDates.hideIfEmpty()
    }

    override fun onExpandedChanged(holder: RecyclerView.ViewHolder, expanded: Boolean, groupPosition: Int) {
        // Runs when a group is toggled and updates only the arrow, without rebinding the rest of
        // the header.
        val expandCollapseIconId = if (expanded) R.drawable.white_arrow_up else R.drawable.white_arrow_down
        (holder as HeaderHolder).expandCollapseIcon.setImageResource(expandCollapseIconId)
    }

    /**
     * Returns null for any position outside 0 until getChildCount, which is how the last child
     * finds that there is no next member.
     */
    private fun getMemberAt(groupPosition: Int, childPosition: Int): XMShiftOccurrenceMember? {
        val xmOnCall = items[groupPosition] as XMOnCall
        return if(childPosition in 0..(getChildCount(groupPosition) - 1)) {
            xmOnCall.members!!.data[childPosition]
        } else {
            null
        }

    }

    /**
     * This sets GONE when the text is empty and VISIBLE otherwise.
     */
    private fun TextView.hideIfEmpty() {
        // A null text and an empty one both count as empty.
        visibility = if (text == null || text.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Looks up the header views once per inflated view, so binds reuse them.
     */
    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shiftHours: TextView = itemView.findViewById(R.id.shift_hours)
        val shiftDates: TextView = itemView.findViewById(R.id.shift_dates)
        val groupName: TextView = itemView.findViewById(R.id.group_name)
        val shiftName: TextView = itemView.findViewById(R.id.shift_name)
        val expandCollapseIcon: ImageView = itemView.findViewById(R.id.expand_collapse_icon)
    }

    /**
     * Looks up the member row views once per inflated view; detailsContainer and noShiftMemberText
     * are switched only by simpleLayoutVisibility.
     */
    class GroupEscalationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val memberName: TextView = itemView.findViewById(R.id.member_name)
        val memberDetails: TextView = itemView.findViewById(R.id.member_details)
        val memberDetails2: TextView = itemView.findViewById(R.id.member_details_2)
        val timelineAboveDot: View = itemView.findViewById(R.id.timeline_above_dot)
        val timelineDotText: TextView = itemView.findViewById(R.id.timeline_dot_text)
        val timelineDelayText: TextView = itemView.findViewById(R.id.timeline_delay_text)
        val timelineDelayRow: View = itemView.findViewById(R.id.timeline_delay_row)
        val timelineGenericFooter: View = itemView.findViewById(R.id.timeline_generic_footer)
        val clickableContainer: View = itemView.findViewById(R.id.clickable_container)
        val inactiveTag: View = itemView.findViewById(R.id.inactive_tag)
        val youTag: View = itemView.findViewById(R.id.you_tag)
        val detailsContainer: View = itemView.findViewById(R.id.details_container)
        val noShiftMemberText: View = itemView.findViewById(R.id.no_shift_member_text)
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val absentIndicator: TextView = itemView.findViewById(R.id.absent_indicator)
        val replacementsLayout: LinearLayout = itemView.findViewById(R.id.replacements_layout)
        val replacementsList: RecyclerView = itemView.findViewById(R.id.replacements_list)
    }

    /**
     * Switches a member row between its normal layout and the lone "no shift member" message; the
     * two visibilities are always opposite. With false, the footer and delay row become visible
     * here and are then set again by bindChildViewHolder.
     */
    private fun GroupEscalationViewHolder.simpleLayoutVisibility(onlyShowNoShiftMemberText: Boolean) {

        val rowAndDetailsVisibility = if(onlyShowNoShiftMemberText) { View.GONE} else { View.VISIBLE }
        val noShiftMemberVisibility = if(onlyShowNoShiftMemberText) { View.VISIBLE} else { View.GONE }

        timelineGenericFooter.visibility = rowAndDetailsVisibility
        timelineDelayRow.visibility = rowAndDetailsVisibility
        detailsContainer.visibility = rowAndDetailsVisibility

        noShiftMemberText.visibility = noShiftMemberVisibility
    }

}
