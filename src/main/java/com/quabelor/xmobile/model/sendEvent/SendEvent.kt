/*
 * Builds the payload for sending an event from a Form and lets it travel between Android
 * components as a Parcelable. The form constructor walks the sections in order. Each typed section
 * goes to one render method, and that method fills one field: the properties map, the recipient
 * list, the conference, the priority or the attachment. Sections with no type, or with a type not
 * handled, are skipped. writeToParcel and the parcel constructor must keep the same field order:
 * attachment, properties, recipients, conferences, priority, then scenarioId.
 */
package com.quabelor.xmobile.model.sendEvent

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.AttachmentToken
import com.quabelor.xmobile.model.ConferenceBridgeType
import com.quabelor.xmobile.model.Form
import com.quabelor.xmobile.model.Section
import com.quabelor.xmobile.model.properties.Property
import com.quabelor.xmobile.model.section.ConfBridgeSection
import com.quabelor.xmobile.model.workflow.Recipient

/**
 * Null attachmentToken, conferences, priority and scenarioId are left out of the JSON. The
 * properties map and recipient list are never null, so they are always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class SendEvent : Parcelable {
    /**
     * Maps a property name to a String, a Long or a List<String>. The LinkedHashMap keeps section
     * order when built from a form, and a later property with the same name overwrites an earlier
     * one.
     */
    @JsonProperty
    private var properties: MutableMap<String, Any>

    /**
     * Grows across every RECIPIENTS section, in form order.
     */
    @JsonProperty
    private var recipients: MutableList<SendEventRecipient>

    @JsonProperty
    private var attachmentToken: SendEventAttachment? = null

    /**
     * Holds at most one element when built from a form.
     */
    @JsonProperty
    private var conferences: List<SendEventConference>? = null

    @JsonProperty
    private var priority: String? = null

    @JsonProperty
    private val scenarioId: String?

    constructor(form: Form, scenarioId: String?) {
        properties = LinkedHashMap()
        recipients = ArrayList()
        for (section in form.sections) {
            // A section without a type is skipped rather than failing.
            val sectionType = section.sectionType ?: continue
            when (sectionType) {
                Section.Type.CUSTOM_SECTION -> renderProperties(section.items as List<Property>)
                Section.Type.RECIPIENTS -> renderRecipients(section.items as List<Recipient>)
                Section.Type.CONFERENCE_BRIDGE -> renderConferences(section as ConfBridgeSection)
                Section.Type.HANDLING_OPTIONS -> renderHandlingOptions(section.items as List<Property>)
                Section.Type.DOCUMENT_UPLOAD -> renderAttachmentToken(section)
                else -> {}
            }
        }
        this.scenarioId = scenarioId
    }

    /**
     * Merges all tokens into one attachment. Each token overwrites filePath while file names
     * accumulate, so tokens (a,[x]) and (b,[y]) give path b with names [x,y]. An empty section
     * leaves attachmentToken null.
     */
    private fun renderAttachmentToken(section: Section<*>) {
        if (section.items.isEmpty()) {
            return
        }
        val attachment = SendEventAttachment()
        for (token in section.items as List<AttachmentToken>) {
            attachment.filePath = token.filePath
            attachment.addFileNames(token.fileNames)
        }
        attachmentToken = attachment
    }

    /**
     * Only the selected bridge is sent, and with none selected conferences stays null. A
     * QUABELOR_BRIDGE sends its conferenceId as the name with no number. Missing names become "".
     */
    private fun renderConferences(section: ConfBridgeSection) {
        section.selectedConferenceBridge?.let {
            val name: String
            val bridgeNumber: String?
            if (it.type == ConferenceBridgeType.QUABELOR_BRIDGE) {
                name = it.conferenceId ?: ""
                bridgeNumber = null
            } else {
                name = it.name ?: ""
                bridgeNumber = it.bridgeNumber
            }
            conferences = listOf(SendEventConference(name, bridgeNumber))
        }
    }

    /**
     * The first property whose name has the priority prefix wins. Its first value is used, or null
     * if it has no values, and break ignores any later match.
     */
    private fun renderHandlingOptions(properties: List<Property>) {
        for (property in properties) {
            if (property.name.startsWith(":system:handling:priority")) {
                priority = property.values?.firstOrNull()
                break
            }
        }
    }

    /**
     * Picks each value's shape by the position of the property type. A null type also reaches the
     * throwing branch, so one bad property aborts the whole constructor.
     */
    private fun renderProperties(presetProperties: List<Property>) {
        for (property in presetProperties) {
            val values = property.values
            val empty = values.isNullOrEmpty()
            // Branches follow the declaration order of PropertyType
            when (property.type?.ordinal) {
                // Sends the first value, or "false" when there are none.
                0 -> {
                    if (empty) {
                        properties[property.name] = "false"
                    } else {
                        property.values?.first()?.let { properties[property.name] = it }
                    }
                }
                // Sends the whole value list.
                1, 2 -> {
                    if (empty) {
                        properties[property.name] = emptyList<String>()
                    } else {
                        properties[property.name] = property.values ?: emptyList<String>()
                    }
                }
                // Sends the first value as a string, but an empty list when there are no values.
                3 -> {
                    if (empty) {
                        properties[property.name] = emptyList<String>()
                    } else {
                        property.values?.first()?.let { properties[property.name] = it }
                    }
                }
                // Parses the first value as a Long, so "42" is sent as 42L. No values or a blank
                // first value send "". Other non-numeric text throws NumberFormatException.
                4 -> {
                    if (empty || property.values?.get(0)?.isEmpty() == true) {
                        properties[property.name] = ""
                    } else {
                        property.values?.first()?.let { properties[property.name] = it.toLong() }
                    }
                }
                // Sends the first value, or "" when there are none.
                5, 6 -> {
                    if (empty) {
                        properties[property.name] = ""
                    } else {
                        property.values?.first()?.let { properties[property.name] = it }
                    }
                }
                else -> throw IllegalArgumentException("Unknown property type ${property.type}")
            }
        }
    }

    /**
     * Makes one entry per recipient. devices holds the single device name only when it is
     * non-empty; otherwise it stays null and is left out of the JSON.
     */
    private fun renderRecipients(newRecipients: List<Recipient>) {
        for (recipient in newRecipients) {
            SendEventRecipient().apply {
                targetName = recipient.targetName
                if (!recipient.deviceName.isNullOrEmpty()) {
                    devices = listOf(recipient.deviceName!!)
                }
            }.also {
                recipients.add(it)
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    private constructor(parcel: Parcel) {
        properties = LinkedHashMap()
        recipients = ArrayList()

        @Suppress("DEPRECATION")
        attachmentToken = parcel.readParcelable(AttachmentToken::class.java.classLoader)
        // An empty attachment is turned back into null so it stays out of the JSON.
        if (attachmentToken?.isEmpty() == true) {
            attachmentToken = null
        }

        // This is a HashMap, so property order is not kept after a parcel round trip. An empty map
        // keeps the default LinkedHashMap.
        val parcelableProperties = HashMap<String, Any>()
        parcel.readMap(parcelableProperties, Any::class.java.classLoader)
        if (parcelableProperties.isNotEmpty())
            properties = parcelableProperties

        parcel.readList(recipients as List<*>, SendEventRecipient::class.java.classLoader)
        val parcelableConferences = ArrayList<SendEventConference>()
        parcel.readList(parcelableConferences, SendEventConference::class.java.classLoader)
        // An empty list leaves conferences null, matching a form with no selected bridge.
        if (parcelableConferences.isNotEmpty())
            conferences = parcelableConferences
        priority = parcel.readString()
        scenarioId = parcel.readString()
    }

    override fun describeContents(): Int = 0

    /**
     * The write order here must match the read order in the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeParcelable(attachmentToken, flags)
            writeMap(properties as Map<Any?, Any?>)
            writeList(recipients as List<Any?>)
            writeList(conferences)
            writeString(priority)
            writeString(scenarioId)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field Android looks up when it recreates the
         * object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SendEvent> = object : Parcelable.Creator<SendEvent> {
            override fun createFromParcel(source: Parcel): SendEvent = SendEvent(source)
            override fun newArray(size: Int): Array<SendEvent?> = arrayOfNulls(size)
        }
    }
}
