/*
 * Describes the member side of a membership: an id, a recipient type and a target name that are
 * required, plus optional device and name fields. All of them are packed into a Parcel as seven
 * strings followed by the links.
 */
package com.quabelor.xmobile.model.xm.groups

import android.os.Parcel
import android.os.Parcelable
import com.quabelor.xmobile.model.xm.XMLinks

open class XMMembershipMember(
        val id: String,
        val deviceType: String? = null,
        val name: String? = null,
        val recipientType: String,
        val targetName: String,
        val firstName: String? = null,
        val lastName: String? = null,
        val links: XMLinks
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This write order is the read order in createFromParcel. Inserting or moving a field in
        // one place without the other shifts every later value.
        dest.writeString(id)
        dest.writeString(deviceType)
        dest.writeString(name)
        dest.writeString(recipientType)
        dest.writeString(targetName)
        dest.writeString(firstName)
        dest.writeString(lastName)
        links.writeToParcel(dest, 0)
    }

    class Creator : Parcelable.Creator<XMMembershipMember> {
        override fun createFromParcel(source: Parcel): XMMembershipMember {
            // Only id, recipientType and targetName are forced with !!. The four optional strings
            // are passed by position and may come back null, since writeString accepts null.
            return XMMembershipMember(
                    source.readString()!!,
                    source.readString(),
                    source.readString(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    source.readString(),
                    XMLinks.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<XMMembershipMember?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMMembershipMember> = Creator()
    }
}
