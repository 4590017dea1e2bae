/*
 * Renders a mixed roster of people, groups and dynamic teams in one list, reusing row views
 * through a holder kept in each row's tag. Text, subtitle visibility, icon and opacity are all set
 * again for every position, because a recycled row may have shown a different recipient type.
 */
package com.quabelor.xmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.groups.XMGroup;
import com.quabelor.xmobile.model.xm.XMDynamicTeam;
import com.quabelor.xmobile.model.xm.XMPerson;
import com.quabelor.xmobile.model.xm.XMRecipient;

public class GroupRosterAdapter extends ArrayAdapter<XMRecipient> {

  public GroupRosterAdapter(Context context) {
    super(context, R.layout.contacts_list_item);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    XMRecipient recipient = getItem(position);

    ViewHolder holder;
    View rowView;
    if (convertView == null) {
      holder = new ViewHolder();
      rowView = LayoutInflater.from(getContext()).inflate(R.layout.contacts_list_item, null);

      holder.title = (TextView) rowView.findViewById(R.id.listEntry);
      holder.subtitle = (TextView) rowView.findViewById(R.id.listEntryDescription);
      holder.icon = (ImageView) rowView.findViewById(R.id.recipient_icon);

      rowView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
      rowView = convertView;
    }

    // Hidden first and shown again only in the PERSON branch, so a reused row never keeps a
    // person's subtitle for a group or team.
    holder.subtitle.setVisibility(TextView.GONE);

    String text = null;
    String subtitle = null;
    int icon = 0;

    switch (recipient.getRecipientType()) {
      case PERSON:
        XMPerson person = (XMPerson) recipient;
        // The full name comes from the shared two-string resource, and the target name becomes the
        // subtitle.
        text = getContext().getString(R.string.space_separated_strings,person.getFirstName(), person.getLastName());
        subtitle = person.getTargetName();

        holder.subtitle.setVisibility(TextView.VISIBLE);

        icon = R.drawable.ic_person_green;
        // Opacity is set in every branch, since a row reused from a dynamic team would otherwise
        // stay at 0.6.
        rowView.setAlpha(1f);
        break;

      case GROUP:
        XMGroup group = (XMGroup) recipient;
        text = group.getTargetName();

        icon = R.drawable.ic_group_blue;
        rowView.setAlpha(1f);
        break;

      case DYNAMIC_TEAM:
        XMDynamicTeam team = (XMDynamicTeam) recipient;
        text = team.getTargetName();

        icon = R.drawable.dynamic_teams;
        // Dynamic teams are the only rows drawn at 60 percent opacity.
        rowView.setAlpha(0.6f);
        break;

      default:
        // Any other recipient type makes the whole getView call throw instead of drawing a blank
        // row.
        throw new IllegalArgumentException("Not a valid Group member type");
    }

    holder.title.setText(text);
    holder.subtitle.setText(subtitle);
    holder.icon.setImageResource(icon);

    return rowView;
  }


  /**
   * Views of one row, looked up once at inflation and stored in the row's tag.
   */
  static private class ViewHolder {
    TextView title;
    TextView subtitle;
    ImageView icon;
  }
}
