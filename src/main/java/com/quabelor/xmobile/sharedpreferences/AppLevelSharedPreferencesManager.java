/*
 * Stores app-wide values in the default SharedPreferences: the device-security authenticated flag,
 * the last interaction time, the push-notifications-disabled dialog flag, three migration flags,
 * the last conference phone number and the active and inactive account lists. Getters reopen the
 * preferences on each call and return a fixed default when a key is absent. The write* methods
 * only stage a value on an editor the caller supplies. The set* and save* methods open their own
 * editor, delegate to the matching write*, then apply. Every key comes from an XSharedPreferences
 * entry resolved with the context, so a getter and its writer always share a key.
 */
package com.quabelor.xmobile.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quabelor.xmobile.model.DevicePhoneNumber;
import com.quabelor.xmobile.utils.ImageUtil;

import java.util.List;

import org.threeten.bp.Instant;

public class AppLevelSharedPreferencesManager {

    /**
     * This is the only state held. Every call reopens the default SharedPreferences through it and
     * resolves each key with it, so nothing is cached between calls.
     */
    private final Context context;

    public AppLevelSharedPreferencesManager(Context context) {
        this.context = context;
    }

    public boolean isDeviceSecurityAuthenticated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing entry reads as false, so a fresh install counts as not authenticated.
        return prefs.getBoolean(XSharedPreferences.PREF_KEY_XM_DEVICE_SECURITY_AUTHENTICATED_STATUS.getKeyString(context), false);
    }

    public Instant getLastInteraction() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing entry defaults to 0 ms and yields the epoch instant rather than null, so
        // elapsed-time checks against it see a very large gap before the first write.
        return Instant.ofEpochMilli(prefs.getLong(XSharedPreferences.PREF_KEY_XM_LAST_INTERACTION.getKeyString(context), 0L));
    }

    public boolean isPushNotificationsDisabledDialogShown() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(XSharedPreferences.PREF_KEY_XM_PUSH_NOTIFICATIONS_DISABLED_DIALOG_SHOWN.getKeyString(context), false);
    }

    public boolean isFavoriteContactMigrated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // As with the other two migration flags, a missing entry reads false, meaning the
        // migration has not been recorded as done.
        return prefs.getBoolean(XSharedPreferences.PREF_KEY_FAVORITE_CONTACT_MIGRATION_STATUS.getKeyString(context), false);
    }
  
    public boolean isFavoriteFormsAndScenariosMigrated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(XSharedPreferences.PREF_KEY_FAVORITE_FORMS_AND_SCENARIOS_MIGRATION_STATUS.getKeyString(context), false);
    }

   public boolean isStarredFormsScenariosCloudMigrated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(XSharedPreferences.PREF_KEY_STARRED_FORMS_SCENARIOS_CLOUD_MIGRATION_STATUS.getKeyString(context), false);
    }
  
    public DevicePhoneNumber getLastConferencePhoneNumber() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is stored as JSON text. When nothing has been saved, the null default goes
        // straight to ImageUtil.fromJson, so the result in that case depends on that method.
        return ImageUtil.fromJson(prefs.getString(XSharedPreferences.PREF_KEY_XM_LAST_CONFERENCE_PHONE_NUMBER.getKeyString(context), null), DevicePhoneNumber.class);
    }

    /**
     * The write* methods only stage a value on the caller's editor. Nothing is persisted until the
     * caller calls apply() or commit(), which lets several values be saved in one batch.
     */
    public void writeActiveAccounts(String json, SharedPreferences.Editor editor) {
        editor.putString(XSharedPreferences.PREF_KEY_ACTIVE_ACCOUNTS.getKeyString(context), json);
    }
  
    public void writeDeviceSecurityAuthenticated(boolean deviceSecurityAuthenticated, SharedPreferences.Editor editor) {
        editor.putBoolean(XSharedPreferences.PREF_KEY_XM_DEVICE_SECURITY_AUTHENTICATED_STATUS.getKeyString(context), deviceSecurityAuthenticated);
    }

    public void writeInactiveAccounts(String json, SharedPreferences.Editor editor) {
        editor.putString(XSharedPreferences.PREF_KEY_INACTIVE_ACCOUNTS.getKeyString(context), json);
    }
  
    public void writeLastConferencePhoneNumber(DevicePhoneNumber devicePhoneNumber, SharedPreferences.Editor editor) {
        // Serialized with ImageUtil.toJson under the same key that getLastConferencePhoneNumber
        // reads back with fromJson.
        editor.putString(XSharedPreferences.PREF_KEY_XM_LAST_CONFERENCE_PHONE_NUMBER.getKeyString(context), ImageUtil.toJson(devicePhoneNumber));
    }

    public void writeLastInteraction(Instant instant, SharedPreferences.Editor editor) {
        // Stored as epoch milliseconds, so sub-millisecond precision is dropped. For example, an
        // instant with 1,500,000 extra nanoseconds reads back with 1,000,000.
        editor.putLong(XSharedPreferences.PREF_KEY_XM_LAST_INTERACTION.getKeyString(context), instant.toEpochMilli());
    }

    public void writePushNotificationsDisabledDialogShown(boolean shown, SharedPreferences.Editor editor) {
        editor.putBoolean(XSharedPreferences.PREF_KEY_XM_PUSH_NOTIFICATIONS_DISABLED_DIALOG_SHOWN.getKeyString(context), shown);
    }

    public void writeFavoriteContactMigrationStatus(boolean migrated, SharedPreferences.Editor editor) {
        editor.putBoolean(XSharedPreferences.PREF_KEY_FAVORITE_CONTACT_MIGRATION_STATUS.getKeyString(context), migrated);
    }

    public void writeFavoriteFormsAndScenariosMigrationStatus(boolean migrated, SharedPreferences.Editor editor) {
        editor.putBoolean(XSharedPreferences.PREF_KEY_FAVORITE_FORMS_AND_SCENARIOS_MIGRATION_STATUS.getKeyString(context), migrated);
    }

    public void writeStarredFormsScenariosCloudMigrationStatus(boolean migrated, SharedPreferences.Editor editor) {
        editor.putBoolean(XSharedPreferences.PREF_KEY_STARRED_FORMS_SCENARIOS_CLOUD_MIGRATION_STATUS.getKeyString(context), migrated);
    }

    /**
     * Package-private. Serializes the names to JSON and stores them under the active-accounts key.
     */
    void saveActiveAccounts(List<String> accountNames) {
        String jsonString = ImageUtil.toJson(accountNames);
        // If serialization yields null, the method returns before opening an editor, so the
        // previously stored list stays unchanged.
        if (jsonString == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        writeActiveAccounts(jsonString, editor);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously. The
        // set* methods below follow the same open, write, apply sequence with one editor each.
        editor.apply();
    }

    public void setDeviceSecurityAuthenticated(boolean deviceSecurityAuthenticated) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        writeDeviceSecurityAuthenticated(deviceSecurityAuthenticated, editor);
        editor.apply();
    }

    /**
     * Mirrors saveActiveAccounts for the inactive-accounts key. A null JSON result likewise leaves
     * the stored value as it was.
     */
    void saveInactiveAccounts(List<String> accountNames) {
        String jsonString = ImageUtil.toJson(accountNames);
        if (jsonString == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        writeInactiveAccounts(jsonString, editor);
        editor.apply();
    }

    public void setLastConferencePhoneNumber(DevicePhoneNumber devicePhoneNumber) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        writeLastConferencePhoneNumber(devicePhoneNumber, editor);
        editor.apply();
    }

    /**
     * The instant must be non-null, because writeLastInteraction calls toEpochMilli on it.
     */
    public void setLastInteraction(Instant instant) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        writeLastInteraction(instant, editor);
        editor.apply();
    }

    public void setPushNotificationsDisabledDialogShown(boolean shown) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        writePushNotificationsDisabledDialogShown(shown, editor);
        editor.apply();
    }

    public void setFavoriteContactMigrationStatus(boolean migrated) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        writeFavoriteContactMigrationStatus(migrated, editor);
        editor.apply();
    }
  
    public void setFavoriteFormsAndScenariosMigrationStatus(boolean migrated) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        writeFavoriteFormsAndScenariosMigrationStatus(migrated, editor);
        editor.apply();
    }
  
    /**
     * Each set* wrapper opens its own editor, so setting several flags this way costs one apply
     * per flag. Calling the write* methods on one shared editor batches them into a single apply.
     */
    public void setStarredFormsScenariosCloudMigrationStatus(boolean migrated) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        writeStarredFormsScenariosCloudMigrationStatus(migrated, editor);
        editor.apply();
    }
}
