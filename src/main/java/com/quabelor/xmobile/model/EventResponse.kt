/*
 * Models a response that carries only a numeric id, read from JSON with unknown properties ignored
 * and passed as a Parcelable holding a single long. Equality, hashing and the text form all depend
 * on that id alone.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Model class to represent an event response object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class EventResponse(@JsonProperty val id: Long = 0): Parcelable {

    /**
     * Reads back the one long that writeToParcel writes, so the two methods must change together.
     */
    @Suppress("unused")
    private constructor(parcel: Parcel) : this(
        parcel.readLong()
    )

    /**
     * @see Parcelable.describeContents
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * @see Parcelable.writeToParcel
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeLong(id)
        }
    }

    /**
     * @see Object.equals
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is EventResponse) {
            // Two responses with the same id are equal even when they are different instances.
            return id == other.id
        } else {
            return false
        }
    }

    /**
     * @see Object.hashCode
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * @see Object.toString
     */
    @Suppress("SpellCheckingInspection")
    override fun toString(): String {
        return "EventResponse(" +
                "id=$id" +
                ")"
    }

    /**
     * Named CREATOR so that Android can find it when unparceling this type.
     */
    companion object CREATOR : Parcelable.Creator<EventResponse> {
        /**
         * @see Parcelable.Creator
         */
        override fun createFromParcel(source: Parcel): EventResponse {
            return EventResponse(source)
        }

        /**
         * @see Parcelable.Creator
         */
        override fun newArray(size: Int): Array<EventResponse?> {
            return arrayOfNulls(size)
        }
    }
}
