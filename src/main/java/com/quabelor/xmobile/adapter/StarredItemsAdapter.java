/*
 * Shows a filtered subset of starred recipients, ticking each row's checkbox when that recipient
 * is also in the full list given to the constructor. The superclass is built with no items, so the
 * row count and the rows come only from filteredItems, which setFilteredItems must supply before
 * the adapter is displayed.
 */
package com.quabelor.xmobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.workflow.Recipient;

import java.util.List;

public class StarredItemsAdapter extends ArrayAdapter<Recipient> {

  /**
   * Not shown directly; each row checks membership here with contains, which depends on Recipient
   * equality.
   */
  private final List<Recipient> items;
  private List<Recipient> filteredItems;

  public StarredItemsAdapter(Context context, List<Recipient> items) {
    super(context, R.layout.starred_contacts_list_item);
    this.items = items;
  }

  public List<Recipient> getFilteredItems() {
    return filteredItems;
  }

  public void setFilteredItems(List<Recipient> filteredItems) {
    this.filteredItems = filteredItems;
  }

  @Override
  public int getCount() {

    // The count comes from the filtered list, not from the superclass's own empty item list.
    return(filteredItems.size());
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Recipient recipient = filteredItems.get(position);

    ViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.starred_contacts_list_item, parent, false);
      holder = new ViewHolder();
      holder.fullName = (TextView) convertView.findViewById(R.id.full_name);
      holder.targetName = (TextView) convertView.findViewById(R.id.target_name);
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.starred_item_selector);
      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Hidden first because a recycled row may have shown a name; it reappears when either name is
    // non-empty, so a last name alone still shows.
    holder.fullName.setVisibility(TextView.GONE);
    if (!TextUtils.isEmpty(recipient.getFirstName()) || !TextUtils.isEmpty(recipient.getLastName())) {
      holder.fullName.setVisibility(TextView.VISIBLE);
      holder.fullName.setText(getContext().getString(R.string.recipient_full_name, recipient.getFirstName(), recipient.getLastName()));
    }
    holder.targetName.setText(recipient.getTargetName());
    // Ticked only when this recipient also appears in items.
    holder.checkBox.setChecked(items.contains(recipient));

    return(convertView);
  }

  static private class ViewHolder {
    TextView fullName;
    TextView targetName;
    CheckBox checkBox;
  }
}
