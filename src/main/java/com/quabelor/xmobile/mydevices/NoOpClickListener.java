/*
 * A dialog click listener that does nothing, offered as one shared instance; the private
 * constructor allows no others.
 */
package com.quabelor.xmobile.mydevices;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener
{

    private NoOpClickListener()
    {
    }

    static {
        instance = new NoOpClickListener();
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
    }

    public static final NoOpClickListener instance;
}
