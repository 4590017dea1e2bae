/*
 * Describes a workflow recipient. Jackson fills it from JSON, and it travels between Android
 * components as a Parcelable. Builder copies every field of an existing Recipient, lets callers
 * replace most of them, and builds a new instance. getDisplayName turns the recipient into one
 * display line, choosing a format by the ordinal of its type.
 */
package com.quabelor.xmobile.model.workflow

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonFormat
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.RecipientType

@JsonIgnoreProperties(ignoreUnknown = true)
data class Recipient(
        @JsonProperty("id") val id: String? = null,
    @JsonProperty("targetName") val targetName: String? = null,
        @JsonFormat(shape = JsonFormat.Shape.OBJECT)
    @JsonProperty("recipientType") val type: RecipientType? = null,
    @JsonProperty("firstName") var firstName: String? = null,
    @JsonProperty("lastName") var lastName: String? = null,
    @JsonProperty("deviceType") val deviceType: String? = null,
    @JsonProperty("deviceName") val deviceName: String? = null,
    @JsonProperty("description") val description: String? = null
): Parcelable {

    // START supporting class 'Parcelable'

    override fun describeContents() = 0

    /**
     * Reads the eight fields in the order writeToParcel writes them. The type slot starts with a
     * flag, 0 for null, and is otherwise followed by the enum name, which valueOf must match.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else RecipientType.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(targetName)
        type?.let { it -> dest.writeInt(1); dest.writeString(it.name) } ?:  dest.writeInt(0)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(deviceType)
        dest.writeString(deviceName)
        dest.writeString(description)
    }

    // END supporting class 'Parcelable'
    // START supporting class 'Creator'

    companion object CREATOR : Parcelable.Creator<Recipient> {
        override fun createFromParcel(parcel: Parcel): Recipient {
            return Recipient(parcel)
        }
        override fun newArray(size: Int): Array<Recipient?> {
            return arrayOfNulls(size)
        }
    }

    //  END supporting class 'Creator'
    class Builder(original: Recipient) {
        /**
         * The Builder keeps its own copy of each field, filled from the original in init. id and
         * description have no setters, so they always come from the original.
         */
        private var id: String?
        private var targetName: String?
        private var type: RecipientType?
        private var firstName: String?
        private var lastName: String?
        private var deviceType: String?
        private var deviceName: String?
        private var description: String?
        constructor(): this(Recipient()) { }
        /**
         * Creates a fresh Recipient from the current values, so setter calls made afterwards do
         * not change instances already built.
         */
        fun build(): Recipient {
            return Recipient(id, targetName, type, firstName,
                lastName, deviceType, deviceName, description)
        }
        fun setDeviceName(value: String?): Builder {
            deviceName = value
            return this
        }
        fun setDeviceType(value: String?): Builder {
            deviceType = value
            return this
        }
        fun setFirstName2(firstname: String?): Builder {
            firstName = firstname
            return this
        }
        fun setLastName2(lastname: String?): Builder {
            lastName = lastname
            return this
        }
        fun setTargetName(value: String?): Builder {
            targetName = value
            return this
        }
        fun setType(value: RecipientType): Builder {
            type = value
            return this
        }
        /**
         * Runs before the body of the no-argument constructor, which passes an empty Recipient, so
         * a Builder made that way starts with every field null.
         */
        init {
            id = original.id
            targetName = original.targetName
            type = original.type
            firstName = original.firstName
            lastName = original.lastName
            deviceType = original.deviceType
            deviceName = original.deviceName
            description = original.description
        }
    }

    /**
     * A null type gives a null ordinal, which falls to the else branch and throws
     * RuntimeException, as any ordinal above 4 does.
     */
    fun getDisplayName() : String {
        var result = targetName ?: ""
        // Branches follow the declaration order of RecipientType
        return when(type?.ordinal) {
            // Example: firstName A, lastName B, targetName T and deviceName D give A B (T) - D.
            0 -> "$firstName $lastName ($result) - $deviceName"
            1 -> result
            // The separator and description are appended only when description is non-empty. For
            // target T and description X the result is T - X; otherwise it is just T.
            2 -> {
                val builder = StringBuilder(result)
                if (!description.isNullOrEmpty()) {
                    builder.append(" - ")
                    builder.append(description)
                }
                builder.toString()
            }
            3 -> result
            4 -> "$firstName $lastName ($result)"
            else -> throw RuntimeException("Invalid type ")
        }
    }

}
