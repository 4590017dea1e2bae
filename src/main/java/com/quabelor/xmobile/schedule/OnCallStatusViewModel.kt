/*
 * Drives the on-call status panel through observable fields that a data-binding layout reads.
 * setSchedule writes the status line and the on-call/off-duty flags, then hands over to
 * updateCountdown. updateCountdown turns the time left until the schedule's until date into a
 * primary and a secondary count with units. A CountDownTimer aimed at that date calls
 * updateCountdown again every minute and calls onExpired when the date passes. The host supplies
 * onExpired and the title provider, and calls cancelCountdown when it goes away; the timer and its
 * end time are the state shared by these paths.
 */
package com.quabelor.xmobile.schedule

import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import com.quabelor.xmobile.R
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.model.schedule.Schedule
import com.quabelor.xmobile.utils.Duration
import java.util.Date
import java.util.Locale

class OnCallStatusViewModel(app: QuabeLorApplication) : AndroidViewModel(app) {

    val statusText = ObservableField<CharSequence>()
    val statusVisible = ObservableBoolean(true)
    val onCallVisible = ObservableBoolean()
    val offDutyVisible = ObservableBoolean()
    val onCallActive = ObservableBoolean()
    val countText = ObservableField<String>()
    val countVisible = ObservableBoolean()
    val unitText = ObservableField(app.getString(R.string.hrs))
    val unitVisible = ObservableBoolean()
    val secondaryCountText = ObservableField<String>()
    val secondaryCountVisible = ObservableBoolean()
    val secondaryUnitText = ObservableField(app.getString(R.string.m))
    val secondaryUnitVisible = ObservableBoolean()
    val hasTimeRemaining = ObservableBoolean()
    val noTimeRemaining = ObservableBoolean()

    private var countDownTimer: CountDownTimer? = null
    /**
     * End time of the running timer; comparing against it tells updateCountdown whether the timer
     * must be replaced.
     */
    private var countDownEndTime: Long? = null
    private var schedule: Schedule? = null
    /**
     * Returns a string resource id for the filter title, or null for no prefix.
     */
    private var titleProvider: (() -> Int?)? = null
    private val refreshIntervalMillis = DateUtils.MINUTE_IN_MILLIS
    /**
     * 24, a day over an hour in milliseconds; both values fit in an Int, so toInt loses nothing.
     * daysPerWeek below works out to 7 the same way (604,800,000 / 86,400,000).
     */
    private val hoursPerDay = DateUtils.DAY_IN_MILLIS.toInt() / DateUtils.HOUR_IN_MILLIS.toInt()
    private val daysPerWeek = DateUtils.WEEK_IN_MILLIS.toInt() / DateUtils.DAY_IN_MILLIS.toInt()
    /**
     * Below this many hours the countdown switches from hours to minutes.
     */
    private val minHours = 1

    /**
     * Called from the timer's onFinish when the until time passes.
     */
    var onExpired: (() -> Unit)? = null

    /**
     * A null schedule leaves the status text and on-call flags as they were; only the countdown
     * part is refreshed, and it then shows no time remaining.
     */
    fun setSchedule(schedule: Schedule?) {
        this.schedule = schedule
        schedule?.let {
            if (it.onCall) {
                // the filter title prefixes the status, except for the "all" filter
                val scheduleName = titleProvider?.invoke()?.let { onCallPrefixStringId ->
                    if (onCallPrefixStringId == R.string.schedule_all) null else getApplication<QuabeLorApplication>().getString(onCallPrefixStringId)
                } ?: ""
                // Colour and bold run from index scheduleName.length to the end of the formatted
                // text; with an empty prefix that is the whole string.
                statusText.set(
                        SpannableString(getApplication<QuabeLorApplication>().getString(R.string.space_separated_strings,
                                scheduleName,
                                getApplication<QuabeLorApplication>().getString(R.string.on_call).uppercase(Locale.getDefault()))).apply {
                            setSpan(ForegroundColorSpan(getApplication<QuabeLorApplication>().resources.getColor(R.color.xGreen)), scheduleName.length,
                                    length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(StyleSpan(Typeface.BOLD), scheduleName.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        })
                onCallVisible.set(true)
                offDutyVisible.set(false)
                onCallActive.set(true)
            } else {
                // With an empty prefix the red span below covers the whole formatted string.
                val scheduleName = ""
                statusText.set(
                        SpannableString(getApplication<QuabeLorApplication>().getString(R.string.space_separated_strings,
                                scheduleName,
                                getApplication<QuabeLorApplication>().getString(R.string.shift_day_off).uppercase(Locale.getDefault()))).apply {
                            setSpan(ForegroundColorSpan(getApplication<QuabeLorApplication>().getColor(R.color.xRed)), scheduleName.length,
                                    length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(StyleSpan(Typeface.BOLD), scheduleName.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        })
                onCallVisible.set(false)
                offDutyVisible.set(true)
                onCallActive.set(false)
            }
        }
        updateCountdown()
    }

    private fun updateCountdown() {

        // Without an until time the countdown part is hidden; the running timer, if any, is not
        // touched here.
        if (schedule?.until == null) {
            noTimeRemaining.set(true)
            hasTimeRemaining.set(false)
            return
        }

        val endTime = Date(schedule!!.until!!.time)
        // A new timer replaces the running one whenever the end time changes. A
        // passed end time gives zero or less, and CountDownTimer then calls onFinish at once.
        if (countDownTimer === null || countDownEndTime != endTime.time) {
            countDownTimer?.cancel()
            countDownEndTime = endTime.time
            countDownTimer = OnCallCountDownTimer(endTime.time - Date().time).apply {
                start()
            }
        }

        // Both flags are cleared first, and each branch below sets exactly one of them.
        noTimeRemaining.set(false)
        hasTimeRemaining.set(false)

        // Measured from now on every call, so each minute tick moves the display forward.
        var timeDiff = Duration(Date().time, schedule!!.until!!.time)

        // Ranges: under 1 hour shows minutes only; 1 to 24 hours shows hours and two-digit
        // minutes; over 24 hours and under 7 days shows days and two-digit hours; anything longer
        // shows no time remaining.
        if (timeDiff.hours < minHours) {
            countText.set(timeDiff.minutes.toString())
            unitText.set(getApplication<QuabeLorApplication>().resources.getText(R.string.min).toString())
            // The secondary texts are emptied rather than hidden, so their visibility flags keep
            // whatever an earlier range set.
            secondaryCountText.set("")
            secondaryUnitText.set("")

            countVisible.set(true)
            unitVisible.set(true)
            hasTimeRemaining.set(true)

        } else {
            if (timeDiff.hours <= hoursPerDay) {
                val hours = timeDiff.hours
                val minutes = timeDiff.minutes

                countText.set(hours.toString())
                secondaryCountText.set(String.format("%02d", minutes))
                secondaryUnitText.set(getApplication<QuabeLorApplication>().resources.getText(R.string.m).toString())

                // The singular label is used only for exactly one hour; 2 to 24 hours use the
                // plural.
                if (hours == 1L) {
                    unitText.set(getApplication<QuabeLorApplication>().resources.getText(R.string.hr).toString())
                } else {
                    unitText.set(getApplication<QuabeLorApplication>().resources.getText(R.string.hrs).toString())
                }

                countVisible.set(true)
                unitVisible.set(true)
                secondaryCountVisible.set(true)
                secondaryUnitVisible.set(true)
                hasTimeRemaining.set(true)
            } else {
                if (timeDiff.days < daysPerWeek) {
                    val days = timeDiff.days
                    // Leftover hours after whole days: if Duration gives hours = 30 and days = 1,
                    // the panel shows 1 days and 06 hrs.
                    val hours = timeDiff.hours - timeDiff.days * 24

                    countText.set(days.toString())
                    unitText.set("days")
                    secondaryCountText.set(String.format("%02d", hours))
                    secondaryUnitText.set(getApplication<QuabeLorApplication>().resources.getText(R.string.hrs).toString())

                    countVisible.set(true)
                    unitVisible.set(true)
                    secondaryCountVisible.set(true)
                    secondaryUnitVisible.set(true)
                    hasTimeRemaining.set(true)
                } else {
                    noTimeRemaining.set(true)
                    hasTimeRemaining.set(false)
                }
            }
        }


    }

    /**
     * Nulling the field makes the next updateCountdown start a new timer even for an unchanged end
     * time, since the replace check also fires on a null timer.
     */
    fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun setTitleProvider(provider: (() -> Int?)?) {
        titleProvider = provider
    }

    /**
     * Inner class so the callbacks can reach updateCountdown and onExpired; it ticks once per
     * refreshIntervalMillis, one minute.
     */
    private inner class OnCallCountDownTimer(timeInFutureMillis: Long) : CountDownTimer(timeInFutureMillis, refreshIntervalMillis) {

        /**
         * Each tick re-runs updateCountdown; the end time is unchanged then, so no timer is
         * replaced.
         */
        override fun onTick(millisUntilFinished: Long) = updateCountdown()

        /**
         * The timer field stays set after finishing, so no new timer starts until cancelCountdown
         * runs or the end time changes.
         */
        override fun onFinish() {
            onExpired?.invoke()
        }
    }
}
