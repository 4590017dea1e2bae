/*
 * Wraps a list of event annotations with count and total numbers; it ignores unknown JSON keys and
 * is Parcelable.
 */
package com.quabelor.xmobile.model.xm.eventsannotation.embed

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class XMEventAnnotationResultList(val count: Int, val total: Int, val data: List<XMEventAnnotation>) : Parcelable
