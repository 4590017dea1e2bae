package com.quabelor.xmobile.mvvm;

import android.content.res.Resources;

import org.greenrobot.eventbus.EventBus;

/**
 * Event bus use is opt-in: a subclass must override isEventBusEnabled to return true.
 */
public class ViewModel extends cz.kinst.jakub.viewmodelbinding.ViewModel {

    @Override
    public void r() {
        super.r();

        // The event bus call follows super.r() here and comes before super.s() below, keeping the
        // two in mirrored order.
        if (isEventBusEnabled()) {
            EventBus.getDefault().k(this);
        }
    }

    @Override
    public void s() {
        if (isEventBusEnabled()) {
            EventBus.getDefault().m(this);
        }
        super.s();
    }

    /**
     * Returns null instead of throwing when f() or its resources are null.
     */
    public String getString(final int resourceId) {
        Resources resources = f() == null ? null : f().getResources();
        return (resources != null) ? resources.getString(resourceId) : null;
    }

    protected String getFormattedString(final int resourceId, final Object... arguments) {
        Resources resources = f() == null ? null : f().getResources();
        return (resources != null) ? resources.getString(resourceId, arguments) : null;
    }

    protected boolean isEventBusEnabled() {
        return false;
    }
}
