/*
 * Keeps per-account settings in Android SharedPreferences. Each account's values live in a private
 * preferences file named after the account id. The active and inactive account id lists, the
 * current account id and a preference version are read from the default preferences. The lists are
 * written back through the application's app-level preferences manager. reload() rebuilds the
 * in-memory state (the accountsById cache, both id lists and currentAccount) and has to run before
 * anything touches the lists, which are lateinit. setCurrentAccount, saveAccount and logoutAccount
 * keep the cache, the lists and the stored files in step. Starred items, the device and the
 * filters are read and rewritten as JSON or plain strings under one account.
 */
package com.quabelor.xmobile.sharedpreferences

import android.content.Context
import android.preference.PreferenceManager
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor.FIELD
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.google.common.base.Charsets
import com.google.common.base.Joiner
import com.google.common.base.Optional
import com.google.common.hash.Hashing
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.authentication.OAuth2Token
import com.quabelor.xmobile.authentication.XmAccountManagerHelper
import com.quabelor.xmobile.model.StarredContact
import com.quabelor.xmobile.model.StarredForm
import com.quabelor.xmobile.model.StarredGroup
import com.quabelor.xmobile.model.devices.Device
import com.quabelor.xmobile.model.devices.PushDevice
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice
import com.quabelor.xmobile.model.form.Form
import com.quabelor.xmobile.model.scenario.Scenario
import com.quabelor.xmobile.model.scenario.StarredScenario
import com.quabelor.xmobile.model.xm.XMOrganizationConfig
import com.quabelor.xmobile.schedule.ScheduleFilter
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.sharedpreferences.model.IncidentFilter
import com.quabelor.xmobile.utils.ImageUtil
import com.quabelor.xmobile.utils.MiscUtil
import java.io.IOException
import java.util.Date
import org.json.JSONObject

/**
 * One instance owns the cached accounts and the id lists, so every caller has to go through the
 * same instance for the cache and the lists to match what is stored.
 */
class XSharedPreferencesManager(
    private val context: Context,
    private val analyticsHelper: AnalyticsHelper,
    private val accountManagerHelper: XmAccountManagerHelper
) {

    /**
     * Cache of every loaded account, active and inactive, keyed by account id. mutableMapOf keeps
     * insertion order, and findAccountByDisplayName depends on that order.
     */
    private val accountsById = mutableMapOf<String, Account>()
    /**
     * Assigned only in reload and loadActiveAccounts. Reading it before reload has run throws
     * UninitializedPropertyAccessException, and the same applies to inactiveAccountIds.
     */
    private lateinit var activeAccountIds: MutableList<String>
    private lateinit var inactiveAccountIds: MutableList<String>
    /**
     * Volatile so that a switch of account made on one thread is seen by readers on other threads.
     * The JvmName renames the JVM getter so it does not clash with the explicit
     * getCurrentAccount() function further down.
     */
    @Volatile
    var currentAccount: Account? = null
        @JvmName("currentAccountValue") get
        private set
    /**
     * Loaded from the default preferences in reload, where a missing key gives 0L. Nothing in this
     * class writes it.
     */
    private var lastMessageCheckTimestamp: Long? = null

    /**
     * Parses the JSON id list stored under the active-accounts key. If the key is missing, the
     * list becomes empty. If parsing fails, the error is logged and the list keeps the empty value
     * reload gave it.
     */
    private fun loadActiveAccounts() {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val jsonString = sp.getString(XSharedPreferences.PREF_KEY_ACTIVE_ACCOUNTS.getKeyString(context), null)

        if (jsonString == null) {
            activeAccountIds = ArrayList()
        } else {
            val typeRef = object : TypeReference<MutableList<String>>() {}
            try {
                val mapper = ObjectMapper()
                    .registerModule(KotlinModule())
                    .setVisibility(FIELD, JsonAutoDetect.Visibility.ANY)
                    .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                activeAccountIds = mapper.readValue(jsonString, typeRef)
                // Drops any id that is already in the inactive list. The check only has effect if
                // loadInactiveAccounts ran first, which is the order reload uses.
                activeAccountIds.also {accounts ->  //Cleanup actives if inactives already exist first
                        inactiveAccountIds?.let {
                            // Walks the list backwards so that removeAt never shifts an index that
                            // has not been visited yet. For example, with [a, b, c] where b is
                            // inactive, the loop checks index 2, then removes index 1 and leaves
                            // [a, c], and index 0 is unaffected.
                            for (idx in accounts.size - 1 downTo 0) {
                                val id = activeAccountIds[idx]
                                if(inactiveAccountIds.contains(id)) {
                                    activeAccountIds.removeAt(idx)
                                }
                            }
                        }
                    }
            } catch (e: IOException) {
                XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
            }
        }
    }

    /**
     * Same parsing as loadActiveAccounts but for the inactive list, with no cleanup step. A
     * missing key gives an empty list, and a parse failure is logged and leaves the list
     * unchanged.
     */
    private fun loadInactiveAccounts() {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val jsonString = sp.getString(XSharedPreferences.PREF_KEY_INACTIVE_ACCOUNTS.getKeyString(context), null)

        if (jsonString == null) {
            inactiveAccountIds = ArrayList()
        } else {
            val typeRef = object : TypeReference<MutableList<String>>() {}
            try {
                val mapper = ObjectMapper()
                    .registerModule(KotlinModule())
                    .setVisibility(FIELD, JsonAutoDetect.Visibility.ANY)
                    .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                inactiveAccountIds = mapper.readValue(jsonString, typeRef)
            } catch (e: IOException) {
                XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
            }
        }
    }

    /**
     * Builds an Account for each id from that account's own preferences file and puts it into
     * accountsById. An id that appears twice replaces the earlier entry.
     */
    private fun loadAccounts(accountIds: MutableList<String>) {
        for (id in accountIds) {
            accountsById[id] = Account().also {
                synchronized(this) {
                    it.id = id
                    it.username = getString2(it, XSharedPreferences.PREF_KEY_XM_USERNAME.getKeyString(context), null)
                    it.displayCompanyName = getString2(it, XSharedPreferences.PREF_KEY_XM_DISPLAY_COMPANY_NAME.getKeyString(context), null)
                    it.firstName = getString2(it, XSharedPreferences.PREF_KEY_XM_FIRST_NAME.getKeyString(context), null)
                    it.lastName = getString2(it, XSharedPreferences.PREF_KEY_XM_LAST_NAME.getKeyString(context), null)
                    it.userUUID = getString2(it, XSharedPreferences.PREF_KEY_XM_USER_UUID.getKeyString(context), null)
                    it.host = getString2(it, XSharedPreferences.PREF_KEY_XM_HOST.getKeyString(context), null)
                    it.messageCount = getInt2(it, XSharedPreferences.PREF_KEY_XM_MESSAGE_COUNT.getKeyString(context), 0)
                    it.isSSOAccount = getBoolean2(it, XSharedPreferences.PREF_KEY_XM_IS_SSO_ACCOUNT.getKeyString(context), false)
                    it.featureToggles = ImageUtil.jsonToMap(getString2(it, XSharedPreferences.PREF_KEY_XM_FEATURE_TOGGLES.getKeyString(context), null))
                    // A stored value of 0 means no expiry; saveAccount writes 0 when the date is
                    // null. Any other value is treated as epoch milliseconds, so the date survives
                    // a save and reload round trip. The organization-config expiry below follows
                    // the same rule.
                    val t = getLong2(it, XSharedPreferences.PREF_KEY_XM_FEATURE_TOGGLES_EXPIRY.getKeyString(context), 0)
                    it.featureTogglesExpiry = if (t != 0L) {
                        Date(t)
                    } else {
                        null
                    }
                    it.organizationConfig = ImageUtil.fromJson(getString2(it, XSharedPreferences.PREF_KEY_XM_ORGANIZATION_CONFIG.getKeyString(context), null), XMOrganizationConfig::class.java)
                    val orgConfigExpiry = getLong2(it, XSharedPreferences.PREF_KEY_XM_ORGANIZATION_CONFIG_EXPIRY.getKeyString(context), 0)
                    it.organizationConfigExpiry = if (orgConfigExpiry != 0L) {
                        Date(orgConfigExpiry)
                    } else {
                        null
                    }

                    // The preference version defaults to 1 when it has never been written.
                    // saveAccount sets it to 3, so it chooses where the token comes from.
                    val defaultSP = PreferenceManager.getDefaultSharedPreferences(context)
                        val version = defaultSP.getInt(
                            XSharedPreferences.PREF_KEY_PREF_VERSION.getKeyString(context),
                            1
                        )

                    // From version 3 on, the token attributes are refreshed by the account manager
                    // helper using the stored SSO crypto string, which may be absent. Before
                    // version 3, the OAuth2 token is decoded from JSON kept in the account's own
                    // file.
                    if (version >= 3) {
                        val ssoTokenCrypto = getString2(it, XSharedPreferences.PREF_KEY_XM_SSO_TOKEN_CRYPTO.getKeyString(context), null)

                        accountManagerHelper.refreshAccountAttributes(it, Optional.fromNullable(ssoTokenCrypto))
                    } else {
                        it.oAuth2Token = ImageUtil.fromJson(getString2(it, XSharedPreferences.PREF_KEY_XM_OAUTH2_TOKEN.getKeyString(context), null), OAuth2Token::class.java)
                    }
                }
            }
        }
    }

    /**
     * Removes one key from the account's file and does nothing when the account, its id or the key
     * is missing. apply() writes the change to disk asynchronously.
     */
    private fun removePreference(account: Account?, key: String?) {
        if (account != null && account.id != null && !key.isNullOrEmpty()) {
            val sp = context.getSharedPreferences(account.id, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.remove(key)
            editor.apply()
        }
    }

    /**
     * Writes the whole in-memory active id list through the app-level manager, so the list has to
     * be updated before this is called.
     */
    private fun persistActiveAccounts() {
        val appSPM = (context.applicationContext as QuabeLorApplication).getAppLevelSharedPreferencesManager()
        appSPM.saveActiveAccounts(activeAccountIds)
    }

    /**
     * The readers below all share one rule: with no account, no account id, or a null or empty
     * key, they return the default without touching storage. Otherwise they read from the
     * preferences file named by account.id.
     */
    fun getBoolean2(account: Account?, key: String?, defaultValue: Boolean): Boolean {
        if (account == null || account.id == null || key.isNullOrEmpty()) {
            return defaultValue
        }
        return context.getSharedPreferences(account.id, Context.MODE_PRIVATE).getBoolean(key, defaultValue)
    }

    fun getInt2(account: Account?, key: String?, defaultValue: Int): Int {
        if (account == null || account.id == null || key.isNullOrEmpty()) {
            return defaultValue
        }
        return context.getSharedPreferences(account.id, Context.MODE_PRIVATE).getInt(key, defaultValue)
    }

    fun getLong2(account: Account?, key: String?, defaultValue: Long): Long {
        if (account == null || account.id == null || key.isNullOrEmpty()) {
            return defaultValue
        }
        return context.getSharedPreferences(account.id, Context.MODE_PRIVATE).getLong(key, defaultValue)
    }

    fun getString2(account: Account?, key: String?, defaultValue: String?): String? {
        if (account == null || account.id == null || key.isNullOrEmpty()) {
            return defaultValue
        }
        return context.getSharedPreferences(account.id, Context.MODE_PRIVATE).getString(key, defaultValue)
    }

    /**
     * The current-account readers return the default when no account is current, and otherwise
     * pass through to the per-account readers above.
     */
    fun getCurrentAccountBoolean(key: String?, defaultValue: Boolean): Boolean? =
        currentAccount?.let {
            getBoolean2(it, key, defaultValue)
        } ?: defaultValue

    fun getCurrentAccountInt(key: String?, defaultValue: Int): Int =
        currentAccount?.let {
            getInt2(it, key, defaultValue)
        } ?: defaultValue

    fun getCurrentAccountLong(key: String?, defaultValue: Long): Long? =
        currentAccount?.let {
            getLong2(it, key, defaultValue)
        } ?: defaultValue

    fun getCurrentAccountString(key: String?, defaultValue: String?): String? =
        currentAccount?.let {
            getString2(it, key, defaultValue)
        } ?: defaultValue

    fun getCurrentUserUuid(): String? =
        getCurrentAccountString(XSharedPreferences.PREF_KEY_XM_USER_UUID.getKeyString(context), null)

    fun getUserUuid(account: Account?): String? {
        return getString2(account, XSharedPreferences.PREF_KEY_XM_USER_UUID.getKeyString(context), null)
    }

    /**
     * Writes one boolean to the account's file. It silently skips a null account, a missing id or
     * an empty key, and it commits with apply(), which does not block.
     */
    fun putBoolean(account: Account?, key: String?, value: Boolean) {
        if (account == null || account.id == null || key.isNullOrEmpty()) {
            return
        }

        val sp = context.getSharedPreferences(account.id, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun putCurrentAccountBoolean(key: String?, value: Boolean) {
        putBoolean(currentAccount, key, value)
    }

    /**
     * Unlike putBoolean and putString, this takes a non-null Account, so only the id and the key
     * are checked. putLong behaves the same way.
     */
    fun putInt2(account: Account, key: String?, value: Int) {
        if (account.id == null || key.isNullOrEmpty()) {
            return
        }

        val sp = context.getSharedPreferences(account.id, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun putLong(account: Account, key: String?, value: Long) {
        if (account.id == null || key.isNullOrEmpty()) {
            return
        }

        val sp = context.getSharedPreferences(account.id, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun putString(account: Account?, key: String?, value: String?) {
        if (account == null || account.id == null || key.isNullOrEmpty()) {
            return
        }

        val sp = context.getSharedPreferences(account.id, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Returns the stored device for the account, or null when there is no account, no stored
     * string, or neither parse succeeds. A return inside the let block leaves the whole function.
     */
    fun getDevice(account: Account?): XMDevice? {
        var device: XMDevice? = null
        account?.let {
            val deviceString = getString2(it, XSharedPreferences.PREF_KEY_XM_DEVICE.getKeyString(context), null)
            if (deviceString.isNullOrEmpty()) {
                return null
            }

            // First tries the stored JSON as an XMDevice. A parse error becomes null. When the
            // parse succeeds, the assignment lambda yields Unit, so the Device fallback after the
            // elvis is not run.
            try {
                ObjectMapper()
                    .registerModule(KotlinModule())
                    .setVisibility(
                        FIELD, JsonAutoDetect.Visibility.ANY
                    ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                    .readValue(deviceString, XMDevice::class.java)
            } catch (e: IOException) {
                null
            }?.let { xmdevice ->
                device = xmdevice
            } ?: try {
                ObjectMapper()
                    .registerModule(KotlinModule())
                    .setVisibility(
                        FIELD, JsonAutoDetect.Visibility.ANY
                    ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                    .readValue(deviceString, Device::class.java)
            } catch (e: IOException) {
                // The fallback reads the JSON as a Device and converts it to an XMDevice built
                // from its deviceType. It copies the name, the status and, for push devices, the
                // account and registration ids. The converted device is returned but not written
                // back to storage.
                null
            }?.also {oldDevice ->
                val xmDevice = XMDevice.newInstance(oldDevice.deviceType)
                xmDevice.name = oldDevice.deviceName
                xmDevice.status = oldDevice.deviceStatus
                if (oldDevice is PushDevice) {
                    (xmDevice as PushDevice).accountId = oldDevice.accountId
                    (xmDevice as PushDevice).registrationId = oldDevice.registrationId
                }
                device = xmDevice
            }
        }
        return device
    }

    fun getCurrentDeviceName(): String = getDeviceName(currentAccount)

    /**
     * Returns an empty string when there is no device or the device has no name.
     */
    fun getDeviceName(account: Account?): String = getDevice(account)?.name ?: ""

    /**
     * Loads the current account's starred contacts, removes the given contact by equality and
     * writes the whole list back as JSON. It skips the write when nothing is current or the list
     * is empty. A serialization error is logged and leaves the stored value unchanged.
     */
    fun removeStarredContact(starredContact: StarredContact) {
        if (currentAccount == null) {
            return
        }

        val starredContacts = getStarredContacts()
        if (starredContacts.isEmpty()) {
            return
        }

        starredContacts.remove(starredContact)
        try {
            val contactsJsonStr = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(
                    FIELD, JsonAutoDetect.Visibility.ANY
                ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                .writeValueAsString(starredContacts)
            putString(currentAccount, XSharedPreferences.PREF_KEY_STARRED_CONTACT.getKeyString(context), contactsJsonStr)
        } catch (e: JsonProcessingException) {
            XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
        }
    }

    fun removeStarredGroup(groupName: String?, groupId: String?) {
        if (currentAccount == null) {
            return
        }

        val starredGroups = getStarredGroups()
        // The group to remove is matched by equality with a new StarredGroup built from the given
        // name and id.
        val starredGroup = StarredGroup(groupName, groupId)
        if (starredGroups.isEmpty()) {
            return
        }

        starredGroups.remove(starredGroup)
        try {
            val groupsJsonStr = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(
                    FIELD,
                    JsonAutoDetect.Visibility.ANY
                ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                .writeValueAsString(starredGroups)
            putString(currentAccount, XSharedPreferences.PREF_KEY_STARRED_GROUPS.getKeyString(context), groupsJsonStr)
        } catch (e: JsonProcessingException) {
            XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
        }
    }

    /**
     * Synchronized on this instance, so it also excludes loadAccounts, which locks the same
     * monitor, and reload. Nothing happens without a non-empty id and an account.
     */
    @Synchronized
    fun saveAccount(accountId: String?, account: Account?) {
        if (accountId.isNullOrEmpty() || account == null) {
            return
        }

        val sp = context.getSharedPreferences(accountId, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(XSharedPreferences.PREF_KEY_XM_USERNAME.getKeyString(context), account.username)
        editor.putString(XSharedPreferences.PREF_KEY_XM_DISPLAY_COMPANY_NAME.getKeyString(context), account.displayCompanyName)
        editor.putString(XSharedPreferences.PREF_KEY_XM_FIRST_NAME.getKeyString(context), account.firstName)
        editor.putString(XSharedPreferences.PREF_KEY_XM_LAST_NAME.getKeyString(context), account.lastName)
        editor.putString(XSharedPreferences.PREF_KEY_XM_USER_UUID.getKeyString(context), account.userUUID)
        editor.putString(XSharedPreferences.PREF_KEY_XM_HOST.getKeyString(context), account.host)
        editor.putInt(XSharedPreferences.PREF_KEY_XM_MESSAGE_COUNT.getKeyString(context), account.messageCount)
        editor.putBoolean(XSharedPreferences.PREF_KEY_XM_IS_SSO_ACCOUNT.getKeyString(context), account.isSSOAccount)
        // A null feature-toggles map becomes an empty JSONObject, stored as "{}".
        editor.putString(
            XSharedPreferences.PREF_KEY_XM_FEATURE_TOGGLES.getKeyString(context),
            JSONObject(account.featureToggles as Map<*, *>?).toString()
        )
        // A null expiry is stored as 0, which loadAccounts reads back as null.
        val featureFlagExpiryMillis = account.featureTogglesExpiry?.time ?: 0L
        editor.putLong(XSharedPreferences.PREF_KEY_XM_FEATURE_TOGGLES_EXPIRY.getKeyString(context), featureFlagExpiryMillis)
        editor.putString(XSharedPreferences.PREF_KEY_XM_ORGANIZATION_CONFIG.getKeyString(context), ImageUtil.toJson(account.organizationConfig))
        val orgConfigExpiryMillis = account.organizationConfigExpiry?.time ?: 0L
        editor.putLong(XSharedPreferences.PREF_KEY_XM_ORGANIZATION_CONFIG_EXPIRY.getKeyString(context), orgConfigExpiryMillis)
        // The OAuth2 token is never stored in the file from here on. With the version set to 3
        // below, later loads take the token from the account manager helper.
        editor.remove(XSharedPreferences.PREF_KEY_XM_OAUTH2_TOKEN.getKeyString(context))

        //Delete legacy OAuth token properties from accounts.
        editor.remove(XSharedPreferences.PREF_KEY_XM_SSO_TOKEN.getKeyString(context))

        (context.applicationContext as QuabeLorApplication).getAccountManagerHelper().addOrUpdateAccount(account)
        // The account enters the cache only after its values have been queued with apply(). That
        // way getAccount in setCurrentAccount finds it right after this call.
        editor.apply()
        accountsById[accountId] = account
        persistActiveAccounts()

        //Updating preference version after save operation
        val defaultSP = PreferenceManager.getDefaultSharedPreferences(context)
        // Marks stored data as version 3 after every save. From then on, loadAccounts takes the
        // account manager path for tokens for every account.
        defaultSP.edit().putInt(
            XSharedPreferences.PREF_KEY_PREF_VERSION.getKeyString(context), 3
        ).apply()
    }

    /**
     * Stores the filter as the query string produced by IncidentFilter.toQueryString.
     * getIncidentFilter parses it back.
     */
    fun saveIncidentFilter(incidentFilter: IncidentFilter) {
        if (currentAccount == null) {
            return
        }
        val incidentFilterQuery = IncidentFilter.toQueryString(incidentFilter)
        putString(currentAccount, XSharedPreferences.PREF_KEY_INCIDENT_FILTER.getKeyString(context), incidentFilterQuery)
    }

    /**
     * Stores only the enum constant's name. getScheduleFilter matches it back against
     * ScheduleFilter.values().
     */
    fun saveScheduleFilter(filterState: ScheduleFilter) {
        if (currentAccount == null) {
            return
        }
        putString(currentAccount, XSharedPreferences.PREF_KEY_MY_SCHEDULE_FILTER.getKeyString(context), filterState.name)
    }

    fun activateAccount(account: Account) {
        setCurrentAccount(account, true)
    }

    /**
     * Always replaces the in-memory current account. When setCurrent is false, it also clears the
     * account's id and returns without persisting anything.
     */
    fun setCurrentAccount(account: Account?, setCurrent: Boolean) {
        this.currentAccount = account

        if (!setCurrent) {
            account?.id = null
            return
        }

        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sp.edit()
        if (account == null) {
            editor.remove(XSharedPreferences.PREF_KEY_CURRENT_ACCOUNT.getKeyString(context))
        } else {
            // Without an id, one is derived from username, host and an SSO marker. Examples:
            // username "u", host "h", not SSO joins to "u|h|"; with SSO it joins to "u|h". The
            // joined string is hashed with SHA-256 to lowercase hex.
            if (account.id == null) {
                // skipNulls drops null parts. So an SSO account with no username or host joins to
                // "", which ifEmpty turns into null, and the id then stays null.
                account.id = Joiner.on("|").skipNulls().join(
                    arrayOf(
                        account.username,
                        account.host,
                        if (account.isSSOAccount) null else ""
                    )
                ).ifEmpty {
                    null
                }?.let {
                    Hashing.sha256().newHasher().putString(it, Charsets.UTF_8)
                        .hash().toString()
                }
            }

            // A null id is handed to putString here. For SharedPreferences, putString with a null
            // value removes the key.
            editor.putString(XSharedPreferences.PREF_KEY_CURRENT_ACCOUNT.getKeyString(context), account.id)

        }
        editor.apply()

        // Add the current account to active list
        account?.also { newActiveAccount ->

            saveAccount(newActiveAccount.id, newActiveAccount)

            // saveAccount returns early on a null or empty id. In that case the account is neither
            // cached nor added to the active list below, but the analytics update still runs.
            val accountId = newActiveAccount.id

            // Adds the id to the active list without duplicates and persists the list. The
            // persistActiveAccounts call inside saveAccount ran before the id was added, so this
            // second write is the one that includes it.
            if (!accountId.isNullOrEmpty() && getAccount(accountId) != null) {
                if (!activeAccountIds.contains(accountId)) {
                    activeAccountIds.add(accountId.toString())
                }
                persistActiveAccounts()

                //If account was in inactive list, remove it and persist as needed
                if (inactiveAccountIds.remove(accountId)){
                    // Only persists the inactive list when remove actually found the id there.
                    val appSPM = (context.applicationContext as QuabeLorApplication).getAppLevelSharedPreferencesManager()
                    appSPM.saveInactiveAccounts(inactiveAccountIds)
                }
            }

            //Update user properties after a change in user.
            analyticsHelper.updateUserProperties(newActiveAccount, activeAccounts.size)
        }

        (context.applicationContext as QuabeLorApplication?)?.crashlyticsPreferenceUpdater?.reportCurrentAccount()
    }

    /**
     * Serializes the device to JSON and stores it under the device key. A null device serializes
     * to the string "null", which getDevice reads back as no device.
     */
    fun saveDevice(account: Account?, xmDevice: XMDevice?) {
        if (account == null) {
            return
        }

        // If serialization fails, the value stays null, and putString with null removes the stored
        // device key.
        var deviceJsonStr: String? = null
        try {
            deviceJsonStr = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(
                    FIELD, JsonAutoDetect.Visibility.ANY
                ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                .writeValueAsString(xmDevice)
        } catch (e: JsonProcessingException) {
        }

        putString(account, XSharedPreferences.PREF_KEY_XM_DEVICE.getKeyString(context), deviceJsonStr)
    }

    /**
     * Synchronized rebuild of all state from storage. It resets the cache, the lists and
     * currentAccount first, so accounts whose ids are gone from both lists are dropped.
     */
    @Synchronized
    fun reload() {
        accountsById.clear()
        activeAccountIds = ArrayList()
        inactiveAccountIds = ArrayList()
        currentAccount = null
        // Inactive ids have to be loaded before active ones so that loadActiveAccounts can filter
        // out ids present in both lists.
        loadInactiveAccounts()
        loadActiveAccounts()
        loadAccounts(activeAccountIds)
        loadAccounts(inactiveAccountIds)
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val curAccountId = sp.getString(XSharedPreferences.PREF_KEY_CURRENT_ACCOUNT.getKeyString(context), null)
        // currentAccount stays null when no id is stored or the stored id is not in the cache.
        currentAccount = curAccountId?.let {
            accountsById[it]
        }

        val defaultSP = PreferenceManager.getDefaultSharedPreferences(context)
        lastMessageCheckTimestamp = defaultSP.getLong(
            XSharedPreferences.PREF_KEY_LAST_MESSAGE_CHECK_TIMESTAMP.getKeyString(
                context
            ), 0L
        )
    }

    /**
     * Appends the contact unless an equal one is already stored, then rewrites the whole list as
     * JSON under the current account.
     */
    fun addStarredContact(starredContact: StarredContact) {
        if (currentAccount == null) {
            return
        }

        val starredContacts = getStarredContacts()
        if (starredContacts.contains(starredContact)) {
            return
        }

        starredContacts.add(starredContact)
        try {
            val contactsJsonStr = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(
                    FIELD, JsonAutoDetect.Visibility.ANY
                ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                .writeValueAsString(starredContacts)
            putString(currentAccount, XSharedPreferences.PREF_KEY_STARRED_CONTACT.getKeyString(context), contactsJsonStr)
        } catch (e: JsonProcessingException) {
            XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
        }
    }

    /**
     * Swaps one stored contact for another and keeps its position. For example, replacing B in [A,
     * B, C] gives [A, B', C]. It does nothing when no account is current, the list is empty, or
     * the existing contact is not found.
     */
    fun replaceStarredContact(existingStarredContact: StarredContact, updatedContact: StarredContact) {
        if (currentAccount == null) {
            return
        }

        val starredContacts = getStarredContacts()
        if (starredContacts.isEmpty()) {
            return
        }

        val indexOfItemToBeReplaced = starredContacts.indexOf(existingStarredContact)
        if (indexOfItemToBeReplaced == -1) {
            return
        }

        starredContacts.removeAt(indexOfItemToBeReplaced)
        starredContacts.add(indexOfItemToBeReplaced, updatedContact)
        try {
            val contactsJsonStr = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(
                    FIELD, JsonAutoDetect.Visibility.ANY
                ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                .writeValueAsString(starredContacts)
            putString(currentAccount, XSharedPreferences.PREF_KEY_STARRED_CONTACT.getKeyString(context), contactsJsonStr)
        } catch (e: JsonProcessingException) {
            XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
        }
    }

    /**
     * Adds a group built from the name and id unless an equal one is stored, then rewrites the
     * group list under the current account.
     */
    fun addStarredGroup(groupName: String?, groupId: String?) {
        if (currentAccount == null) {
            return
        }

        val starredGroups = getStarredGroups()
        val starredGroup = StarredGroup(groupName, groupId)
        if (starredGroups.contains(starredGroup)) {
            return
        }

        starredGroups.add(starredGroup)
        try {
            val groupsJsonStr = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(
                    FIELD, JsonAutoDetect.Visibility.ANY
                ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                .writeValueAsString(starredGroups)
            putString(currentAccount, XSharedPreferences.PREF_KEY_STARRED_GROUPS.getKeyString(context), groupsJsonStr)
        } catch (e: JsonProcessingException) {
            XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
        }
    }

    /**
     * Replaces a starred form in place. The communication plan name is kept from the existing
     * entry; the name, description, plan id and form id come from the updated form.
     */
    fun replaceStarredForm(existingStarredForm: StarredForm, updatedForm: Form) {
        if (currentAccount == null) {
            return
        }

        val starredForms = getStarredForms(currentAccount)

        val indexOfItemToBeReplaced = starredForms.indexOf(existingStarredForm)
        if (indexOfItemToBeReplaced == -1) {
            return
        }

        starredForms.removeAt(indexOfItemToBeReplaced)
        // updatedForm.plan must be non-null. Otherwise the !! throws before anything is written.
        starredForms.add(
            indexOfItemToBeReplaced,
            StarredForm(
                updatedForm.name,
                updatedForm.description,
                existingStarredForm.communicationPlanName,
                updatedForm.plan!!.id,
                updatedForm.id
            )
        )
        try {
            val contactsJsonStr = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(
                    FIELD, JsonAutoDetect.Visibility.ANY
                ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                .writeValueAsString(starredForms)
            putString(currentAccount, XSharedPreferences.PREF_KEY_STARRED_FORMS.getKeyString(context), contactsJsonStr)
        } catch (e: JsonProcessingException) {
            XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
        }

    }

    /**
     * Clears the token and saves the account only if a token was set, so an account without a
     * token is left untouched.
     */
    fun clearOAuth2Token(account: Account?) {
        if (account != null && account.oAuth2Token != null) {
            account.oAuth2Token = null
            saveAccount(account.id, account)
        }
    }

    /**
     * Replaces the stored group that has this id with one carrying the new name, keeping its list
     * position.
     */
    fun updateStarredGroup(groupName: String?, groupId: String?) {
        if (currentAccount == null) {
            return
        }

        val starredGroups = getStarredGroups()
        val starredGroup = StarredGroup(groupName, groupId)
        // The stored entry is found by id, as it still holds the old name. The list is written
        // back even when the group was not found.
        if (starredGroups.any { it.groupId == groupId }) {
            // Safe to use directly, because the any check above guarantees a match, so the index
            // is never -1.
            val indexOfStarredGroup = starredGroups.indexOfFirst { it.groupId == groupId }
            starredGroups.removeAt(indexOfStarredGroup)
            starredGroups.add(indexOfStarredGroup, starredGroup)
        }
        try {
            val groupsJsonStr = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(
                    FIELD, JsonAutoDetect.Visibility.ANY
                ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                .writeValueAsString(starredGroups)
            putString(currentAccount, XSharedPreferences.PREF_KEY_STARRED_GROUPS.getKeyString(context), groupsJsonStr)
        } catch (e: JsonProcessingException) {
            XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
        }

    }

    /**
     * Clears the clearOnLogout preferences for the account and moves its id from the active list
     * to the inactive one. The account stays in accountsById, so getAccount still returns it, but
     * activeAccounts no longer does.
     */
    fun logoutAccount(accountId: String?) {
        if (accountId.isNullOrEmpty()) {
            return
        }

        val account = getAccount(accountId)?: return

        // Iterates every XSharedPreferences constant and removes only the keys flagged
        // clearOnLogout from this account's own file.
        XSharedPreferences.values().forEach { pref ->
            if (pref.clearOnLogout) {
                removePreference(account, pref.getKeyString(context))
            }
        }

        // The inactive list is persisted only when the id was newly added, so repeated logouts do
        // not rewrite it.
        if (!inactiveAccountIds.contains(accountId)) {
            inactiveAccountIds.add(accountId)
            val appSPM = (context.applicationContext as QuabeLorApplication).getAppLevelSharedPreferencesManager()
            appSPM.saveInactiveAccounts(inactiveAccountIds)
        }

        // The active list is persisted only when remove actually found the id.
        if (activeAccountIds.remove(accountId)) {
            persistActiveAccounts()
        }
    }

    /**
     * Replaces a starred scenario in place. The plan name, form name and scenario id are kept from
     * the existing entry; the name, description, form id and plan id come from the updated
     * scenario.
     */
    fun replaceStarredScenario(existingStarredScenario: StarredScenario, updatedScenario: Scenario) {
        if (currentAccount == null) {
            return
        }

        val starredScenarios = getStarredScenarios(currentAccount)


        val indexOfItemToBeReplaced = starredScenarios.indexOf(existingStarredScenario)
        if (indexOfItemToBeReplaced == -1) {
            return
        }
        starredScenarios.removeAt(indexOfItemToBeReplaced)
        // Both updatedScenario.form and updatedScenario.plan must be non-null, or the !! throws
        // and the list is not written.
        starredScenarios.add(
            indexOfItemToBeReplaced, StarredScenario(
                updatedScenario.name,
                updatedScenario.description,
                existingStarredScenario.communicationPlanName,
                existingStarredScenario.formName,
                updatedScenario.form!!.id,
                existingStarredScenario.id,
                updatedScenario.plan!!.id
            )
        )
        try {
            val scenariosJsonStr = ObjectMapper()
                .registerModule(KotlinModule())
                .setVisibility(
                    FIELD, JsonAutoDetect.Visibility.ANY
                ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                .writeValueAsString(starredScenarios)
            putString(currentAccount, XSharedPreferences.PREF_KEY_STARRED_SCENARIOS.getKeyString(context), scenariosJsonStr)
        } catch (e: JsonProcessingException) {
            XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
        }

    }

    /**
     * Removes the current account's incident filter. With no current account, removePreference
     * does nothing, and getIncidentFilter then parses null.
     */
    fun removeIncidentFilter() {
        removePreference(currentAccount, XSharedPreferences.PREF_KEY_INCIDENT_FILTER.getKeyString(context))
    }

    /**
     * Writing null removes both keys from the account's file, so the form and scenario getters
     * then return empty lists.
     */
    fun clearStarredItems(account: Account?) {
        putString(account, XSharedPreferences.PREF_KEY_STARRED_FORMS.getKeyString(context), null)
        putString(account, XSharedPreferences.PREF_KEY_STARRED_SCENARIOS.getKeyString(context), null)
    }

    /**
     * Looks up the cache only. A null or empty id gives null without a lookup.
     */
    fun getAccount(accountId: String?): Account? {
        return if (accountId.isNullOrEmpty()) {
            null
        } else accountsById[accountId]
    }

    // Finds a stored account with the same display name
    fun findAccountByDisplayName(account: Account) : Optional<Account> {
        // Returns the first cached account, in insertion order, whose display name equals the
        // given account's, or absent when none matches.
        return Optional.fromNullable(accountsById.values.firstOrNull {
            it.generateAMDisplayName() == account.generateAMDisplayName()
        })
    }

    /**
     * Requires the id to be in the active list and loaded in the cache. An inactive or unloaded id
     * gives absent.
     */
    fun findActiveAccount(accountId: String?): Optional<Account> {
        return if (accountId.isNullOrEmpty() || !activeAccountIds.contains(accountId)) {
            Optional.absent<Account>()
        } else Optional.fromNullable(accountsById[accountId])

    }

    /**
     * An active id that has no loaded account is skipped.
     */
    val activeAccounts: MutableList<Account>
        get() {
        // Builds a fresh list on each call, in the order of activeAccountIds. Changing the
        // returned list does not change the stored ids.
        val activeAccounts: MutableList<Account> = ArrayList()

        for (id in activeAccountIds) {
            getAccount(id)?.let { activeAccounts.add(it) }
        }

        return activeAccounts
    }

    /**
     * Shortcut for the current account. With no current account, getString2 returns null, so the
     * result is an empty list.
     */
    fun getStarredContacts(): MutableList<StarredContact> {
        return getStarredContactsFor(currentAccount)
    }

    /**
     * Decodes the stored JSON into a list of StarredContact. A missing or empty value, or a parse
     * error (which is logged), gives a new empty mutable list, so callers can always add to the
     * result.
     */
    fun getStarredContactsFor(account: Account?): MutableList<StarredContact> {
        var starredContacts: MutableList<StarredContact>? = null
        val starredContactJSONString = getString2(account, XSharedPreferences.PREF_KEY_STARRED_CONTACT.getKeyString(context), null)
        if (!starredContactJSONString.isNullOrEmpty()) {
            try {
                val mapper = ObjectMapper()
                    .registerModule(KotlinModule())
                    .setVisibility(
                        FIELD, JsonAutoDetect.Visibility.ANY
                    ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                val type = mapper.typeFactory.constructCollectionType(List::class.java, StarredContact::class.java)
                starredContacts  = mapper.readValue(starredContactJSONString, type)
            } catch (e: IOException) {
                XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
            }

        }
        return starredContacts ?: ArrayList()
    }

    /**
     * Same decoding as for contacts, but for StarredForm under the forms key of the given account.
     */
    fun getStarredForms(account: Account?): MutableList<StarredForm>{
        var starredForms: MutableList<StarredForm>? = null
        val formsJSONString = getString2(account, XSharedPreferences.PREF_KEY_STARRED_FORMS.getKeyString(context), null)
        if (!formsJSONString.isNullOrEmpty()) {
            try {
                val mapper = ObjectMapper()
                    .registerModule(KotlinModule())
                    .setVisibility(
                        FIELD, JsonAutoDetect.Visibility.ANY
                    ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                val type = mapper.typeFactory.constructCollectionType(List::class.java, StarredForm::class.java)
                starredForms = mapper.readValue(formsJSONString, type)
            } catch (e: IOException) {
                XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
            }

        }
        return starredForms ?: ArrayList()
    }

    /**
     * Unlike the other starred getters, this always reads the current account. With none, the
     * result is empty.
     */
    fun getStarredGroups(): MutableList<StarredGroup> {
        var starredGroups: MutableList<StarredGroup>? = null
        val starredGroupJSONString = getCurrentAccountString(XSharedPreferences.PREF_KEY_STARRED_GROUPS.getKeyString(context), null)
        if (!starredGroupJSONString.isNullOrEmpty()) {
            try {
                val mapper = ObjectMapper()
                    .registerModule(KotlinModule())
                    .setVisibility(
                        FIELD, JsonAutoDetect.Visibility.ANY
                    ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                val type = mapper.typeFactory.constructCollectionType(List::class.java, StarredGroup::class.java)
                starredGroups = mapper.readValue(starredGroupJSONString, type)
            } catch (e: IOException) {
                XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
            }

        }
        return starredGroups ?: ArrayList()
    }

    /**
     * Same decoding as for contacts, but for StarredScenario under the scenarios key of the given
     * account.
     */
    fun getStarredScenarios(account: Account?): MutableList<StarredScenario> {
        var starredScenarios: MutableList<StarredScenario>? = null
        val scenariosJSONString = getString2(account, XSharedPreferences.PREF_KEY_STARRED_SCENARIOS.getKeyString(context), null)

        if (!scenariosJSONString.isNullOrEmpty()) {
            try {
                val mapper = ObjectMapper()
                    .registerModule(KotlinModule())
                    .setVisibility(
                        FIELD, JsonAutoDetect.Visibility.ANY
                    ).enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                val type = mapper.typeFactory.constructCollectionType(List::class.java, StarredScenario::class.java)
                starredScenarios = mapper.readValue(scenariosJSONString, type)
            } catch (e: IOException) {
                XLog.logError("XSharedPrefManager", MiscUtil.stackTraceToString(e))
            }

        }

        return starredScenarios ?: ArrayList()
    }


    /**
     * Explicit getter kept beside the property. The property's JVM getter is renamed so the two do
     * not clash.
     */
    fun getCurrentAccount(): Account? {
        return currentAccount
    }

    /**
     * Passes the stored query string, or null when no filter or no current account exists,
     * straight to IncidentFilter.parse.
     */
    fun getIncidentFilter(): IncidentFilter {
        val incidentFilterQuery = getCurrentAccountString(XSharedPreferences.PREF_KEY_INCIDENT_FILTER.getKeyString(context), null)

        return IncidentFilter.parse(incidentFilterQuery)
    }

    /**
     * Returns the value captured by the last reload, or null if reload has never run.
     */
    fun getLastMessageCheckTimestamp(): Long? {
        return lastMessageCheckTimestamp
    }

    /**
     * Returns the ScheduleFilter whose name equals the stored string. A missing or unrecognized
     * name gives null.
     */
    fun getScheduleFilter(): ScheduleFilter? {
        val loadedScheduleFilterString = getCurrentAccountString(XSharedPreferences.PREF_KEY_MY_SCHEDULE_FILTER.getKeyString(context), null)
        return ScheduleFilter.values().firstOrNull { scheduleFilter ->
            scheduleFilter.name == loadedScheduleFilterString
        }
    }

    /**
     * Reads any preference constant's value from the current account's file, falling back to the
     * default when nothing is current or the key is absent.
     */
    fun getPreferenceString(preference: XSharedPreferences, defaultValue: String?): String? {
        return getCurrentAccountString(preference.getKeyString(context), defaultValue)
    }
}
