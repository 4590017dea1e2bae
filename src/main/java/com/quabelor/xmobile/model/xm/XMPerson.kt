/*
 * Models a person recipient as read from JSON, adding name, locale, login and site details to the
 * XMRecipient base. Each XMPerson is created with recipientType set to PERSON. Equality and
 * hashing combine the base class's result with six person fields. Parcelling writes the base
 * fields first and then this class's fields, and the Parcel constructor reads them back in the
 * same order. Extra constructors copy another person or build one from a StarredContact.
 */
package com.quabelor.xmobile.model.xm

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.model.StarredContact
import com.quabelor.xmobile.model.XMSiteInfoWrapper

@JsonIgnoreProperties(ignoreUnknown = true)
class XMPerson: XMRecipient {

    @JsonProperty("firstName")
    var firstName: String? = null
    @JsonProperty("lastName")
    var lastName: String? = null
    @JsonProperty("language")
    var language: String? = null
    @JsonProperty("timezone")
    var timezone: String? = null
    @JsonProperty("webLogin")
    var webLogin: String? = null
    @JsonProperty("site")
    var xmSiteInfoWrapper: XMSiteInfoWrapper? = null

    /**
     * siteName is never read from or written to JSON, and equals and hashCode leave it out, but it
     * is parcelled and copied.
     */
    @JsonIgnore
    var siteName: String? = null

    constructor() : super() {
        // Every constructor reaches this one or super(...) with a source object, so recipientType
        // is PERSON only for instances built through this path.
        recipientType = XMRecipientType.PERSON
    }

    override fun equals(other: Any?): Boolean {
        if(other === this) return true
        if(other !is XMPerson) return false
        // The base class decides equality on its own fields first; only then are the person fields
        // compared.
        if(!super.equals(other)) return false

        return if(firstName != other.firstName) false
        else if(lastName != other.lastName) false
        else if(language != other.language) false
        else if(timezone != other.timezone) false
        else if(webLogin != other.webLogin) false
        else xmSiteInfoWrapper == other.xmSiteInfoWrapper
    }

    /**
     * Uses the same fields as equals and leaves out siteName, so two objects that are equal also
     * share a hash.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + (timezone?.hashCode() ?: 0)
        result = 31 * result + (webLogin?.hashCode() ?: 0)
        result = 31 * result + (xmSiteInfoWrapper?.hashCode() ?: 0)
        return result
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Base fields come first; the Parcel constructor calls super(parcel) before reading, so
        // both sides must stay in this order.
        super.writeToParcel(out, flags)
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(language)
        out.writeString(timezone)
        out.writeString(webLogin)
        out.writeParcelable(xmSiteInfoWrapper, flags)
        out.writeString(siteName)
    }

    constructor(parcel: Parcel) : super(parcel) {
        firstName = parcel.readString()
        lastName = parcel.readString()
        language = parcel.readString()
        timezone = parcel.readString()
        webLogin = parcel.readString()
        // A null wrapper written by writeParcelable comes back as null.
        xmSiteInfoWrapper = parcel.readParcelable(XMSiteInfoWrapper::class.java.classLoader)
        siteName = parcel.readString()
    }

    /**
     * The same xmSiteInfoWrapper reference is assigned, so the copy and the source share that
     * object.
     */
    constructor(person: XMPerson) : super(person) {
        firstName = person.firstName
        lastName = person.lastName
        language = person.language
        timezone = person.timezone
        webLogin = person.webLogin
        xmSiteInfoWrapper = person.xmSiteInfoWrapper
        siteName = person.siteName
    }

    constructor(starredContactDetails: StarredContact) : this() {
        this.id = starredContactDetails.id
        this.firstName = starredContactDetails.firstName
        this.lastName = starredContactDetails.lastName
        // The contact's identifier becomes targetName; language, timezone, webLogin and the site
        // wrapper stay null.
        this.targetName = starredContactDetails.identifier
        this.siteName = starredContactDetails.siteName
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XMPerson> = object : Parcelable.Creator<XMPerson> {
            override fun createFromParcel(source: Parcel): XMPerson {
                return XMPerson(source)
            }

            override fun newArray(size: Int): Array<XMPerson?> {
                return arrayOfNulls(size)
            }
        }
    }
}
