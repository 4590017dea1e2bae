/*
 * Feeds a spinner a list of countries. The closed spinner shows only the selected country's
 * dialing code, and each dropdown row shows the country name followed by the plus_symbol string
 * and the code in brackets. setCountries swaps the list and refreshes the spinner.
 */
package com.quabelor.xmobile.component.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.Country;

import java.util.List;

public class CountriesSpinnerAdapter extends BaseAdapter {

    private List<Country> countries;
    private int layoutResId;
    private Context context;

    public CountriesSpinnerAdapter(List<Country> countries, int layoutResId, Context context) {
        this.countries = countries;
        this.layoutResId = layoutResId;
        this.context = context;
    }

    /**
     * Replaces the whole list and notifies observers so the spinner redraws.
     */
    public void setCountries(List<Country> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int i) {
        return countries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell countries apart; rely on positions instead.
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The dropdown always inflates the platform one-line item layout and ignores
            // layoutResId.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }

        // Both a recycled view and a freshly inflated view must be a TextView, because the text is
        // set on it directly.
        if (!(convertView instanceof TextView)) {
            throw new IllegalStateException("Parent should be TextView");
        }

        TextView textView = (TextView) convertView;
        StringBuilder builder = new StringBuilder(countries.get(position).getName()).append(" (")
                .append(context.getString(R.string.plus_symbol))
                .append(countries.get(position).getDialingCode())
                .append(")");
        textView.setText(builder.toString());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // layoutResId must inflate to a TextView root, or the check below throws.
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }

        if (!(convertView instanceof TextView)) {
            throw new IllegalStateException("Parent should be TextView");
        }
        TextView textView = (TextView) convertView;

        //Just shows the Dialing Code in the initial view of the Spinner
        textView.setText(countries.get(position).getDialingCode());
        return convertView;
    }
}
