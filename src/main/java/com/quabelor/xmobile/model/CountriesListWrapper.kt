package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The purpose of this class is strictly just to wrap a list of bridge countries with the
 * "data" tag. Basically, converts this:
 * {
 * "data": [
 * {...},
 * {...}
 * ]
 *
 * to this:
 * {
 * "countries": [
 * {...},
 * {...}
 * ]
 *
 *
 * This makes it easily parsable
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CountriesListWrapper {

    /**
     * Reads and writes the JSON key "data", not "countries".
     */
    @JsonProperty("data")
    var countries: List<Country>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a subclass instance is never equal.
        if (other?.javaClass != CountriesListWrapper::class.java) return false
        other as CountriesListWrapper
        if (countries != other.countries) return false
        return true
    }

    override fun hashCode(): Int {
        // A null list hashes to 0, matching equals treating two null lists as equal.
        return countries?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "CountriesListWrapper(countries=$countries)"
    }
}
