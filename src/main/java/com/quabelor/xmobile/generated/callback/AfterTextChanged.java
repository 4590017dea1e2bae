package com.quabelor.xmobile.generated.callback;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

import com.quabelor.xmobile.databinding.PhoneEntryBindingImpl;

public final class AfterTextChanged implements TextViewBindingAdapter.AfterTextChanged {
    final Listener listener;
    final int callbackId;
    public AfterTextChanged(Listener listener, int callbackId) {
        this.listener = listener;
        this.callbackId = callbackId;
    }

    /**
     * The listener must be a PhoneEntryBindingImpl, or this cast throws ClassCastException. The
     * callback id is passed through unchanged.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        ((PhoneEntryBindingImpl) listener).handleTextChanged(callbackId, editable);
    }

    // callbacks need to implement this interface
    public interface Listener {}
}
