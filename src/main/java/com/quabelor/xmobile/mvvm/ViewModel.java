package com.quabelor.xmobile.mvvm;

import android.content.res.Resources;

import org.greenrobot.eventbus.EventBus;

/**
 * Event bus use is opt-in: a subclass must override isEventBusEnabled to return true.
 */
public class ViewModel extends cz.kinst.jakub.viewmodelbinding.ViewModel {

    @Override
    public void onStart() {
        super.onStart();

        // The event bus call follows super.onStart() here and comes before super.onStop() below,
        // keeping the two in mirrored order.
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Returns null instead of throwing when getContext() or its resources are null.
     */
    public String getString(final int resourceId) {
        Resources resources = getContext() == null ? null : getContext().getResources();
        return (resources != null) ? resources.getString(resourceId) : null;
    }

    protected String getFormattedString(final int resourceId, final Object... arguments) {
        Resources resources = getContext() == null ? null : getContext().getResources();
        return (resources != null) ? resources.getString(resourceId, arguments) : null;
    }

    protected boolean isEventBusEnabled() {
        return false;
    }
}
