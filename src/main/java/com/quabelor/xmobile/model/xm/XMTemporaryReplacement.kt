/*
 * A temporary absence in which a given person stands in for the absent member, adding one
 * replacement reference to the base fields. Its parcel layout is the base layout followed by the
 * replacement, so writeToParcel calls super first and the parcel constructor reads through
 * super(parcel) before reading the replacement.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class XMTemporaryReplacement : XMTemporaryAbsence {

    @JsonProperty("replacement")
    var replacement: XMPersonReference? = null

    /**
     * Sets the type that Jackson would otherwise read from JSON, so instances built in code still
     * report REPLACEMENT.
     */
    constructor() : super() {
        absenceType = XMTemporaryAbsenceType.REPLACEMENT
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is XMTemporaryReplacement) {
            return false
        }

        // The base check covers the seven shared fields; because of the type check above, a plain
        // XMTemporaryAbsence never compares equal here.
        if (!super.equals(other)) {
            return false
        }

        if (replacement != other.replacement) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (replacement?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeParcelable(replacement, flags)
    }

    constructor(parcel: Parcel) : super(parcel) {
        replacement = parcel.readParcelable<XMPersonReference>(
            XMPersonReference::class.java.classLoader)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<XMTemporaryReplacement> = object :
            Parcelable.Creator<XMTemporaryReplacement> {
            override fun createFromParcel(parcel: Parcel): XMTemporaryReplacement {
                return XMTemporaryReplacement(parcel)
            }

            override fun newArray(size: Int): Array<XMTemporaryReplacement?> {
                return arrayOfNulls(size)            }
        }
    }
}
