/*
 * Carries a Country across an Android Parcel through static read and write routines that CREATOR
 * and writeToParcel call, each with a fresh IdentityCollection that is shared only within that one
 * call. write emits a handle and then the fields, and read consumes them in the same order.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Country$$Parcelable`(private val country: Country) : Parcelable, ParcelWrapper<Country> {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        `Country$$Parcelable`.write(country, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): Country {
        return country
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Country$$Parcelable`> = object : Parcelable.Creator<`Country$$Parcelable`> {

            override fun createFromParcel(source: Parcel): `Country$$Parcelable` {
                return `Country$$Parcelable`(`Country$$Parcelable`.read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Country$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(pc: Parcel, c: IdentityCollection): Country {
            // The handle written by write comes first. A handle already in the collection means
            // this Country was decoded earlier in the same parcel, and no fields follow it.
            val nextHandle = pc.readInt()
            if (c.containsKey(nextHandle)) {
                // A handle that is reserved but not yet filled means the reader has looped back
                // into an instance it is still building, so decoding stops with an exception.
                return if (c.isReserved(nextHandle)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else c.get<Country>(nextHandle)
            }
            val reservation = c.reserve()
            val country = Country()
            c.put(reservation, country)

            // Field order here mirrors write exactly: continent, code3, code, name, the 1/0
            // availability int, description, language, id, dialingCode. Reordering either side
            // shifts every later value.
            country.continent = pc.readString()
            country.code3 = pc.readString()
            country.code = pc.readString()
            country.name = pc.readString()
            country.isAvailable = pc.readInt() == 1
            country.description = pc.readString()
            country.language = pc.readString()
            country.id = pc.readString()
            country.dialingCode = pc.readString()
            c.put(nextHandle, country)

            return country
        }

        @JvmStatic
        fun write(country: Country, dest: Parcel, parcelableFlags: Int, c: IdentityCollection) {
            val cachedHandle = c.getKey(country)
            // -1 means the instance has not been written yet
            if (cachedHandle != -1) {
                // A repeated instance writes only its handle. A Country written twice gives its
                // handle plus nine fields, then the bare handle, which read maps back to the same
                // object.
                dest.writeInt(cachedHandle)
                return
            }
            val pos = c.put(country)
            dest.writeInt(pos)

            dest.writeString(country.continent)
            dest.writeString(country.code3)
            dest.writeString(country.code)
            dest.writeString(country.name)
            dest.writeInt(if (country.isAvailable) 1 else 0)
            dest.writeString(country.description)
            dest.writeString(country.language)
            dest.writeString(country.id)
            dest.writeString(country.dialingCode)
        }
    }
}
