/*
 * Models the server's home response, filled by Jackson from JSON and passed between Android
 * components as a Parcelable. Assigning resources, whether Jackson or code does it, runs a setter
 * that rebuilds resourcesList from each entry's href and version, so the two stay in step. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, so any change to
 * one side must be mirrored in the other. equals and hashCode cover every stored field, including
 * the derived resourcesList. The companion holds resource-name constants and shared-preference key
 * constants.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON properties are ignored, so extra fields from the server don't make deserialization
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Home : Parcelable {

    companion object {
        /**
         * Keys looked up in each resource's inner map when the resources setter builds
         * resourcesList.
         */
        private const val HREF = "href"
        private const val VERSION = "version"
        /**
         * Resource regarding the sending of alerts.
         */
        const val SEND_EVENT_RESOURCE_SUPPORTED = "forms/triggers"

        /**
         * Resource for deleting attachments that are sent with form submissions.
         */
        const val DELETE_ATTACHMENT_RESOURCE_SUPPORTED = "attachments/engine/form"

        /**
         * Resource for retrieving the number of alerts.
         */
        const val ALERT_COUNT_RESOURCE_SUPPORTED = "alertCount"

        /**
         * Resource for the alerts of the authenticated user.
         */
        const val ALERT_RESOURCE_SUPPORTED = "alerts"

        /**
         * Resource for the events of a user.
         */
        const val USER_EVENT_RESOURCE_SUPPORTED = "user/events"

        /**
         * Resource for event tracking.
         */
        const val TRACKING_RESOURCE_SUPPORTED = "event/tracking"

        /**
         * Shared-preference keys, prefixed with the full class name so they don't collide with
         * other keys in the same preferences file.
         */
        const val SHARED_PREFS_KEY_GOOGLE_TRACKING_ID = "com.quabelor.xmobile.model.Home.googleTrackingId"
        const val SHARED_PREFS_KEY_DELIMITED_RESOURCE_NAMES = "com.quabelor.xmobile.model.Home.resources"
        const val SHARED_PREFS_KEY_HOST_VERSION = "com.quabelor.xmobile.model.Home.version"
        const val SHARED_PREFS_UPLOAD_SIZE_LIMIT = "com.quabelor.xmobile.model.Home.uploadSizeLimit"
        const val SHARED_PREFS_KEY_SERVER_SUPPORTS_SCENARIOS = "com.quabelor.xmobile.model.Home.serverSupportsScenarios"

        @JvmField
        val CREATOR: Parcelable.Creator<Home> = object : Parcelable.Creator<Home> {
            override fun createFromParcel(source: Parcel): Home = Home(source)
            override fun newArray(size: Int): Array<Home?> = arrayOfNulls(size)
        }
    }

    @JsonProperty
    var version: String? = null

    @JsonProperty
    var userId: String? = null

    @JsonProperty
    var companyName: String? = null

    @JsonProperty
    var googleTrackingId: String? = null

    @JsonProperty
    var firstName: String? = null

    @JsonProperty
    var lastName: String? = null

    @JsonProperty
    var userUuid: String? = null

    /**
     * Maps a resource name to an inner map whose href and version entries describe that resource.
     */
    @JsonProperty
    var resources: Map<String, Map<String, String>> = emptyMap()
        set(value) {
            field = value
            // on set or creation update resourcesList
            resourcesList = value.mapNotNull { entry ->
                val hrefs = entry.value
                // Example: alerts mapped to {href: "/a", version: "2"} becomes
                // ServerResource("alerts", "/a", 2). A missing version gives 1, a missing href
                // passes null, and entries with a null inner map are dropped. A non-numeric
                // version makes toLong throw NumberFormatException.
                hrefs?.let { ServerResource(entry.key, it[HREF], it[VERSION]?.toLong() ?: 1) }
            }.toList()
        }

    /**
     * Only writable inside the class, so outside code can't let it drift from resources.
     */
    var resourcesList: List<ServerResource> = emptyList()
        private set

    @JsonProperty var settings: Map<String, String>? = null

    constructor()

    constructor(parcel: Parcel) {
        version = parcel.readString()
        userId = parcel.readString()
        companyName = parcel.readString()
        googleTrackingId = parcel.readString()
        firstName = parcel.readString()
        lastName = parcel.readString()
        // LinkedHashMap keeps the entries in the order they were written.
        val resourceMap = LinkedHashMap<Any?, Any?>()
        parcel.readMap(resourceMap, Map::class.java.classLoader)
        // readMap yields untyped entries, so the cast is unchecked. Assigning resources also runs
        // its setter, which rebuilds resourcesList before the list is overwritten below.
        @Suppress("UNCHECKED_CAST")
        resources = resourceMap.toMap() as Map<String, Map<String, String>>
        val settingsMap = LinkedHashMap<Any?, Any?>()
        parcel.readMap(settingsMap, Map::class.java.classLoader)
        @Suppress("UNCHECKED_CAST")
        settings = settingsMap.toMap() as Map<String, String>
        val list = ArrayList<ServerResource>()
        parcel.readTypedList(list, ServerResource.CREATOR)
        // The parcelled list replaces the one the resources setter just built.
        resourcesList = list.toList()
        userUuid = parcel.readString()
    }

    /**
     * Returns the keys of resources, which is empty when no resources were set.
     */
    fun getSupportedServerResourceNames(): Set<String> {
        return resources.keys
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable value returns 0 for null, so null fields contribute 0
        // instead of throwing.
        var result = version.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + companyName.hashCode()
        result = 31 * result + googleTrackingId.hashCode()
        result = 31 * result + firstName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + resources.hashCode()
        result = 31 * result + settings.hashCode()
        result = 31 * result + resourcesList.hashCode()
        result = 31 * result + userUuid.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, not just any Home subtype.
        if (other?.javaClass != javaClass) return false
        other as Home
        return if (version != other.version) false
        else if (userId != other.userId) false
        else if (companyName != other.companyName) false
        else if (googleTrackingId != other.googleTrackingId) false
        else if (firstName != other.firstName) false
        else if (lastName != other.lastName) false
        else if (resources != other.resources) false
        else if (settings != other.settings) false
        else if (userUuid != other.userUuid) false
        else if (resourcesList != other.resourcesList) false
        else true
    }

    override fun describeContents(): Int = 0

    /**
     * Writes fields in the order the Parcel constructor reads them. Reordering either side
     * corrupts every field read after the change.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(version)
            writeString(userId)
            writeString(companyName)
            writeString(googleTrackingId)
            writeString(firstName)
            writeString(lastName)
            writeMap(resources)
            writeMap(settings)
            writeTypedList(resourcesList)
            writeString(userUuid)
        }
    }
}
