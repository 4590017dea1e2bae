package com.quabelor.xmobile.model.properties

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * This class represents text and password properties. It is supposed to be the base
 * class for PasswordProperty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class TextProperty : Property {

    constructor() : super(PropertyType.TEXT)

    /**
     * Delegates to this() so the type stays TEXT before the optional limits are applied.
     */
    constructor(minLength: Long? = null,
                maxLength: Long? = null,
                shouldValidate: Boolean = false,
                regularExpression: String? = null) :
            this() {
        this.minLength = minLength
        this.maxLength = maxLength
        isShouldValidate = shouldValidate
        this.regularExpression = regularExpression
    }

    internal constructor(type: PropertyType?) : super(type)

    constructor(parcel: Parcel) : super(parcel) {
        // readValue/writeValue keep a null limit null, which a plain long could not.
        minLength = parcel.readValue(Long::class.javaPrimitiveType?.classLoader) as Long?
        maxLength = parcel.readValue(Long::class.javaPrimitiveType?.classLoader) as Long?
        isShouldValidate = parcel.readByte().toInt() == 1
        regularExpression = parcel.readString()
    }

    /**
     * the minimum size a text value should be
     */
    @JsonProperty
    var minLength: Long? = null
        private set

    /**
     * the maximum size a text value should be
     */
    @JsonProperty
    var maxLength: Long? = null
        private set

    /**
     * this flag states whether to apply validation using the regular expression on the given value
     */
    @JsonProperty
    private var isShouldValidate: Boolean = false

    /**
     * the regular expression that will be used with the text value
     */
    @JsonProperty("validationRegularExpression")
    private var regularExpression: String? = null

    override val type: PropertyType
        get() = PropertyType.TEXT

    /**
     * Checks if the set regular expression can be found in the current text value
     *
     * @return whether the string matches the set regular expression
     */
    private val isMatchRegexp: Boolean
        get() {
            // The pattern is checked only for a required property or a non-empty value. Otherwise
            // this passes.
            if (isRequired || hasNonEmptyValue()) {
                val regexpStr = regularExpression
                if (isShouldValidate && null != regexpStr && regexpStr.isNotEmpty()) {

                    // With no value, the pattern is matched against "". So a required property
                    // with pattern ".+" fails, while ".*" passes.
                    return if (hasValue()) {
                        // Only the first value is validated.
                        val value = values?.first() ?: ""
                        Regex(regexpStr).matches(value)
                    } else {
                        Regex(regexpStr).matches("")
                    }
                }
            }

            return true
        }

    /**
     * @return a value indicating whether the current value has a length less than or equal to
     * maximum supported length
     */
    val isLessThanMaxLength: Boolean
        get() = maxLength?.takeIf { hasNonEmptyValue() }?.let { size ->
            values
                    ?.first()
                    ?.let { text ->
                        text.trim().length <= size
                    } ?: true
        } ?: true

    /**
     * @return a value indicating whether the current value has a length that is more than or
     * equal to the supported minimum length. It also returns true if there isn't a value
     * set on the current property
     */
    val isMeetMinLength: Boolean
        get() {
            // Example: minLength 3 and value "  ab  " trims to "ab", length 2, so this is false. A
            // required but empty property with a minLength set also fails.
            if (isRequired || hasNonEmptyValue()) {
                minLength?.let { value ->
                    if (hasNonEmptyValue()) {
                        values
                                ?.first()
                                ?.let { text ->
                                    return text.trim().length >= value
                                }
                    }

                    return false

                } ?: return true
            }
            return true
        }

    /**
     * Required or non-empty properties must pass the base check, then the length and pattern
     * checks. A required property without a value is invalid. An optional, empty property is
     * always valid.
     */
    override fun isValid(): Boolean =
            if ((isRequired || hasNonEmptyValue()) && super.isValid()) {
                if (hasValue()) isMeetMinLength && isLessThanMaxLength && isMatchRegexp
                else !isRequired
            } else (!isRequired && !hasNonEmptyValue())

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The type name is written first so CREATOR can pick TextProperty or PasswordProperty. The
        // Parcel constructor does not read it, so CREATOR must consume it first.
        if (this is PasswordProperty) {
            out.writeString(PropertyType.PASSWORD.name)
        } else {
            out.writeString(PropertyType.TEXT.name)
        }

        super.writeToParcel(out, flags)

        // Order must match the Parcel constructor: minLength, maxLength, validate flag,
        // expression.
        out.writeValue(minLength)
        out.writeValue(maxLength)
        out.writeByte((if (isShouldValidate) 1 else 0).toByte())
        out.writeString(regularExpression)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextProperty?> = object : Parcelable.Creator<TextProperty?> {

            override fun createFromParcel(input: Parcel): TextProperty? {

                // retrieving property type from the input stream will send it to
                // the correct constructor
                return try {
                    // A null name maps to UNKNOWN and an unrecognised name is caught; both give
                    // null.
                    when (PropertyType.valueOf(input?.readString() ?: PropertyType.UNKNOWN.name)) {

                        PropertyType.TEXT -> TextProperty(input)

                        PropertyType.PASSWORD -> PasswordProperty(input)

                        else -> null

                    }
                } catch (ignored: IllegalArgumentException) {
                    null
                }
            }

            override fun newArray(size: Int): Array<TextProperty?> {
                return arrayOfNulls(size)
            }
        }
    }
}
