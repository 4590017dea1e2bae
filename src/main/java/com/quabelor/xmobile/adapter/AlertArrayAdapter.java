/*
 * Renders Alert items as list rows with subject, message excerpt, timestamp, sender and a status
 * icon. The icon is chosen from the alert's status, its last recipient response and whether the
 * person is delinked. Complete alerts, and Processing or SUSPENDED alerts whose person is
 * delinked, get all four text views greyed. Each getView call inflates a new row, so no colour or
 * icon from an earlier row carries over.
 */
package com.quabelor.xmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.Alert;
import com.quabelor.xmobile.model.AlertStatus;
import com.quabelor.xmobile.utils.MiscUtil;

public class AlertArrayAdapter extends ArrayAdapter<Alert>
{
    /**
     * Starts empty; items are added through the ArrayAdapter methods.
     */
    public AlertArrayAdapter(Context context)
    {
        super(context, R.layout.alert_list_entry);
    }

    /**
     * Looks up the four text views again in the given row and gives each the grey colour.
     */
    private void applyGreyTextColor(View view)
    {
        TextView subjectTextView = (TextView) view.findViewById(R.id.alertSubject);
        TextView messageTextView = (TextView) view.findViewById(R.id.alertMessageExcerpt);
        TextView creationDateTextView = (TextView) view.findViewById(R.id.alertTimestamp);
        TextView senderTextView = (TextView) view.findViewById(R.id.alertSender);

        subjectTextView.setTextColor(getContext().getResources().getColor(R.color.xGrey));
        messageTextView.setTextColor(getContext().getResources().getColor(R.color.xGrey));
        creationDateTextView.setTextColor(getContext().getResources().getColor(R.color.xGrey));
        senderTextView.setTextColor(getContext().getResources().getColor(R.color.xGrey));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Alert alert = getItem(position);

        // convertView is ignored and a new row is inflated on each call. For that reason only the
        // greyed case has to set a text colour, and the other rows keep the layout's colours.
        View alertLayoutContainer = LayoutInflater.from(getContext()).inflate(R.layout.alert_list_entry, null);

        TextView subjectTextView = (TextView) alertLayoutContainer.findViewById(R.id.alertSubject);
        TextView messageTextView = (TextView) alertLayoutContainer.findViewById(R.id.alertMessageExcerpt);
        TextView creationDateTextView = (TextView) alertLayoutContainer.findViewById(R.id.alertTimestamp);
        TextView senderTextView = (TextView) alertLayoutContainer.findViewById(R.id.alertSender);
        ImageView statusIcon = (ImageView) alertLayoutContainer.findViewById(R.id.alertStatus);
        ProgressBar statusIconProgress = alertLayoutContainer.findViewById(R.id.alertStatusProgress);

        AlertStatus status = alert.getStatus();
        String lastRecipientResponse = alert.getLastRecipientResponse();
        boolean personDelinked = alert.getPersonDelinked();
        String subjectText = alert.getSubject();
        String messageText = alert.getMessage();

        // A null or empty subject falls back to a placeholder string.
        if (subjectText == null || subjectText.isEmpty())
        {
            subjectText = getContext().getString(R.string.no_subject);
        }

        // A null, empty or literal "Undefined" message gets a placeholder. Otherwise runs of blank
        // lines are collapsed. For example, "a\n\n  \nb" becomes "a\nb": the pattern takes a
        // newline, then whitespace (which may itself contain newlines), then one or more newlines.
        if (messageText == null || messageText.isEmpty() || messageText.equals("Undefined"))
        {
            messageText = getContext().getString(R.string.this_message_has_no_content);
        }
        else
        {
            messageText = messageText.replaceAll("\\n\\s*\\n+", "\n");
        }

        // Every row starts with the icon shown and the spinner hidden; only the pending branch
        // below reverses this.
        statusIconProgress.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        // Processing and SUSPENDED alerts are handled alike. A delinked person greys the row, and
        // it shows the terminated icon only if a response exists. Otherwise the icon shows either
        // that a response arrived or that one is needed.
        if (status == AlertStatus.Processing || status == AlertStatus.SUSPENDED)
        {
            if (personDelinked)
            {
                // With no response, the icon from the inflated layout is left unchanged.
                if (lastRecipientResponse != null)
                {
                    statusIcon.setImageResource(R.drawable.responded_terminated_ico);
                    statusIcon.setContentDescription(alertLayoutContainer.getResources().getString(R.string.responded));
                }

                applyGreyTextColor(alertLayoutContainer);
            }
            else
            {
                if (lastRecipientResponse != null)
                {
                    statusIcon.setImageResource(R.drawable.responded_active_ico);
                    statusIcon.setContentDescription(alertLayoutContainer.getResources().getString(R.string.responded));
                    // Clears the pending flag on the Alert itself once a response is recorded, so
                    // later binds show the icon rather than the spinner unless the flag is set
                    // again.
                    alert.setStatusPending(false);
                }
                else
                {
                    statusIcon.setImageResource(R.drawable.needs_response_ico);
                    statusIcon.setContentDescription(alertLayoutContainer.getResources().getString(R.string.processing));

                    // A pending alert that has no response yet shows the progress spinner in place
                    // of the icon.
                    if (alert.isStatusPending())
                    {
                        statusIconProgress.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (status == AlertStatus.Complete)
        {
            // Complete alerts are always greyed and show the terminated icon only when a response
            // exists. Any other status keeps the layout's colours and icon.
            if (lastRecipientResponse != null)
            {
                statusIcon.setImageResource(R.drawable.responded_terminated_ico);
                statusIcon.setContentDescription(alertLayoutContainer.getResources().getString(R.string.responded));
            }

            applyGreyTextColor(alertLayoutContainer);
        }

        subjectTextView.setText(subjectText);
        // trim removes whitespace left at either end after the blank lines were collapsed.
        messageTextView.setText(messageText.trim());
        creationDateTextView.setText(MiscUtil.formatCreationDate(getContext(), alert.getCreationDate()));
        senderTextView.setText(alert.getSenderName());

        return alertLayoutContainer;
    }
}
