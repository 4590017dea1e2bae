package com.quabelor.xmobile.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A starred contact, kept in the account's preferences as JSON. The identifier is the person's
 * target name. Contacts starred before ids were kept have a null id.
 *
 * Equality covers first name, last name and identifier only, so a contact built from a
 * recipient's three name fields matches the stored entry whatever its id and site name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class StarredContact(@JsonProperty("id") var id: String? = null,
                     @JsonProperty("firstName") var firstName: String? = null,
                     @JsonProperty("lastName") var lastName: String? = null,
                     @JsonProperty("identifier") var identifier: String? = null,
                     @JsonProperty("siteName") var siteName: String? = null) {

    /**
     * A contact known only by its names, with no id and no site.
     */
    constructor(firstName: String?, lastName: String?, identifier: String?) :
            this(null, firstName, lastName, identifier, null)

    /**
     * A contact with a site name but no id.
     */
    constructor(firstName: String?, lastName: String?, identifier: String?, siteName: String?) :
            this(null, firstName, lastName, identifier, siteName)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StarredContact) return false
        return firstName == other.firstName &&
                lastName == other.lastName &&
                identifier == other.identifier
    }

    override fun hashCode(): Int {
        var result = firstName?.hashCode() ?: 0
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (identifier?.hashCode() ?: 0)
        return result
    }
}
