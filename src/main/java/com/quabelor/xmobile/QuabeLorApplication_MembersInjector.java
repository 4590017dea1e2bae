package com.quabelor.xmobile;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quabelor.xmobile.ui.converter.Converter;

/**
 * Static helpers shared by the generated factories, the data-binding classes and the device models:
 * provision null checks, log tags, phone number display and converter-backed text binding.
 */
public final class QuabeLorApplication_MembersInjector {

    private static final int MAX_LOG_TAG_LENGTH = 23;

    private QuabeLorApplication_MembersInjector() {
    }

    // ---- provision checks (as Dagger's Preconditions) ----

    /** Returns {@code reference}, or throws a NullPointerException with {@code errorMessage}. */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /** Returns the value a @Provides method gave, or throws a NullPointerException with {@code errorMessage}. */
    public static <T> T checkProvidedNotNull(T reference, String errorMessage) {
        return checkNotNull(reference, errorMessage);
    }

    // ---- log tags ----

    /**
     * The log tag for an object: the simple name of its class (of the enclosing class for a
     * companion object or an anonymous class), cut to the 23 characters Android allows.
     */
    public static String logTag(Object owner) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while ((type.isAnonymousClass() || "Companion".equals(type.getSimpleName()))
                && type.getEnclosingClass() != null) {
            type = type.getEnclosingClass();
        }
        String name = type.getSimpleName();
        if (name.isEmpty()) {
            name = type.getName().substring(type.getName().lastIndexOf('.') + 1);
        }
        return name.length() > MAX_LOG_TAG_LENGTH ? name.substring(0, MAX_LOG_TAG_LENGTH) : name;
    }

    public static String getLogTag(Object owner) {
        return logTag(owner);
    }

    // ---- phone numbers ----

    /**
     * Formats {@code number} for display in {@code format}. {@code country} is either a region code
     * ("US") or a country dialling code ("1" or "+1"); it may be empty when the number carries its
     * own "+" prefix. A number that cannot be parsed is returned as it was given; null gives null.
     */
    public static String formatPhoneNumber(String country, String number, PhoneNumberUtil.PhoneNumberFormat format) {
        if (number == null) {
            return null;
        }
        String trimmed = number.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String region = null;
        String toParse = trimmed;
        String countryValue = country == null ? "" : country.trim();
        if (!countryValue.isEmpty() && !trimmed.startsWith("+")) {
            String digits = countryValue.startsWith("+") ? countryValue.substring(1) : countryValue;
            if (TextUtils.isDigitsOnly(digits)) {
                toParse = "+" + digits + trimmed;
            } else {
                region = countryValue.toUpperCase(java.util.Locale.US);
            }
        }
        try {
            Phonenumber.PhoneNumber parsed = util.parse(toParse, region);
            return util.format(parsed, format);
        } catch (NumberParseException e) {
            return trimmed;
        }
    }

    /** Formats {@code number} of the given country in the international format. */
    public static String formatPhoneNumber(String country, String number) {
        return formatPhoneNumber(country, number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /** Formats an area code and local number of the given country; a null area code is left out. */
    public static String formatPhoneNumberWithAreaCode(String countryDialCode, String areaCode, String number,
            PhoneNumberUtil.PhoneNumberFormat format) {
        if (number == null) {
            return null;
        }
        String local = (areaCode == null ? "" : areaCode.trim()) + number.trim();
        return formatPhoneNumber(countryDialCode, local, format);
    }

    /** The number of a device with its country, in the international format; null when there is no number. */
    public static String joinCountryAndNumber(String country, String number) {
        return formatPhoneNumber(country, number);
    }

    /** The details line of a phone-like device: its number with its country, in the international format. */
    public static String formatPhoneDetails(String country, String number) {
        return formatPhoneNumber(country, number);
    }

    /** The number shown for a recipient's phone device. */
    public static String buildDisplayNumber(String country, String number) {
        return formatPhoneNumber(country, number);
    }

    /** Short name kept for callers: the same as {@link #formatPhoneNumber(String, String)}. */
    public static String a0(String country, String number) {
        return formatPhoneNumber(country, number);
    }

    // ---- data-binding adapters ----

    /** Shows the converted value in {@code view}; a null converter leaves the view as it is. */
    private static <I> void setConverted(TextView view, Converter<? super I, ?> converter, I value) {
        if (converter == null) {
            return;
        }
        Object converted = converter.convert(value);
        view.setText(converted == null ? "" : converted.toString());
    }

    public static <I> void setDate(TextView view, Converter<? super I, ?> converter, I date) {
        setConverted(view, converter, date);
    }

    public static <I> void setTime(TextView view, Converter<? super I, ?> converter, I date) {
        setConverted(view, converter, date);
    }

    public static <I> void setGroupFromList(TextView view, Converter<? super I, ?> converter, I groups) {
        setConverted(view, converter, groups);
    }

    public static <I> void setPerson(TextView view, Converter<? super I, ?> converter, I person) {
        setConverted(view, converter, person);
    }
}
