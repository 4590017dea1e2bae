/*
 * A section of type EMPTY_SECTION with no JSON creator, built directly or from a parcel.
 */
package com.quabelor.xmobile.model.section

import android.os.Parcel

import com.quabelor.xmobile.model.Section

class EmptySection : Section<EmptySection> {

    constructor() : super(Type.EMPTY_SECTION)

    constructor(parcel: Parcel) : super(parcel, Type.EMPTY_SECTION, EmptySection::class.java)
}
