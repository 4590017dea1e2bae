/*
 * Jackson-mapped description of a country with eight optional strings and an availability flag,
 * and unknown JSON fields are skipped. Equality, hashing and the string form all cover the same
 * nine properties.
 */
package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class Country {

    @JsonProperty
    var id: String? = null

    @JsonProperty
    var code: String? = null

    @JsonProperty
    var code3: String? = null

    @JsonProperty
    var dialingCode: String? = null

    @JsonProperty
    var language: String? = null

    @JsonProperty
    var continent: String? = null

    @JsonProperty
    var name: String? = null

    @JsonProperty
    var description: String? = null

    @JsonProperty
    var isAvailable: Boolean = false

    /**
     * The other object must be of exactly the same class, and then every property is compared,
     * with two nulls counting as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) {
            return false
        }
        other as Country
        if (id != other.id) return false
        if (code != other.code) return false
        if (code3 != other.code3) return false
        if (dialingCode != other.dialingCode) return false
        if (language != other.language) return false
        if (continent != other.continent) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (isAvailable != other.isAvailable) return false
        return true
    }

    /**
     * Each null string adds 0 before the running total is multiplied by 31. So a Country with all
     * strings null and isAvailable false hashes to 1237, the JVM hash of false.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + (code3?.hashCode() ?: 0)
        result = 31 * result + (dialingCode?.hashCode() ?: 0)
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + (continent?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + isAvailable.hashCode()
        return result
    }

    /**
     * The flag is printed under the label available, not isAvailable.
     */
    override fun toString(): String {
        return "Country(id=$id, code=$code, code3=$code3, dialingCode=$dialingCode, " +
                "language=$language, continent=$continent, name=$name, description=$description, " +
                "available=$isAvailable)"
    }
}
