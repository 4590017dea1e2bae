/*
 * Holds one shift-start reminder entry parsed from JSON; unknown keys are ignored and it can
 * travel as a Parcelable.
 */
package com.quabelor.xmobile.model.OnCallReminderConfig

import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class OnCallReminderShiftStartConfigObject(
    @JsonProperty("remindTimeBeforeShiftStartInMinutes") val remindTimeBeforeShiftStartInMinutes: Int
): Parcelable
