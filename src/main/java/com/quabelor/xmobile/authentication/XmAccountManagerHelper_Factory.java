/*
 * Dagger factory that builds a new XmAccountManagerHelper on each get(), using the current values
 * from its context and AccountManager providers.
 */
package com.quabelor.xmobile.authentication;

import android.accounts.AccountManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class XmAccountManagerHelper_Factory implements Factory<XmAccountManagerHelper> {
    private final Provider<Context> contextProvider;

    private final Provider<AccountManager> accountManagerProvider;

    public XmAccountManagerHelper_Factory(Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider) {
        this.contextProvider = contextProvider;
        this.accountManagerProvider = accountManagerProvider;
    }

    @Override
    public XmAccountManagerHelper get() {
        // A null AccountManager from the provider makes the helper's constructor throw
        // NullPointerException.
        return new XmAccountManagerHelper(contextProvider.get(), accountManagerProvider.get());
    }
}
