/*
 * Carries only the comment text for a new annotation; unknown JSON keys are ignored.
 */
package com.quabelor.xmobile.model.xm.eventsannotation.embed

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class XMPostEventAnnotation(val comment: String) : Parcelable
