/*
 * Holds the results list of forms from a JSON response with its actualSize count, parcelable for
 * passing between Android components.
 */
package com.quabelor.xmobile

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.Form
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FormResultList (
  @JsonProperty("actualSize")
  val actualSize: Int,
  @JsonProperty("results")
  val forms: List<Form>
) : Parcelable
