package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.model.section.ConfBridgeSection
import com.quabelor.xmobile.model.section.CustomSection
import com.quabelor.xmobile.model.section.DeviceFilterSection
import com.quabelor.xmobile.model.section.DocumentUploadSection
import com.quabelor.xmobile.model.section.EmptySection
import com.quabelor.xmobile.model.section.HandlingOptionsSection
import com.quabelor.xmobile.model.section.RecipientSection
import com.quabelor.xmobile.model.section.SiteRecipientsSection
import com.quabelor.xmobile.utils.MiscUtil

/**
 * A parcelable section of items. The concrete subclass is chosen by its [Type].
 */
@JsonTypeInfo(defaultImpl = EmptySection::class, include = JsonTypeInfo.As.PROPERTY, property = "sectionType",
        use = JsonTypeInfo.Id.NAME)
/**
 * The "sectionType" property picks the subclass. A missing or unlisted name, including
 * EMPTY_SECTION, deserializes as EmptySection.
 */
@JsonSubTypes(
        JsonSubTypes.Type(name = "RECIPIENTS", value = RecipientSection::class),
        JsonSubTypes.Type(name = "CUSTOM_SECTION", value = CustomSection::class),
        JsonSubTypes.Type(name = "DEVICE_FILTER", value = DeviceFilterSection::class),
        JsonSubTypes.Type(name = "HANDLING_OPTIONS", value = HandlingOptionsSection::class),
        JsonSubTypes.Type(name = "CONFERENCE_BRIDGE", value = ConfBridgeSection::class),
        JsonSubTypes.Type(name = "DOCUMENT_UPLOAD", value = DocumentUploadSection::class),
        JsonSubTypes.Type(name = "SITE_RECIPIENTS", value = SiteRecipientsSection::class))
abstract class Section<T : Parcelable?> : Parcelable {

    /**
     * Types of Sections.
     */
    enum class Type {

        /**
         * A section with any number of custom properties.
         */
        CUSTOM_SECTION,

        /**
         * A section with any number of filters.
         */
        DEVICE_FILTER,

        /**
         * A section with any number of handling options.
         */
        HANDLING_OPTIONS,
        /**
         * A section for all recipients.
         */
        RECIPIENTS,

        /**
         * A section for a conference bridge.
         */
        CONFERENCE_BRIDGE,

        /**
         * A section for uploading a document.
         */
        DOCUMENT_UPLOAD,

        /**
         * A section for a site's recipients.
         */
        SITE_RECIPIENTS,

        /**
         * A section with no inherent type.
         */
        EMPTY_SECTION
    }

    /**
     * @return Whether the section is valid.
     *         A required, visible section without items is invalid, as is one
     *         containing an invalid [Validatable] item.
     */
    open fun isValid(): Boolean {
            // A hidden required section may be empty and still be valid.
            if (isRequired && items.isEmpty() && isVisible) {
                return false
            }
            // Items that are not Validatable are never checked. The first invalid item makes the
            // whole section invalid.
            for (sectionItem in items) {
                if (sectionItem is Validatable && !sectionItem.isValid()) {
                    return false
                }
            }
            return true
        }

    /**
     * The section's [Type].
     */
    var sectionType: Type? = null
        private set

    /**
     * The section's title.
     */
    var title: String? = null

    /**
     * The section items.
     */
    var items: List<T> = emptyList()

    /**
     * The order in which the section will be displayed.
     */
    var order = 0

    /**
     * The visibility of the section.
     */
    var isVisible = false

    /**
     * Whether the section requires selection.
     */
    var isRequired = false
        private set

    /**
     * Reads fields in the same order writeToParcel writes them. The type comes from the
     * sectionType argument, not from the parcel.
     */
    protected constructor(parcel: Parcel, sectionType: Type, sectionItemsClass: Class<T>) {
        this.sectionType = sectionType
        parcel.readString() // the type has already been parsed.
        title = parcel.readString()
        order = parcel.readInt()
        // Any byte other than 1 reads as false.
        isVisible = parcel.readByte() == 1.toByte()
        isRequired = parcel.readByte() == 1.toByte()
        val itemList: MutableList<T> = ArrayList()
        // The item class's loader is needed to rebuild the item objects from the parcel.
        parcel.readList(itemList, sectionItemsClass.classLoader)

        // Stores a read-only copy so callers cannot change the list that was read.
        items = itemList.toList()
    }

    protected constructor(type: Type) {
        sectionType = type
    }

    protected constructor() {
        // default constructor
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Sets the section to be required.
     */
    fun setRequired() {
        isRequired = true
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null type is written as an empty name. CREATOR then fails Type.valueOf and returns a
        // bare EmptySection.
        val nameAsString = if (null != sectionType) sectionType!!.name else ""
        out.writeString(nameAsString)
        out.writeString(title)
        out.writeInt(order)
        // Booleans are written as byte 1 or 0 to match the constructor's comparison with 1.
        if (isVisible) {
            out.writeByte(1)
        } else {
            out.writeByte(0)
        }
        if (isRequired) {
            out.writeByte(1)
        } else {
            out.writeByte(0)
        }
        // Each item must be parcelable to be written here. Items come back through readList in the
        // constructor.
        out.writeList(items)
    }

    companion object {

        private val LOG_TAG = Section::class.java.simpleName
        /** A [Parcelable.Creator] for this class. */
        val CREATOR: Parcelable.Creator<Section<*>> = object : Parcelable.Creator<Section<*>> {
            override fun createFromParcel(source: Parcel): Section<*> {
                try {
                    // An unknown name makes valueOf throw IllegalArgumentException, which the
                    // catch below handles.
                    val sectionType = Type.valueOf(source.readString()!!)
                    return when (sectionType) {
                        Type.CUSTOM_SECTION -> CustomSection(source)
                        Type.DEVICE_FILTER -> DeviceFilterSection(source)
                        Type.HANDLING_OPTIONS -> HandlingOptionsSection(source)
                        Type.RECIPIENTS -> RecipientSection(source)
                        Type.CONFERENCE_BRIDGE -> ConfBridgeSection(source)
                        Type.DOCUMENT_UPLOAD -> DocumentUploadSection(source)
                        Type.SITE_RECIPIENTS -> SiteRecipientsSection(source)
                        else -> EmptySection(source)
                    }
                } catch (e: IllegalArgumentException) {
                    XLog.logError(LOG_TAG, MiscUtil.getExceptionMessage(e))
                    // This fallback uses the no-argument constructor, so the type is null, the
                    // items are empty and the flags are false.
                    return EmptySection()
                }
            }

            override fun newArray(size: Int): Array<Section<*>?> {
                return arrayOfNulls(size)
            }
        }
    }
}
