/*
 * Names each stored preference and pairs it with the string resource that holds its actual key,
 * plus flags for clearing at logout and for inclusion in crash reports. getKeyString turns the
 * resource into the key text through a Context, so the stored keys come from resources and not
 * from the constant names.
 */
package com.quabelor.xmobile.sharedpreferences

import android.content.Context

import com.quabelor.xmobile.R

/**
 * Each entry pairs a preference key resource with two flags, clearOnLogout and
 * includeInCrashReports. Only PREF_KEY_XM_PASSWORD, PREF_KEY_XM_OAUTH2_TOKEN and PREF_KEY_XM_SSO_TOKEN
 * have includeInCrashReports set to false.
 */
enum class XSharedPreferences(val keyResource: Int, val clearOnLogout: Boolean, val includeInCrashReports: Boolean) {

    /**
     * The three constructor values are positional: key resource, then clearOnLogout, then
     * includeInCrashReports, so swapping the two booleans swaps their meaning. Renaming a constant
     * changes no stored key, but editing a resource string leaves values saved under the old text
     * unreachable through this entry.
     */
    PREF_KEY_ORIGINAL_ACCOUNT(R.string.pref_key_original_account, false, true),
    /**
     * Constant and resource names need not match. This entry's key is the text of
     * pref_key_current_accounts.
     */
    PREF_KEY_CURRENT_ACCOUNT(R.string.pref_key_current_accounts, false, true),
    PREF_KEY_ACTIVE_ACCOUNTS(R.string.pref_key_active_accounts, false, true),
    PREF_KEY_MY_SCHEDULE_FILTER(R.string.pref_key_my_schedule_filter, false, true),
    PREF_KEY_INCIDENT_FILTER(R.string.pref_key_incident_filter, false, true),
    PREF_KEY_STARRED_FORMS(R.string.pref_key_starred_forms, false, true),
    PREF_KEY_STARRED_SCENARIOS(R.string.pref_key_starred_scenarios, false, true),
    PREF_KEY_INACTIVE_ACCOUNTS(R.string.pref_key_inactive_accounts, false, true),
    PREF_KEY_PREF_VERSION(R.string.pref_key_pref_version, false, true),
    /**
     * This resource has no pref_key_ prefix. Only its text matters as the stored key.
     */
    PREF_KEY_LAST_MESSAGE_CHECK_TIMESTAMP(R.string.last_message_check_timestamp, true, true),
    PREF_KEY_STARRED_CONTACT(R.string.pref_key_starred_contact, false, true),
    PREF_KEY_STARRED_GROUPS(R.string.pref_key_starred_groups, false, true),
    PREF_KEY_NOTIFICATION_CUSTOM_SOUND(R.string.pref_key_notification_custom_sound, false, true),
    PREF_KEY_NOTIFICATION_CUSTOM_SOUND_ENABLE(R.string.pref_key_notification_custom_sound_enable, false, true),
    PREF_KEY_NOTIFICATION_CUSTOM_SOUND_PRIORITY(R.string.pref_key_notification_custom_sound_priority, false, true),
    PREF_KEY_NOTIFICATION_LED_COLOR(R.string.pref_key_notification_led_color, false, true),
    PREF_KEY_ON_CALL_REMINDER_NOTIFICATION_TOGGLE(R.string.pref_key_on_call_reminder_notification_toggle, true, true),
    PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_ENABLE(R.string.pref_key_notification_repeating_notifications_enable, false, true),
    PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_FREQUENCY(R.string.pref_key_notification_repeating_notifications_frequency, false, true),
    PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_PRIORITY(R.string.pref_key_notification_repeating_notifications_priority, false, true),
    PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_TIMES_TO_REPEAT(R.string.pref_key_notification_repeating_notifications_times_to_repeat, false, true),
    PREF_KEY_ACCOUNTS_COLORS_MAP(R.string.pref_key_accounts_colors_map, false, true),
    PREF_KEY_RECENTLY_ACTIVE_ACCOUNTS(R.string.pref_key_recently_active_accounts, false, true),

    PREF_KEY_XM_DISPLAY_COMPANY_NAME(R.string.pref_key_xm_display_company, false, true),
    PREF_KEY_XM_DEVICE(R.string.pref_key_xm_device, false, true),
    PREF_KEY_XM_FIRST_NAME(R.string.pref_key_xm_first_name, false, true),
    PREF_KEY_XM_LAST_NAME(R.string.pref_key_xm_last_name, false, true),
    PREF_KEY_XM_USER_UUID(R.string.pref_key_xm_user_uuid, false, true),
    PREF_KEY_XM_HOST(R.string.pref_key_xm_host, false, true),
    PREF_KEY_XM_PASSWORD(R.string.pref_key_xm_password, true, false),
    PREF_KEY_XM_USER_ID(R.string.pref_key_xm_userid, true, true),
    PREF_KEY_XM_USERNAME(R.string.pref_key_xm_username, false, true),
    /**
     * Every entry from here through PREF_KEY_XM_ORGANIZATION_CONFIG_EXPIRY has clearOnLogout true.
     * Elsewhere only PREF_KEY_LAST_MESSAGE_CHECK_TIMESTAMP,
     * PREF_KEY_ON_CALL_REMINDER_NOTIFICATION_TOGGLE, PREF_KEY_XM_PASSWORD, PREF_KEY_XM_USER_ID and the two
     * dialog/snackbar "shown" flags below have it true.
     */
    PREF_KEY_XM_OAUTH2_TOKEN(R.string.pref_key_xm_oauth2_token, true, false),
    PREF_KEY_XM_FEATURE_TOGGLES(R.string.pref_key_xm_feature_toggles, true, true),
    PREF_KEY_XM_FEATURE_TOGGLES_EXPIRY(R.string.pref_key_xm_feature_toggles_expiry, true, true),
    PREF_KEY_XM_IS_SSO_ACCOUNT(R.string.pref_key_xm_is_sso_account, true, true),
    PREF_KEY_XM_SSO_TOKEN(R.string.pref_key_xm_sso_token, true, false),
    /**
     * The crypto and crypto-spec entries are cleared at logout along with the SSO token, but
     * unlike it they keep includeInCrashReports true.
     */
    PREF_KEY_XM_SSO_TOKEN_CRYPTO(R.string.pref_key_xm_sso_token_crypto, true, true),
    PREF_KEY_XM_SSO_TOKEN_CRYPTO_SPEC(R.string.pref_key_xm_sso_token_crypto_spec, true, true),
    PREF_KEY_XM_MESSAGE_COUNT(R.string.pref_key_xm_message_count, true,true),
    PREF_KEY_XM_ORGANIZATION_CONFIG(R.string.pref_key_xm_organization_config, true, true),
    PREF_KEY_XM_ORGANIZATION_CONFIG_EXPIRY(R.string.pref_key_xm_organization_config_expiry, true, true),
    PREF_KEY_XM_LAST_INTERACTION(R.string.pref_key_xm_last_interaction, false, true),
    PREF_KEY_XM_LAST_CONFERENCE_PHONE_NUMBER(R.string.pref_key_xm_last_conference_phone_number, false, true),
    PREF_KEY_XM_UPGRADE_SNACKBAR_SHOWN(R.string.pref_key_xm_upgrade_snackbar_shown, true, true),
    PREF_KEY_XM_PUSH_NOTIFICATIONS_DISABLED_DIALOG_SHOWN(R.string.pref_key_xm_push_notifications_disabled_dialog_shown, true, true),
    /**
     * Unlike the two shown flags above, this dialog flag keeps clearOnLogout false, so it stays
     * set across logins.
     */
    PREF_KEY_XM_ANDROID_O_NOTIFICATIONS_DIALOG_SHOWN(R.string.pref_key_xm_android_o_notifications_dialog_shown, false, true),
    /**
     * The three migration status entries keep clearOnLogout false, so their values outlast logout.
     */
    PREF_KEY_FAVORITE_CONTACT_MIGRATION_STATUS(R.string.pref_key_favorite_contact_migration_status, false, true),
    PREF_KEY_FAVORITE_FORMS_AND_SCENARIOS_MIGRATION_STATUS(R.string.pref_key_favorite_forms_and_scenario_migration_status, false, true),
    PREF_KEY_STARRED_FORMS_SCENARIOS_CLOUD_MIGRATION_STATUS(R.string.pref_key_starred_forms_scenarios_cloud_migration_status, false, true),
    /**
     * The semicolon ends the constant list. A new entry goes before it and must give both flags,
     * since the constructor has no defaults.
     */
    PREF_KEY_XM_DEVICE_SECURITY_AUTHENTICATED_STATUS(R.string.pref_key_xm_device_security_authenticate_status, false, true);

    /**
     * Reads the key from the Context's resources on each call. A missing resource raises
     * Resources.NotFoundException. Callers need a Context, so the enum alone cannot produce a key.
     */
    fun getKeyString(context: Context): String {
        return context.resources.getString(keyResource)
    }
}
