package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Parcels an XMSite as an int handle followed by its fields. read must consume the fields in
 * exactly the order write emits them.
 */
class `XMSite$$Parcelable`(private val site: XMSite?) : Parcelable, ParcelWrapper<XMSite?> {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        `XMSite$$Parcelable`.write(site, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): XMSite? {
        return site
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`XMSite$$Parcelable`> = object : Parcelable.Creator<`XMSite$$Parcelable`> {

            override fun createFromParcel(source: Parcel): `XMSite$$Parcelable` {
                return `XMSite$$Parcelable`(`XMSite$$Parcelable`.read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`XMSite$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(pc: Parcel, c: IdentityCollection): XMSite? {
            // Every record starts with the handle that write emitted. A null site is the collection's
            // first entry, so it comes back from get without any fields.
            val nextHandle = pc.readInt()
            if (c.containsKey(nextHandle)) {
                return if (c.isReserved(nextHandle)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else c.get<XMSite>(nextHandle)
            }
            val reservation = c.reserve()
            val site = XMSite()
            c.put(reservation, site)

            site.id = pc.readString()
            site.name = pc.readString()
            site.country = pc.readString()
            c.put(nextHandle, site)

            return site
        }

        @JvmStatic
        fun write(site: XMSite?, dest: Parcel, parcelableFlags: Int, c: IdentityCollection) {
            val cachedHandle = c.getKey(site)
            // -1 means the instance has not been written yet
            if (cachedHandle != -1) {
                dest.writeInt(cachedHandle)
                return
            }
            // The collection holds null from the start, so only a non-null site gets here.
            dest.writeInt(c.put(site!!))
            dest.writeString(site.id)
            dest.writeString(site.name)
            dest.writeString(site.country)
        }
    }
}
