package com.quabelor.xmobile.model.properties

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class NumberProperty : Property {

    constructor() : super(PropertyType.NUMBER)

    override val type = PropertyType.NUMBER

    @JsonProperty var minValue: Long? = null
        private set

    @JsonProperty var maxValue: Long? = null
        private set

    @JsonProperty var units: String? = null
        private set

    override fun isValid(): Boolean {
        if (super.isValid()) {
            // if it is not required then no need to know if it has a value cuz if it is "valid" but blank, just return true
            // but if it is required and super.isValid is true then there must be a value, so have to check if it is in range
            if (!isRequired && !hasNonEmptyValue()) return true

            val valueLong = try {
                // Only the first value is parsed and extra values are ignored. Text with spaces,
                // such as " 5", fails toLong.
                values?.get(0)?.toLong() ?: return false
                // a value that is not a number makes the property invalid
            } catch (e: NumberFormatException) {
                return false
            } catch (e: IndexOutOfBoundsException) {
                return !isRequired
            }
            // Both bounds are inclusive and a null bound is skipped. With min 1 and max 10, the
            // values 1 and 10 pass, while 0 and 11 fail.
            val greaterThanMin =  minValue?.let { valueLong >= it } ?: true
            return maxValue?.let { greaterThanMin && valueLong <= it } ?: greaterThanMin
        }
        return false
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.apply {
            // writeValue keeps a null bound distinct from zero. The constructor must read these in
            // this order.
            writeValue(minValue)
            writeValue(maxValue)
            writeString(units)
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Read right after the base Property fields, in writeToParcel order.
        minValue = parcel.readValue(Long::class.java.classLoader) as Long?
        maxValue = parcel.readValue(Long::class.java.classLoader) as Long?
        units = parcel.readString()
    }

    /**
     * The setters are private, so the bounds and units can only be set here or through JSON.
     */
    constructor(minValue: Long? = null, maxValue: Long? = null, units: String? = null) : this() {
        this.minValue = minValue
        this.maxValue = maxValue
        this.units = units
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NumberProperty> = object : Parcelable.Creator<NumberProperty> {
            override fun createFromParcel(parcel: Parcel) = NumberProperty(parcel)
            override fun newArray(size: Int): Array<NumberProperty?> = arrayOfNulls(size)
        }
    }
}
