/*
 * Holds one conference bridge's details, filled from JSON by Jackson, which ignores unknown keys,
 * and passed between Android components as a Parcelable. A second constructor builds one from a
 * scenario bridge. Sorting uses compareTo. writeToParcel and CREATOR must keep the same field
 * order, since the parcel stores only values.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.scenario.ScenarioConferenceBridge

@JsonIgnoreProperties(ignoreUnknown = true)
data class ConfBridgeDetail(

        @JsonProperty var type: ConferenceBridgeType? = ConferenceBridgeType.QUABELOR_BRIDGE,
        @JsonProperty var conferenceId: String? = null,
        @JsonProperty var bridgeNumber: String? = null,
        @JsonProperty var formattedBridgeStartTime: String? = null,
        @JsonProperty var initiatorName: String? = null,
        @JsonProperty var name: String? = null,
        @JsonProperty var description: String? = null,
        @JsonProperty var isSelected: Boolean = false,
        @JsonProperty var tollNumber: String? = null,
        @JsonProperty var tollFreeNumber: String? = null,
        @JsonProperty var isStaticBridge: Boolean = false,
        @JsonProperty var bridgeStartTime: String? = null
) : Parcelable, Comparable<ConfBridgeDetail> {

    /**
     * Only type, bridgeNumber and name are copied; isSelected and isStaticBridge stay false and
     * the other strings stay null.
     */
    constructor(scenarioConferenceBridge: ScenarioConferenceBridge) : this(type = scenarioConferenceBridge.type,
            bridgeNumber = scenarioConferenceBridge.bridgeNumber, name = scenarioConferenceBridge.name)

    // Sort by bridge type, then by bridge name
    override fun compareTo(other: ConfBridgeDetail): Int {

        if (this.type != null && other.type != null) {
            // Orders by enum declaration position, e.g. QUABELOR_BRIDGE (0) against EXTERNAL (3)
            // gives -3, so reordering the enum reorders lists.
            val result = this.type!!.ordinal - other.type!!.ordinal
            if (result != 0) {
                return result
            }
        }

        // Reached when the types match, or when either type is null, because then type is skipped;
        // a null name on either side skips this key as well.
        if (this.name != null && other.name != null) {
            val result = this.name!!.compareTo(other.name!!)
            if (result != 0) {
                return result
            }
        }

        // Zero means both keys matched or were skipped, so a bridge with null type and name sorts
        // equal to any other.
        return 0

    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The flag lets createFromParcel tell a missing type from a present one; a null type
        // writes only 0 and no string.
        if (type != null) {
            writeInt(1)
            writeString(type?.name)
        } else {
            writeInt(0)
        }
        writeString(conferenceId)
        writeString(bridgeNumber)
        writeString(formattedBridgeStartTime)
        writeString(initiatorName)
        writeString(name)
        writeString(description)
        // Booleans travel as 1 or 0; the reader takes any nonzero int as true.
        writeInt(if (isSelected) 1 else 0)
        writeString(tollNumber)
        writeString(tollFreeNumber)
        writeInt(if (isStaticBridge) 1 else 0)
        writeString(bridgeStartTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfBridgeDetail> = object : Parcelable.Creator<ConfBridgeDetail> {
            // Arguments are read in writeToParcel's order, and a mismatch shifts every later
            // field; valueOf throws if a stored name no longer matches a constant, for example
            // after a rename.
            override fun createFromParcel(source: Parcel): ConfBridgeDetail =
                    ConfBridgeDetail(
                            if (source.readInt() != 0) ConferenceBridgeType.valueOf(source.readString()!!) else null,
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readInt() != 0,
                            source.readString(),
                            source.readString(),
                            source.readInt() != 0,
                            source.readString()
                    )

            override fun newArray(size: Int): Array<ConfBridgeDetail?> = arrayOfNulls(size)
        }
    }
}
