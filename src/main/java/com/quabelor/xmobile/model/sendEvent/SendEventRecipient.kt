/*
 * Names one event target and, optionally, its devices. Jackson leaves out either field while it is
 * null.
 */
package com.quabelor.xmobile.model.sendEvent

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonInclude(JsonInclude.Include.NON_NULL)
class SendEventRecipient(
    @JsonProperty("targetName") var targetName: String? = null,
    @JsonProperty("devices") var devices: List<String>? = null
) : Parcelable
