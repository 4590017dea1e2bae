/*
 * Wraps View clicks in the same way: the stored callback id and the clicked view go to
 * Listener._internalCallbackOnClick, so one listener can route clicks from several views by id.
 */
package com.quabelor.xmobile.generated.callback;

import android.view.View;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener listener;
    final int callbackId;
    public OnClickListener(Listener listener, int callbackId) {
        this.listener = listener;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        listener._internalCallbackOnClick(callbackId, callbackArg_0);
    }

    // callbacks need to implement this interface
    public interface Listener {
        void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0);
    }
}
