/*
 * Phone number split into region code, country dial code and number, with equality, hashing and
 * the string form all over those three fields.
 */
package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonProperty

class DevicePhoneNumber {

    @JsonProperty
    var regionCode: String? = null
        /**
         * The setters are private, so other code fills these fields through the three-argument
         * constructor. The empty constructor leaves all three null.
         */
        private set

    @JsonProperty
    var countryDialCode: String? = null
        private set

    @JsonProperty
    var phoneNumber: String? = null
        private set

    constructor()

    constructor(regionCode: String?, countryDialCode: String?, phoneNumber: String?) {
        this.regionCode = regionCode
        this.countryDialCode = countryDialCode
        this.phoneNumber = phoneNumber
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as DevicePhoneNumber
        if (regionCode != other.regionCode) return false
        if (countryDialCode != other.countryDialCode) return false
        if (phoneNumber != other.phoneNumber) return false
        return true
    }

    /**
     * Combines the three hashes base 31 with 0 for nulls, matching equals so that equal numbers
     * share a hash.
     */
    override fun hashCode(): Int {
        var result = regionCode?.hashCode() ?: 0
        result = 31 * result + (countryDialCode?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DevicePhoneNumber(regionCode=$regionCode, countryDialCode=$countryDialCode, phoneNumber=$phoneNumber)"
    }
}
