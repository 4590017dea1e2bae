/*
 * Models a JSON reply of shift-start reminder settings, read by Jackson and passable as a
 * Parcelable.
 */
package com.quabelor.xmobile.model.OnCallReminderConfig

import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import kotlinx.android.parcel.Parcelize

/**
 * Unknown keys are skipped; the "data" key fills the list.
 */
@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class OnCallReminderShiftStartConfig(
    @JsonProperty("count") val count: Int,
    @JsonProperty("total") val total: Int,
    @JsonProperty("data") var onCallReminderShiftStartConfigObjects: List<OnCallReminderShiftStartConfigObject>? = null
) : Parcelable
