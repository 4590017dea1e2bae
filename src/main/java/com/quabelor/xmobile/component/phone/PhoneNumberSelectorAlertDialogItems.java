/*
 * Backs the phone number selector dialog's list with one text row per number and greys out rows
 * the app cannot use. items holds the display texts, and phoneNumbers holds the DevicePhoneNumber
 * at the same positions. A row is enabled only when its number's dial code equals the dialing code
 * of some entry in countries.
 */
package com.quabelor.xmobile.component.phone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.Country;
import com.quabelor.xmobile.model.DevicePhoneNumber;

import java.util.Iterator;
import java.util.List;

final class PhoneNumberSelectorAlertDialogItems extends BaseAdapter {
    /**
     * Raw lists: items must hold CharSequence values, and phoneNumbers must line up with items
     * index by index.
     */
    final List items;
    final List countries;
    final List phoneNumbers;
    final Context context;

    PhoneNumberSelectorAlertDialogItems(final List items, final List countries, final List phoneNumbers, final Context context) {
        this.items = items;
        this.countries = countries;
        this.phoneNumbers = phoneNumbers;
        this.context = context;
    }

    public int getCount() {

        return this.items.size();
    }

    public Object getItem(final int position) {

        return this.items.get(position);
    }

    public long getItemId(final int position) {

        return 0;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View itemView;
        if (convertView == null) {
            itemView = LayoutInflater.from(this.context).inflate(R.layout.single_select_dialog_item, parent, false);
        } else {
            itemView = convertView;
        }

        // The row layout must have a TextView root.
        final TextView textItem = (TextView) itemView;
        textItem.setText((CharSequence) this.items.get(position));
        // Disabled rows are drawn at 40% opacity, and recycled views are reset to full opacity.
        if (!this.isEnabled(position)) {
            itemView.setAlpha(0.4f);
        } else {
            itemView.setAlpha(1.0f);
        }
        return itemView;
    }

    public boolean isEnabled(final int position) {
        final List countries = this.countries;
        final String countryDialCode = ((DevicePhoneNumber) this.phoneNumbers.get(position)).getCountryDialCode();
        final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String regionCode = countryDialCode;
        // A non-digit value is treated as a region code, so "FR" becomes "33", while digits such
        // as "33" are used as they are. An unknown region yields "0".
        if (!countryDialCode.matches("[0-9]+")) {
            regionCode = String.valueOf(phoneNumberUtil.getCountryCodeForRegion(countryDialCode));
        }
        final Iterator iterator = countries.iterator();
        while (iterator.hasNext()) {
            // TextUtils.equals is null-safe, and the first matching country enables the row.
            if (TextUtils.equals((CharSequence) regionCode, (CharSequence) ((Country) iterator.next()).getDialingCode())) {
                return true;
            }
        }
        return false;
    }

    public boolean areAllItemsEnabled() {

        // Returning false makes the list ask isEnabled for every row.
        return false;
    }
}
