/*
 * Formats a phone number as the user edits it, using libphonenumber's as-you-type formatter for
 * one region. Each edit reformats the whole text: the region's "+code" prefix is prepended so the
 * formatter sees an international number, and dialable characters are fed in one at a time. The
 * prefix is then cut off the result before it replaces the field's content. A flag stops the
 * replacement from reformatting itself.
 */
package com.quabelor.xmobile.component.phone;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import app.util.strings.StringHelpers;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class PhoneFormatterTextWatcher implements TextWatcher {
    private AsYouTypeFormatter formatter;
    private String regionCode;
    /**
     * True while afterTextChanged writes its own result back, because replace() calls this watcher
     * again.
     */
    private boolean updating = false;

    public PhoneFormatterTextWatcher(String regionCode) {
        if(regionCode == null) {
            throw new NullPointerException("regionCode");
        }
        this.formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionCode);
        this.regionCode = regionCode;
    }

    private String formatNextChar(char c, boolean rememberPosition) {
        // For example, region "US" gives "+1".
        String withCC = StringHelpers.newBuilderFromString("+").append(PhoneNumberUtil.getInstance().getCountryCodeForRegion(this.regionCode)).toString();
        String result = rememberPosition ? this.formatter.inputDigitAndRememberPosition(c) : this.formatter.inputDigit(c);
        result = this.removeDoubledCC(result, withCC);
        return result;
    }

    /**
     * If cc occurs again one character after the leading cc, keeps the first cc.length()+2
     * characters and continues from index 2*cc.length()+1; otherwise returns the input unchanged.
     */
    private String removeDoubledCC(String input, String cc) {
        if(!input.startsWith(cc, cc.length() + 1)) {
            return input;
        } else {
            return input.substring(0, cc.length() + 2) + input.substring(cc.length() * 2 + 1);
        }
    }

    private String formatText(CharSequence text, int cursorPosition) {
        int startPos = cursorPosition - 1;
        // The formatter keeps earlier digits, so it is cleared and fed again from the start on
        // every call.
        this.formatter.clear();
        String withCC = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(this.regionCode);
        String cleaned = withCC + text;
        char symbol = 0;
        String rawPhone = "";
        boolean rememberPosition = false;
        int length = cleaned.length();

        for(int i = 0; i < length; ++i) {
            char ch = cleaned.charAt(i);
            // Separators such as spaces and dashes are skipped, while digits and '+' are kept.
            if(PhoneNumberUtils.isNonSeparator(ch)) {
                // Feeding lags one character behind: a kept character waits in symbol until the
                // next one arrives, so the remembered position lands on the last kept character at
                // or before startPos. A symbol of 0 means nothing is pending.
                if(symbol != 0) {
                    rawPhone = this.formatNextChar(symbol, rememberPosition);
                    rememberPosition = false;
                }
                symbol = ch;
            }
            if(i == startPos) {
                rememberPosition = true;
            }
        }

        if(symbol != 0) {
            rawPhone = this.formatNextChar(symbol, rememberPosition);
        }

        // Strips the prefix and the space after it; with "+1", a result "+1 650…" returns "650…".
        if(rawPhone.length() > withCC.length()) {
            if(rawPhone.charAt(withCC.length()) == 32) {
                return rawPhone.substring(withCC.length() + 1);
            } else {
                return rawPhone.substring(withCC.length());
            }
        } else {
            // Output no longer than the prefix yields an empty string.
            return rawPhone.substring(rawPhone.length());
        }
    }

    public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    @Override
    public synchronized void afterTextChanged(Editable editable) {
        if(updating) {
            return;
        }
        String formatted = formatText(editable, Selection.getSelectionEnd(editable));
        if(formatted != null) {
            int length = formatted.length();
            updating = true;
            editable.replace(0, editable.length(), formatted, 0, length);
            updating = false;
        }
    }

    public String formatNumber(String number) {
        if(number == null) {
            throw new NullPointerException("number");
        }

        // A cursor of -1 makes startPos -2, which no index matches, so no position is remembered.
        return formatText(number, -1);
    }

    public void setRegion(String pRegionCode) {
        if(pRegionCode == null) {
            throw new NullPointerException("pRegionCode");
        }

        // The new formatter and prefix take effect on the next edit or formatNumber call.
        this.formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(pRegionCode);
        this.regionCode = pRegionCode;
    }
}
