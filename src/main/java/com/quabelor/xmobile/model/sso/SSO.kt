/*
 * Holds single sign-on settings read from JSON, ignoring unknown fields, and passes them between
 * Android components as a Parcelable. Instances come from three places: Jackson through the
 * annotated primary constructor, Builder.build through the secondary constructor, and CREATOR.
 * CREATOR reads back exactly the sequence writeToParcel writes, which is two flags as ints and
 * then five nullable strings. Builder keeps its two flags as nullable Booleans, so a flag that was
 * never set reads as false when the object is built.
 */
package com.quabelor.xmobile.model.sso

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class SSO(
    @param:JsonProperty("samlEnabled") val isSamlEnabled: Boolean,
    @param:JsonProperty("androidSamlEnabled") val isAndroidSamlEnabled: Boolean,
    @param:JsonProperty("identityProviderId") val identityProviderId: String? = null,
    @param:JsonProperty("audience") val audience: String? = null,
    @param:JsonProperty("identifierType") val identifierType: String? = null,
    @param:JsonProperty("singleSignOnUrl") val singleSignOnUrl: String? = null,
    @param:JsonProperty("singleSignOutUrl") val singleSignOutUrl: String? = null
) : Parcelable {

    /**
     * Copies the builder through its isSamlEnabled and isAndroidSamlEnabled getters, not its raw
     * nullable fields, so a builder whose flags were never set yields false for both.
     */
    constructor(builder: Builder) : this(
        builder.isSamlEnabled,
        builder.isAndroidSamlEnabled,
        builder.identityProviderId,
        builder.audience,
        builder.identifierType,
        builder.singleSignOnUrl,
        builder.singleSignOutUrl
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // Booleans are stored as ints, 1 for true and 0 for false, and createFromParcel treats any
        // nonzero int as true. The seven writes must stay in this order because the reader
        // consumes them by position.
        parcel.writeInt(if (isSamlEnabled) 1 else 0)
        parcel.writeInt(if (isAndroidSamlEnabled) 1 else 0)
        parcel.writeString(identityProviderId)
        parcel.writeString(audience)
        parcel.writeString(identifierType)
        parcel.writeString(singleSignOnUrl)
        parcel.writeString(singleSignOutUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SSO> = object : Parcelable.Creator<SSO> {
            override fun createFromParcel(parcel: Parcel): SSO {
                // Arguments are read in the order writeToParcel wrote them: samlEnabled,
                // androidSamlEnabled, then the five strings from identityProviderId to
                // singleSignOutUrl.
                return SSO(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<SSO?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Builder(
        internal var samlEnabled: Boolean? = null,
        internal var androidSamlEnabled: Boolean? = null,
        internal var identityProviderId: String? = null,
        internal var audience: String? = null,
        internal var identifierType: String? = null,
        internal var singleSignOnUrl: String? = null,
        internal var singleSignOutUrl: String? = null
    ) {
        fun setSamlEnabled(samlEnabled: Boolean): Builder {
            this.samlEnabled = samlEnabled
            return this
        }

        fun setAndroidSamlEnabled(androidSamlEnabled: Boolean): Builder {
            this.androidSamlEnabled = androidSamlEnabled
            return this
        }

        fun setIdentityProviderId(identityProviderId: String?): Builder {
            this.identityProviderId = identityProviderId
            return this
        }

        fun setAudience(audience: String?): Builder {
            this.audience = audience
            return this
        }

        fun setIdentifierType(identifierType: String?): Builder {
            this.identifierType = identifierType
            return this
        }

        fun setSingleSignOnUrl(singleSignOnUrl: String?): Builder {
            this.singleSignOnUrl = singleSignOnUrl
            return this
        }

        fun setSingleSignOutUrl(singleSignOutUrl: String?): Builder {
            this.singleSignOutUrl = singleSignOutUrl
            return this
        }

        /**
         * Null and false both map to false, so only an explicit setSamlEnabled(true) enables it.
         */
        val isSamlEnabled: Boolean
            get() = samlEnabled == true

        val isAndroidSamlEnabled: Boolean
            get() = androidSamlEnabled == true

        fun build(): SSO {
            return SSO(this)
        }
    }
}
