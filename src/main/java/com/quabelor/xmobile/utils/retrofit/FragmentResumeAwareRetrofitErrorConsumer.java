/*
 * Ties the resume check of ResumeAwareRetrofitErrorConsumer to a non-null fragment, so errors are
 * dispatched only while it is resumed; the varargs constructor also picks which HTTP codes get
 * specific hooks.
 */
package com.quabelor.xmobile.utils.retrofit;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public class FragmentResumeAwareRetrofitErrorConsumer extends ResumeAwareRetrofitErrorConsumer {
    private final Fragment fragment;

    public FragmentResumeAwareRetrofitErrorConsumer(Fragment fragment) {
        this.fragment = Objects.requireNonNull(fragment);
    }

    public FragmentResumeAwareRetrofitErrorConsumer(Fragment fragment, Integer... handledCodes) {
        super(handledCodes);
        this.fragment = Objects.requireNonNull(fragment);
    }


    @Override
    public boolean isUiResumed() {
        return fragment.isResumed();
    }
}
