/*
 * Dialog with HTML body text, a button that opens the settings screen, and a skip link. All
 * content is built in onStart, so each time the dialog starts it inflates the layout again and
 * rewires the click handlers.
 */
package com.quabelor.xmobile.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.settings.SettingActivity;

public class AndroidONotificationsDialog extends AlertDialog
{
    public AndroidONotificationsDialog(Context context)
    {
        super(context);
    }

    /**
     * Opens SettingActivity through an explicit ACTION_MAIN intent, then dismisses this dialog. It
     * is wired to the configure-now button in onStart.
     */
    public void onConfigureNowClicked(View widget)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(getContext(), SettingActivity.class);
        getContext().startActivity(intent);
        dismiss();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        setContentView(R.layout.android_o_notifications_dialog);

        setCancelable(true);

        String pressReleaseUrl = getContext().getString(R.string.android_o_notifications_press_release_url);
        // The press release URL fills the body string's format argument before the text is parsed
        // as HTML, so the body's link points at that URL.
        Spanned remove200LinksBodyContent = Html.fromHtml(getContext().getString(R.string.android_o_notifications_body, pressReleaseUrl));

        TextView view = findViewById(R.id.body);
        view.setText(remove200LinksBodyContent);
        // LinkMovementMethod makes the HTML links in the body respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.configureNowButton).setOnClickListener(this::onConfigureNowClicked);

        TextView skipStep = findViewById(R.id.skipStep);
        skipStep.setOnClickListener((v) -> dismiss());
    }
}
