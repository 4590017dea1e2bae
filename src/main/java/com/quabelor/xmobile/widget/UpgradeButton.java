/*
 * Button that acts as its own click listener and opens the pricing URL from string resources with
 * an ACTION_VIEW intent.
 */
package com.quabelor.xmobile.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.quabelor.xmobile.R;

public class UpgradeButton extends Button implements View.OnClickListener
{
    public UpgradeButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Registering itself in the constructor means an outside setOnClickListener call replaces
        // the pricing behavior.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent pricingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.pricing_url)));
        getContext().startActivity(pricingIntent);
    }
}
