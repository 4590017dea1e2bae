/*
 * Holds one event suppression match and flattens it into an Android Parcel field by field, with
 * the companion CREATOR reading the same fields back in the same order. writeToParcel and
 * createFromParcel must stay in lockstep: adding, removing or reordering a field on one side
 * without the other misaligns every later read. The integration and recipients objects are written
 * through their own writeToParcel and read back through their CREATORs directly, not through
 * writeParcelable.
 */
package com.quabelor.xmobile.model.xm.eventsuppression

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.quabelor.xmobile.model.xm.XMEventPriority
import com.quabelor.xmobile.model.xm.XMPersonReference
import com.quabelor.xmobile.model.xm.XMRecipientResultList
import com.quabelor.xmobile.model.xm.eventsuppression.embed.XMSuppressionIntegration
import java.util.Date

/**
 * An event suppression match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class XMSuppressionMatch (
    val id: String,
    val eventId: String,
    val integration: XMSuppressionIntegration? = null,
    val recipients: XMRecipientResultList,
    val priority: XMEventPriority,
    val submitter: XMPersonReference,
    val created: Date,
    val properties: Map<String, Any> = mapOf()
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(eventId)
        // A 1/0 int flag comes before the optional integration so the reader knows whether
        // integration bytes follow; a null integration writes only 0.
        if (integration != null) {
            parcel.writeInt(1)
            integration.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        recipients.writeToParcel(parcel, 0)
        // Priority is sent as its enum constant name and restored with valueOf, which throws if
        // the name matches no constant.
        parcel.writeString(priority.name)
        parcel.writeParcelable(submitter, flags)
        parcel.writeSerializable(created)
        // Properties are written as a count followed by key/value pairs; two entries write 2,
        // key1, value1, key2, value2.
        parcel.writeInt(properties.size)
        properties.forEach {
            parcel.writeString(it.key)
            parcel.writeValue(it.value)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<XMSuppressionMatch> {
            override fun createFromParcel(parcel: Parcel): XMSuppressionMatch {
                // The !! assertions throw on a null string, matching the non-null constructor
                // parameters.
                val id = parcel.readString()!!
                val eventId = parcel.readString()!!
                val integration = parcel.readInt().let {
                    if (it != 0) XMSuppressionIntegration.CREATOR.createFromParcel(parcel) else null
                }
                val recipients = XMRecipientResultList.CREATOR.createFromParcel(parcel)
                val priority = XMEventPriority.valueOf(parcel.readString()!!)
                val submitter = parcel.readParcelable<XMPersonReference>(XMSuppressionMatch::class.java.classLoader)!!
                // created is restored through Java serialization and cast back to Date.
                val created = parcel.readSerializable() as Date
                val properties = parcel.readInt().let {
                    val properties = mutableMapOf<String, Any>()
                    // Reads exactly the number of pairs announced by the count, in the order they
                    // were written.
                    repeat(it) {
                        val key = parcel.readString()!!
                        val value = parcel.readValue(Any::class.java.classLoader)!!
                        properties[key] = value
                    }
                    properties
                }

                return XMSuppressionMatch(id, eventId, integration, recipients, priority, submitter, created, properties)
            }

            override fun newArray(size: Int): Array<XMSuppressionMatch?> = arrayOfNulls(size)
        }
    }
}
