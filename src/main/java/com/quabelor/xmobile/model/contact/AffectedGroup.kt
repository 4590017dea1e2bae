/*
 * A parcelable group target whose selection flag is the only mutable field.
 */
package com.quabelor.xmobile.model.contact

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class AffectedGroup(
    val id: String,
    val recipientType: String,
    val targetName: String,
    var selected: Boolean
): Parcelable {

    companion object
}
