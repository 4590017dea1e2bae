/*
 * Describes an incident severity by its display name and numeric level. It also defines named
 * level bands and a default severity.
 */
package com.quabelor.xmobile.model.xm.incidents

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlin.ranges.IntRange

/**
 * description is marked ignored for JSON, so only name and level are bound.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class XMIncidentSeverity(
        @JsonProperty("name") val name: String,
        @JsonProperty("level") val level: Int,
        @field:JsonIgnore val description: String? = null
) {
    /**
     * The bands are inclusive and each is 100 wide, covering 100 to 599. For example, a level of
     * 250 falls in LOW_RANGE, while 50 falls in no band.
     */
    companion object {
        @JvmField
        val MINIMAL_RANGE: IntRange = 100..199
        @JvmField
        val LOW_RANGE: IntRange = 200..299
        @JvmField
        val MEDIUM_RANGE: IntRange = 300..399
        @JvmField
        val HIGH_RANGE: IntRange = 400..499
        @JvmField
        val CRITICAL_RANGE: IntRange = 500..599

        /**
         * Level 300 is the lowest value in MEDIUM_RANGE.
         */
        @JvmField
        val DEFAULT = XMIncidentSeverity("Medium", 300)
    }

    /**
     * String templates show only the name, for example "Medium", and not the level.
     */
    override fun toString(): String = name
}
