/*
 * Base consumer for Rx streams that passes each item to consumeItem only while the given fragment
 * is resumed; otherwise the item is dropped and an info line is logged under the fragment's tag.
 */
package com.quabelor.xmobile.utils.retrofit;

import androidx.fragment.app.Fragment;

import com.quabelor.xmobile.XLog;

import io.reactivex.functions.Consumer;

import java.util.Objects;

public abstract class FragmentResumeAwareConsumer<T> implements Consumer<T> {

    private final Fragment fragment;

    public FragmentResumeAwareConsumer(Fragment fragment) {
        this.fragment = Objects.requireNonNull(fragment);
    }

    @Override
    public void accept(T item) {
        if (fragment.isResumed()) {
            consumeItem(item);
        } else {
            XLog.logInfo(fragment.getTag(), "Not consuming item, as fragment is not resumed.");
        }
    }

    public abstract void consumeItem(T item);
}
