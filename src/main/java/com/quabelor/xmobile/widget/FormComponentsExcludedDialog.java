/*
 * Dialog that tells the user some parts of a form are not included, with a pricing link, a send
 * button and a cancel button. The caller sets a confirm listener, and the send button passes its
 * click to that listener as a positive-button click. Send does not close the dialog itself.
 */
package com.quabelor.xmobile.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quabelor.xmobile.R;

public class FormComponentsExcludedDialog extends AlertDialog
{
    private DialogInterface.OnClickListener confirmListener = null;

    public FormComponentsExcludedDialog(Context context)
    {
        super(context);
    }

    public void setConfirmListener(DialogInterface.OnClickListener confirmListener)
    {
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        setContentView(R.layout.form_components_excluded_dialog);

        String pricingUrl = getContext().getString(R.string.pricing_url);
        Spanned body = Html.fromHtml(getContext().getString(R.string.some_form_parts_not_included, pricingUrl));

        TextView view = findViewById(R.id.body);
        view.setText(body);
        view.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.sendButton).setOnClickListener((v) -> {
            if(confirmListener != null)
            {
                // The dialog itself is passed as the DialogInterface, so the listener can dismiss
                // it. With no listener set, tapping send does nothing.
                confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        // Cancel goes through cancel(), which runs any listener registered with
        // setOnCancelListener.
        findViewById(R.id.cancelButton).setOnClickListener((v) -> cancel());
    }

    /**
     * Passes straight to AlertDialog's own implementation.
     */
    @Override
    public void setOnCancelListener(OnCancelListener listener)
    {
        super.setOnCancelListener(listener);
    }
}
