/*
 * Lists the phone numbers stored in the device owner's profile contact and tags each one with a
 * region and a dialing code. With READ_CONTACTS granted, it queries the profile's data rows for
 * phone entries, reads every number, and maps each to a DevicePhoneNumber. An international number
 * supplies its own country; otherwise the device locale's country is used. Without the permission
 * it logs a warning and returns an empty list.
 */
package com.quabelor.xmobile.component.phone;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.common.collect.Lists;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.model.DevicePhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class DevicePhoneNumberLocator {
    private final Context context;

    public DevicePhoneNumberLocator(Context context) {
        if(context == null) {
            throw new NullPointerException("Context");
        }

        this.context = context;
    }

    public List<DevicePhoneNumber> findDevicePhoneNumbers() {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // Locale country: for example "DE" gives 49 and "49", while an empty or unknown region
        // gives 0 from libphonenumber, so "0".
        final String countryIsoCode = context.getResources().getConfiguration().locale.getCountry();
        int countryNumberCodeInt = phoneNumberUtil.getCountryCodeForRegion(countryIsoCode);
        final String countryNumberCode = Integer.toString(countryNumberCodeInt);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {

            // Data rows of the device owner's own profile, not of all contacts.
            Uri dataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                    ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

            String[] projection = new String[] {
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
            };

            // Select only phone numbers
            String selection = ContactsContract.Data.MIMETYPE + "=?";

            String[] selectionArgs = new String[] {
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            };

            ContentResolver contentProvider = context.getContentResolver();

            Cursor cursor = contentProvider.query(
                    dataUri,
                    projection,
                    selection,
                    selectionArgs,
                    null // Sorting - by default no special sorting is necessary
            );

            // All numbers are copied out before the cursor closes, because the transform below
            // reads from this list later.
            List<String> contactNumberStrings = new ArrayList<>();
            while(cursor.moveToNext()) {
                contactNumberStrings.add(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

            }
            cursor.close();

            // Lists.transform returns a lazy view, so the parsing runs again on each element
            // access and builds a new DevicePhoneNumber each time.
            return Lists.transform(contactNumberStrings, contactNumberString -> {
                String contactRegionCode = "";
                String contactCountryCode = "";
                try {
                    // With no default region, parse accepts only numbers written with a leading
                    // '+'; local numbers throw NumberParseException.
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(contactNumberString, null);
                    contactCountryCode = String.valueOf(phoneNumber.getCountryCode());
                    // For example, "+44 20…" gives 44 and region "GB".
                    contactRegionCode = phoneNumberUtil.getRegionCodeForCountryCode(phoneNumber.getCountryCode());
                } catch (NumberParseException e) {
                    //Number in not valid - No country code detected
                    XLog.logDebug("DevicePhoneNumberLocator", "Number in not valid - No country code detected with phone number " + contactNumberString);
                }
                // Both codes stay empty only when parsing threw, so that case falls back to the
                // locale's region and dialing code.
                if(TextUtils.isEmpty(contactCountryCode) || TextUtils.isEmpty(contactRegionCode)) {
                    return new DevicePhoneNumber(countryIsoCode, countryNumberCode, contactNumberString);
                }
                return new DevicePhoneNumber(contactRegionCode, contactCountryCode, contactNumberString);
            });
        } else {
            XLog.logWarning("DevicePhoneNumberLocator", "Could not read contacts - permissions not granted, but should have been before we got here.");
        }

        // Reached only when the permission check failed.
        return new ArrayList<DevicePhoneNumber>();
    }
}
