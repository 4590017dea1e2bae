/*
 * Adapts the data binding after-text-changed callback to a shared Listener: each instance carries
 * an integer callback id and forwards the edited text with that id, so one listener object can
 * serve several bound views and tell them apart.
 */
package com.quabelor.xmobile.generated.callback;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class AfterTextChanged implements TextViewBindingAdapter.AfterTextChanged {
    final Listener listener;
    final int callbackId;
    public AfterTextChanged(Listener listener, int callbackId) {
        this.listener = listener;
        this.callbackId = callbackId;
    }

    /**
     * The callback id is passed through unchanged.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        listener._internalCallbackAfterTextChanged(callbackId, editable);
    }

    // callbacks need to implement this interface
    public interface Listener {
        void _internalCallbackAfterTextChanged(int sourceId, Editable callbackArg_0);
    }
}
