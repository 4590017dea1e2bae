/*
 * A section of conference bridge details, built by Jackson from JSON or rebuilt from a parcel. It
 * adds the bridge type setting and the chosen bridge to what Section holds, and both constructors
 * fill these two fields.
 */
package com.quabelor.xmobile.model.section

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.ConfBridgeDetail
import com.quabelor.xmobile.model.Section

@JsonIgnoreProperties(ignoreUnknown = true)
class ConfBridgeSection : Section<ConfBridgeDetail> {

    lateinit var bridgeTypeSetting: ConfBridgeTypeSettings
    var selectedConferenceBridge: ConfBridgeDetail? = null

    @JsonCreator
    constructor(
        @JsonProperty("bridgeTypeSetting")
        bridgeTypeSetting: ConfBridgeTypeSettings,
        @JsonProperty("selectedConferenceBridge")
        selectedConferenceBridge: ConfBridgeDetail?,
        @JsonProperty("conferenceBridgeDTOs")
        conferenceBridgeDTOs: List<ConfBridgeDetail>,
        @JsonProperty("visible")
        visible: Boolean
    ) : super(Type.CONFERENCE_BRIDGE) {
        this.bridgeTypeSetting = bridgeTypeSetting
        this.selectedConferenceBridge = selectedConferenceBridge
        this.items = conferenceBridgeDTOs
        this.isVisible = visible
    }

    /**
     * Valid only once a bridge is selected and the base Section check also passes.
     */
    override fun isValid(): Boolean {
        return selectedConferenceBridge != null && super.isValid()
    }

    /**
     * Section's own data goes first and the enum is written by name; the parcel constructor reads
     * in this same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(this.bridgeTypeSetting.name)
        out.writeParcelable(this.selectedConferenceBridge, flags)
    }

    constructor(parcel: Parcel) : super(parcel, Type.CONFERENCE_BRIDGE, ConfBridgeDetail::class.java) {
        // valueOf throws IllegalArgumentException for a name that matches no constant, and !!
        // throws when the string is null.
        this.bridgeTypeSetting = ConfBridgeTypeSettings.valueOf(parcel.readString()!!)
        // Reads back the selected bridge, which may be null, using ConfBridgeDetail's class
        // loader.
        this.selectedConferenceBridge = parcel.readParcelable<ConfBridgeDetail>(ConfBridgeDetail::class.java.classLoader)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ConfBridgeSection> = object : Parcelable.Creator<ConfBridgeSection> {
            override fun createFromParcel(source: Parcel): ConfBridgeSection {
                return ConfBridgeSection(source)
            }

            override fun newArray(size: Int): Array<ConfBridgeSection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
