/*
 * Abstract base for properties that Jackson reads polymorphically and that pass between Android
 * components as Parcelables. The JSON field baseType picks the subclass by name, and a name not
 * listed falls back to UnknownProperty. Shared fields go into a parcel in a fixed order that the
 * parcel constructor reads back in the same order; subclasses add their own fields after calling
 * super. Equality and hashing use only id.
 */
package com.quabelor.xmobile.model.properties

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.quabelor.xmobile.model.Validatable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "baseType", defaultImpl = UnknownProperty::class)
@JsonSubTypes(
    JsonSubTypes.Type(name = "BOOLEAN", value = BooleanProperty::class),
    JsonSubTypes.Type(name = "HIERARCHY", value = HierarchyProperty::class),
    JsonSubTypes.Type(name = "LIST_TEXT_MULTI_SELECT", value = MultiSelectProperty::class),
    JsonSubTypes.Type(name = "LIST_TEXT_SINGLE_SELECT", value = SingleSelectProperty::class),
    JsonSubTypes.Type(name = "NUMBER", value = NumberProperty::class),
    JsonSubTypes.Type(name = "PASSWORD", value = PasswordProperty::class),
    JsonSubTypes.Type(name = "TEXT", value = TextProperty::class)
)
abstract class Property : Parcelable, Validatable {

    @JsonProperty var name: String = ""

    /**
     * Mapped from the JSON key defaultValue, so the parsed defaults become the current values.
     */
    @JsonProperty("defaultValue") var values: List<String>? = listOf()

    @JsonProperty var isRequired: Boolean = false
    @JsonProperty private var id: Long = 0
    @JsonProperty var description: String? = null
    @JsonProperty var helpText: String? = null
    @JsonProperty var label: String? = null
    @JsonProperty private var baseType: PropertyType? = null

    abstract val type: PropertyType?

    var isVisible: Boolean = false

    protected constructor()

    constructor(baseType: PropertyType?) {
        this.baseType = baseType
    }

    override fun equals(other: Any?): Boolean {
        // Two properties with the same id are equal even if their types or names differ.
        return (other is Property) && other.id == id
    }

    override fun hashCode(): Int {
        // Folds the 64-bit id into an Int; for example, id 2^32+1 gives 2^32 after the xor, and
        // toInt keeps the low 32 bits, which are 0.
        return (id xor (id ushr 32)).toInt()
    }

    /**
     * True only when at least one entry is non-blank; a null list, an empty list or a list of
     * spaces gives false.
     */
    fun hasNonEmptyValue() = values?.any { it?.isNotBlank() ?: false } ?: false

    fun hasValue() = values?.isNotEmpty() ?: false

    /**
     * Optional properties are always valid; required ones need a non-blank entry.
     */
    override fun isValid() = !isRequired || hasNonEmptyValue()

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The order here must match the parcel constructor; baseType is not written.
        out.run {
            writeByte(if (isRequired) 1 else 0)
            writeLong(id)
            writeString(description)
            writeString(helpText)
            writeString(label)
            writeString(name)
            writeByte(if (isVisible) 1 else 0)
            writeStringList(values)
        }
    }

    protected constructor(parcel: Parcel) {
        isRequired = parcel.readByte() == 1.toByte()
        id = parcel.readLong()
        description = parcel.readString()
        helpText = parcel.readString()
        label = parcel.readString()
        // A null name is read back as an empty string.
        name = parcel.readString() ?: ""
        isVisible = parcel.readByte() == 1.toByte()
        values = mutableListOf<String>().run {
            parcel.readStringList(this)
            this.toList()
        }
    }
}
