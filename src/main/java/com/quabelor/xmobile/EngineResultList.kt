/*
 * Holds the results list of engines from a JSON response with its actualSize count, parcelable for
 * passing between Android components.
 */
package com.quabelor.xmobile

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.Engine
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EngineResultList (
  @JsonProperty("actualSize")
  val actualSize: Int,
  @JsonProperty("results")
  val engines: List<Engine>
) : Parcelable
