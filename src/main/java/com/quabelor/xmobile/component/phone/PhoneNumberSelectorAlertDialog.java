/*
 * Supports a dialog in which the user picks one of a device's phone numbers. The builder stores a
 * selection listener through setSelectionListener. onItemClicked gets the shown list, the dialog
 * and the tapped index; it hands that list entry to the listener, if one is set, and then
 * dismisses the dialog. The static helper gives an entry's display text.
 */
package com.quabelor.xmobile.component.phone;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.quabelor.xmobile.model.DevicePhoneNumber;

import java.util.List;

/**
 * Holds the builder and the listener of the dialog that lets the user pick one of the device's
 * phone numbers (PhoneNumberSelectorAlertDialog$PhoneNumberSelectorAlertDialogBuilder.java and
 * PhoneNumberSelectorAlertDialog$PhoneNumberSelectionListener.java as nested classes).
 */
public final class PhoneNumberSelectorAlertDialog {

    /**
     * Private constructor, since the class only groups its nested types.
     */
    private PhoneNumberSelectorAlertDialog() {
    }

    public interface PhoneNumberSelectionListener {
        public void onPhoneNumberSelected(DevicePhoneNumber devicePhoneNumber);
    }

    public static class PhoneNumberSelectorAlertDialogBuilder extends MaterialAlertDialogBuilder {
        private PhoneNumberSelectionListener selectionListener;

        public PhoneNumberSelectorAlertDialogBuilder(Context context) {
            super(context, 0);
        }

        // Formats the number internationally, falls back to the raw number if it cannot be parsed
        static String formatPhoneNumber(PhoneNumberUtil phoneNumberUtil, DevicePhoneNumber devicePhoneNumber) {
            try {
                // The country dial code is passed as the default region; a number that starts with
                // "+" is parsed from its own prefix instead.
                return phoneNumberUtil.format(phoneNumberUtil.parse(devicePhoneNumber.getPhoneNumber(), devicePhoneNumber.getCountryDialCode()), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                return devicePhoneNumber.getPhoneNumber();
            }
        }

        public void onItemClicked(final List<DevicePhoneNumber> phoneNumbers, final DialogInterface dialog, final int which) {
            if (this.selectionListener != null) {
                // which must index phoneNumbers in the order the items were shown, or get throws
                // IndexOutOfBoundsException.
                this.selectionListener.onPhoneNumberSelected(phoneNumbers.get(which));
            }
            // The dialog closes even when no listener is set.
            dialog.dismiss();
        }

        public PhoneNumberSelectorAlertDialogBuilder setSelectionListener(PhoneNumberSelectionListener selectionListener) {
            this.selectionListener = selectionListener;
            // Returns this so the call chains with the other builder calls.
            return this;
        }
    }
}
