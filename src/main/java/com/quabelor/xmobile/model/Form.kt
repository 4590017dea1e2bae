/*
 * Models a form made of sections; Jackson builds it through the annotated secondary constructor,
 * and Android passes it as a Parcel. Callers can append sections, check whether any section is a
 * conference bridge, and check that every section is valid. writeToParcel and
 * CREATOR.createFromParcel must match field for field, and nested sections carry their own class
 * so they come back as the same subtype.
 */
package com.quabelor.xmobile.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.section.ConfBridgeSection

import java.util.ArrayList

/**
 * A model of a Form
 */

@JsonIgnoreProperties(ignoreUnknown = true)
data class Form(
    var id: Long = 0,
    var orderNum: Int = 0,
    var name: String? = null,
    var description: String? = null,
    var isDeployedAsForm: Boolean = false,
    var isDeployedAsWebService: Boolean = false,
    var isUserHasFormPermission: Boolean = false,
    var sections: ArrayList<Section<*>> = ArrayList(),
    var permittedScenarioListLink: PermittedScenarioListLink? = null,
    var isStarred: Boolean = false
) : Parcelable {
    /**
     * Jackson maps "deployedAsForm", "deployedAsWebService" and "userHasFormPermission" onto the
     * is-prefixed properties. No JSON key feeds isStarred, so a deserialized form always starts
     * unstarred.
     */
    @JsonCreator
    constructor(
        @JsonProperty("id")
        id: Long,

        @JsonProperty("orderNum")
        orderNum: Int,

        @JsonProperty("name")
        name: String?,

        @JsonProperty("description")
        description: String?,

        @JsonProperty("deployedAsForm")
        isDeployedAsForm: Boolean,

        @JsonProperty("deployedAsWebService")
        isDeployedAsWebService: Boolean,

        @JsonProperty("userHasFormPermission")
        isUserHasFormPermission: Boolean,

        @JsonProperty("sections")
        sections: ArrayList<Section<*>>,

        @JsonProperty("permittedScenarioListLink")
        permittedScenarioListLink: PermittedScenarioListLink?

    ) : this(
        id, orderNum, name, description, isDeployedAsForm,
        isDeployedAsWebService, isUserHasFormPermission, sections,
        permittedScenarioListLink, false
    )

    /**
     * Appends to the list held in sections, so any other holder of that list sees the new section
     * too; duplicates are not checked.
     */
    fun addSection(section: Section<*>) {
        this.sections.add(section)
    }

    @JsonIgnore
    fun containsConferenceBridge(): Boolean {
        for (section in sections) {
            if (section is ConfBridgeSection) {
                return true
            }
        }
        return false
    }

    /**
     * Returns false at the first invalid section; a form with no sections counts as valid.
     */
    fun isValid(): Boolean {
        for (section in sections) {
            if (!section.isValid()) {
                return false
            }
        }
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeInt(orderNum)
        dest.writeString(name)
        dest.writeString(description)
        // Booleans are stored as 1 or 0, and the reader treats any nonzero value as true.
        dest.writeInt(if (isDeployedAsForm) 1 else 0)
        dest.writeInt(if (isDeployedAsWebService) 1 else 0)
        dest.writeInt(if (isUserHasFormPermission) 1 else 0)
        // The count comes first so the reader knows how many writeParcelable entries follow.
        dest.writeInt(sections.size)
        for (section in sections) {
            dest.writeParcelable(section, flags)
        }
        // A 1 or 0 presence flag comes before the link, so the reader calls the link's CREATOR
        // only when a link was written.
        if (permittedScenarioListLink != null) {
            dest.writeInt(1)
            permittedScenarioListLink!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // isStarred is written last, and createFromParcel reads it last.
        dest.writeInt(if (isStarred) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Form> {
        override fun createFromParcel(source: Parcel): Form {
            val newForm: Form
            val id = source.readLong()
            val orderNum = source.readInt()
            val name = source.readString()
            val description = source.readString()
            val deployedAsForm = source.readInt() != 0
            val deployedAsWebService = source.readInt() != 0
            val userHasFormPermission = source.readInt() != 0
            val sections = ArrayList<Section<*>>()
            val numSections = source.readInt()
            for (i in 0 until numSections) {
                // Form's class loader is used to resolve the concrete Section class recorded by
                // writeParcelable; a null result throws at the !! below.
                val section = source.readParcelable<Section<*>>(Form::class.java.classLoader)
                sections.add(section!!)
            }
            val permittedScenarioListLink: PermittedScenarioListLink?
            if (source.readInt() != 0) {
                permittedScenarioListLink = PermittedScenarioListLink.CREATOR.createFromParcel(source)
            } else {
                permittedScenarioListLink = null
            }
            val starred = source.readInt() != 0
            // Uses the primary constructor so the starred flag read from the parcel is kept; the
            // JSON constructor would reset it to false.
            newForm = Form(
                id, orderNum, name, description, deployedAsForm,
                deployedAsWebService, userHasFormPermission, sections, permittedScenarioListLink, starred
            )

            return newForm
        }

        override fun newArray(size: Int): Array<Form?> {
            return arrayOfNulls(size)
        }
    }
}
