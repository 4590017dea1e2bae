package com.quabelor.xmobile.model.sendEvent

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * bridgeNumber is null for the QUABELOR_BRIDGE type and is then left out of the JSON.
 */
@Parcelize
@JsonInclude(JsonInclude.Include.NON_NULL)
data class SendEventConference(
    @JsonProperty("name") val name: String,
    @JsonProperty("bridgeNumber") val bridgeNumber: String?
) : Parcelable
