/*
 * Dialog telling the user they are on the free plan, with body text chosen by mode. The mode is
 * fixed at construction. onStart inflates the layout, formats the chosen string with the pricing
 * URL, renders it as HTML with tappable links and wires the continue button.
 */
package com.quabelor.xmobile.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quabelor.xmobile.R;

import java.util.Objects;

public class EndOfTrialDecisionDialog extends AlertDialog
{
    public enum EndOfTrialDecisionDialogMode
    {
        MOVED_TO_FREE,
        NEW_ACCOUNT_ADDED
    }

    private final EndOfTrialDecisionDialogMode mode;

    public EndOfTrialDecisionDialog(Context context, EndOfTrialDecisionDialogMode mode)
    {
        super(context);
        // A null mode fails here, at construction, rather than later in the switch inside onStart.
        this.mode = Objects.requireNonNull(mode);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        setContentView(R.layout.end_of_trial_decision_dialog);

        String pricingUrl = getContext().getString(R.string.pricing_url);

        int stringResourceId;
        switch(mode)
        {
            case MOVED_TO_FREE:
                stringResourceId = R.string.currently_using_quabelor_free_moved_to_free;
                break;

            case NEW_ACCOUNT_ADDED:
                stringResourceId = R.string.currently_using_quabelor_free_new_device_added;
                break;

            // Not reached with the two current constants. An enum constant added without a case
            // here throws when the dialog starts.
            default:
                throw new IllegalArgumentException("Invalid dialog mode:" + mode + ".");
        }
        Spanned bodyText = Html.fromHtml(getContext().getString(stringResourceId, pricingUrl));

        TextView view = findViewById(R.id.body);
        view.setText(bodyText);
        view.setMovementMethod(LinkMovementMethod.getInstance());

        // Continue calls cancel rather than dismiss, so an OnCancelListener set by the caller
        // runs.
        findViewById(R.id.continueButton).setOnClickListener((v) -> cancel());
    }
}
