/*
 * Holds an OAuth2 token response read by Jackson, passes it between Android components as a
 * Parcelable, and reads claims from the access-token JWT when asked. writeToParcel and the parcel
 * constructor must handle fields in the same order, because a Parcel is read back one value after
 * another. Each permission check goes through getPermissionAt, which decodes the base64 "p" claim
 * into a bit set and returns one bit, while getOrgId scans the "aud" claim. The token is parsed
 * again on every call, so a new accessToken takes effect at the next check.
 */
package com.quabelor.xmobile.authentication

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import com.auth0.android.jwt.JWT
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.quabelor.xmobile.XLog
import java.util.BitSet
import java.util.UUID

/**
 * Unknown JSON fields are skipped, so extra fields in the server response do not make
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OAuth2Token(
    @JsonProperty("access_token") var accessToken: String,
    @JsonProperty("token_type") val tokenType: String,
    @JsonProperty("refresh_token") var refreshToken: String,
    @JsonProperty("expires_in") val expiresInThisManySeconds: Int,
    @JsonProperty("scope") val scope: String? = null,
    @JsonProperty("jti") val jti: String
) : Parcelable {

    //Copy Constructor
    constructor(copy: OAuth2Token) : this(
        accessToken = copy.accessToken,
        tokenType = copy.tokenType,
        refreshToken = copy.refreshToken,
        expiresInThisManySeconds = copy.expiresInThisManySeconds,
        scope = copy.scope,
        jti = copy.jti
    )

    //Default Constructor
    constructor() : this("", "", "", 15*60, "", "")

    /**
     * Reads fields in the order writeToParcel writes them, and only scope may come back null.
     */
    private constructor(parcel: Parcel) : this(
        accessToken = parcel.readString()!!,
        tokenType = parcel.readString()!!,
        refreshToken = parcel.readString()!!,
        expiresInThisManySeconds = parcel.readInt(),
        scope = parcel.readString(),
        jti = parcel.readString()!!
    )

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(tokenType)
        parcel.writeString(refreshToken)
        parcel.writeInt(expiresInThisManySeconds)
        parcel.writeString(scope)
        parcel.writeString(jti)
    }

    /**
     * Returns the first aud entry that parses as a UUID, or null when no entry does, the claim is
     * absent, or the token cannot be parsed; only the last case is logged.
     */
    @JsonIgnore
    fun getOrgId(): String? {
        try {
            val jwt = JWT(accessToken)
            val aud = jwt.getClaim("aud").asArray(String::class.java)
            aud?.forEach {
                try {
                    // Called only to validate the entry: a non-UUID throws, and the loop moves on
                    // to the next entry.
                    UUID.fromString(it)
                    return it // first one that is a valid UUID
                } catch (e: NullPointerException) {
                    // do nothing, continue looking
                } catch (e: IllegalArgumentException) {
                    // do nothing, continue looking
                }
            }
        } catch (ex: Exception) {
            XLog.logErrorThrowable(LOG_TAG, "Unable to parse aud from access token.", ex)
        }
        return null
    }

    /**
     * Returns false instead of throwing; a missing "p" claim gives false silently, while an
     * unparseable token, bad base64 or a negative position is logged first.
     */
    fun getPermissionAt(position: Int): Boolean {
        try {
            val jwt = JWT(accessToken)
            val encoded = jwt.getClaim("p").asString()
            encoded?.let {
                val decoded = Base64.decode(encoded, Base64.NO_PADDING or Base64.NO_WRAP)
                // BitSet.valueOf reads each byte from its lowest bit, so position 27 is byte 3
                // with mask 1 shl 3, and any position past the decoded bytes reads false.
                val permissionMap: BitSet = BitSet.valueOf(decoded)
                return permissionMap.get(position)
            }
        } catch (ex: Exception) {
            XLog.logErrorThrowable(LOG_TAG, "Unable to parse permission map from access token." +
                    " Assuming permission ${position} is not granted.", ex)
        }
        return false
    }

    @JsonIgnore
    fun isViewScreenAddDeviceGranted(): Boolean {
        return getPermissionAt(27)
    }

    @JsonIgnore
    fun isViewMenuUsersGranted(): Boolean {
        return getPermissionAt(73)
    }

    @JsonIgnore
    fun isViewMenuGroupsGranted(): Boolean {
        return getPermissionAt(89)
    }

    @JsonIgnore
    fun isAbilityOverrideExternalDataLock(): Boolean {
        return getPermissionAt(363)
    }

    @JsonIgnore
    fun isEventAdministrationGranted(): Boolean {
        // Both bits must be set; if either is unset or the claim cannot be read, the result is
        // false.
        return getPermissionAt(145) && getPermissionAt(152)
    }

    @JsonIgnore
    fun isViewMenuMessagingGranted(): Boolean {
        return getPermissionAt(171)
    }

    companion object {
        private val LOG_TAG = OAuth2Token::class.java.name

        @JvmField
        val CREATOR = object : Parcelable.Creator<OAuth2Token> {
            override fun createFromParcel(parcel: Parcel): OAuth2Token {
                return OAuth2Token(parcel)
            }

            override fun newArray(size: Int): Array<OAuth2Token?> {
                return arrayOfNulls<OAuth2Token>(size)
            }
        }
    }
}
