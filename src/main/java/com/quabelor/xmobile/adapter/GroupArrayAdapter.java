/*
 * Lists XMGroup items by target name, with a fixed group icon and a hidden description line. When
 * a search query is set, getView highlights every case-insensitive occurrence of each
 * whitespace-separated term in the name, found through indexOfIgnoreCase. The constructor and
 * setSearchQuery are package-private, so instances are created and given queries from within this
 * package.
 */
package com.quabelor.xmobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.groups.XMGroup;

import java.util.Locale;

public class GroupArrayAdapter extends ArrayAdapter<XMGroup> {
    /**
     * Stored lower-cased with the default locale. It is null until setSearchQuery runs, which
     * turns null into an empty string; either way the plain name is shown.
     */
    private String searchQuery;
    private boolean selectable;

    GroupArrayAdapter(Context context) {
        super(context, R.layout.contacts_list_item);
    }

    public boolean getSelectable() {
        return selectable;
    }

    void setSearchQuery(String searchQuery) {
        if (searchQuery == null) {
            searchQuery = "";
        }

        this.searchQuery = searchQuery.toLowerCase(Locale.getDefault());
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Tries each start offset from 'from' up to the last place where the term still fits,
     * comparing with regionMatches ignoring case, and returns the first hit or -1. For "Team" in
     * "my team" starting at 0, it returns 3. An empty term matches at 'from' whenever that offset
     * is no greater than the text length.
     */
    static int indexOfIgnoreCase(String text, String term, int from) {
        for (int i = from; i + term.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, term, 0, term.length())) {
                return i;
            }
        }
        return -1;
    }

    private static class ViewHolder {
        TextView name;
        TextView description;
        ImageView icon;
    }

    @Override
    @SuppressLint({"NewApi"})
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView through its ViewHolder tag; otherwise a new row is inflated without a
        // parent.
        View retView = convertView;
        XMGroup group = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            retView = inflater.inflate(R.layout.contacts_list_item, null);
            holder.name = retView.findViewById(R.id.listEntry);
            holder.description = retView.findViewById(R.id.listEntryDescription);
            holder.icon = retView.findViewById(R.id.recipient_icon);
            retView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String query = searchQuery;
        // A null, empty or whitespace-only query shows the plain name.
        if (query != null && !query.trim().isEmpty()) {
            int highlightForegroundColor = ContextCompat.getColor(this.getContext(), R.color.xHighlightSearchForeground);

            String groupName = group.getTargetName();
            // Highlight every occurrence of each search term in the group name
            SpannableString highlighted = new SpannableString(groupName);
            // Splits the stored query on whitespace. A leading space gives an empty first term,
            // which the length check skips.
            for (String term : this.searchQuery.split("\\s+")) {
                if (term.length() != 0) {
                    int index = 0;
                    // The search resumes after each match, so matches never overlap. For example,
                    // "aa" in "aaaa" highlights offsets 0 and 2. The loop ends when indexOfIgnoreCase
                    // returns -1.
                    while (index >= 0) {
                        index = indexOfIgnoreCase(groupName, term, index);
                        if (index >= 0) {
                            // Each match gets its own span from index up to index plus the term
                            // length, end exclusive. Matches of different terms may overlap, and
                            // their spans then stack.
                            highlighted.setSpan(new ForegroundColorSpan(highlightForegroundColor), index, term.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            index += term.length();
                        }
                    }
                }
            }
            holder.name.setText(highlighted);
        } else {
            holder.name.setText(group.getTargetName());
        }

        // The description is hidden and the icon set on every bind, so a recycled row shows
        // nothing left over from an earlier item.
        holder.description.setVisibility(View.GONE);
        holder.icon.setImageResource(R.drawable.ic_group_blue);

        return retView;
    }
}
