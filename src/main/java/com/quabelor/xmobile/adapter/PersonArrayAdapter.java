/*
 * Displays people as a full-name row with the target name beneath, tinting each part of both
 * strings that matches a word of the current filter. setFilter lowercases and stores the filter,
 * and getView highlights only when that filter has non-blank text. The highlight flag is not read
 * by getView; it is only stored here for subclasses to consult.
 */
package com.quabelor.xmobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.xm.XMPerson;

import java.util.Locale;

public class PersonArrayAdapter extends ArrayAdapter<XMPerson> {

  /**
   * Null until setFilter runs; getView treats null like an empty filter.
   */
  private String lowercaseFilter;
  private boolean highlightMatches;

  /**
   * Custom adapter for person list results that will apply a highlighted color over the
   * search result strings contains in title and subtitle.
   * @param context The context of the activity.
   */
  PersonArrayAdapter(Context context) {
    super(context, R.layout.contacts_list_item);
  }

  /**
   * Splits the filter on whitespace and adds a colour span for each occurrence of each term, found
   * through GroupArrayAdapter.indexOfIgnoreCase until it returns a negative index; terms are
   * scanned independently, so their spans may overlap.
   */
  private static Spannable highlightText(String string, String lowercaseFilter, int highlightColor) {
    SpannableString result = new SpannableString(string);
    for (String term : lowercaseFilter.split("\\s+")) {
      // A filter with leading whitespace such as " jo" splits into "" and "jo"; the empty term is
      // skipped.
      if (term.length() == 0) {
        continue;
      }
      int start = 0;
      while (start >= 0) {
        start = GroupArrayAdapter.indexOfIgnoreCase(string, term, start);
        if (start >= 0) {
          result.setSpan(new ForegroundColorSpan(highlightColor), start, start + term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          // Searching again after the match stops one occurrence being spanned twice: a hit at 4
          // for a 3-character term spans 4 to 7, and the next search starts at 7.
          start += term.length();
        }
      }
    }
    return result;
  }

  public boolean isHighlightEnabled() {
    return highlightMatches;
  }

  /**
   * Set the filter search string to highlight color the search result string
   * over in the view
   * @param filter The current search text
   */
  void setFilter(String filter) {
    // Lowercased with the device locale; null becomes "" so later trims and splits have a string.
    lowercaseFilter = filter == null ? "" : filter.toLowerCase(Locale.getDefault());
  }

  public void setHighlightEnabled(boolean enabled) {
    highlightMatches = enabled;
  }

  @SuppressLint("NewApi")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    XMPerson person = getItem(position);

    ViewHolder holder;
    View rowView;
    if (convertView == null) {
      holder = new ViewHolder();
      rowView = LayoutInflater.from(getContext()).inflate(R.layout.contacts_list_item, null);

      holder.name = (TextView) rowView.findViewById(R.id.listEntry);
      holder.targetName = (TextView) rowView.findViewById(R.id.listEntryDescription);

      rowView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
      rowView = convertView;
    }

    // A whitespace-only filter gets no highlighting, just as highlightText skips empty terms.
    if (lowercaseFilter != null && !lowercaseFilter.trim().isEmpty()) {
      int highlight = getContext().getResources().getColor(R.color.xHighlightSearchForeground);
      holder.name.setText(highlightText(getContext().getString(R.string.space_separated_strings,person.getFirstName(), person.getLastName()),
                                        lowercaseFilter, highlight));
      holder.targetName.setText(highlightText(person.getTargetName(), lowercaseFilter, highlight));
    } else {
      holder.name.setText(getContext().getString(R.string.space_separated_strings,person.getFirstName(), person.getLastName()));
      holder.targetName.setText(person.getTargetName());
    }

    return rowView;
  }

  static private class ViewHolder {
    TextView name;
    TextView targetName;
  }

}
