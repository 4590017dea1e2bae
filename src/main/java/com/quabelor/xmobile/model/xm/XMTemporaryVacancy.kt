/*
 * A temporary absence with no fields beyond the base ones, marked by the VACANCY type. It parcels
 * exactly like the base class and is equal only to another vacancy with equal base fields.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable

class XMTemporaryVacancy : XMTemporaryAbsence {

    /**
     * Presets the type so that vacancies built in code carry VACANCY before any JSON is read.
     */
    constructor() : super() {
        absenceType = XMTemporaryAbsenceType.VACANCY
    }

    constructor(parcel: Parcel) : super(parcel)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is XMTemporaryVacancy) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }
        return true
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<XMTemporaryVacancy> = object :
            Parcelable.Creator<XMTemporaryVacancy> {
            override fun createFromParcel(parcel: Parcel): XMTemporaryVacancy {
                return XMTemporaryVacancy(parcel)
            }

            override fun newArray(size: Int): Array<XMTemporaryVacancy?> {
                return arrayOfNulls(size)            }
        }
    }
}
