/*
 * Dagger factory for RetrofitFactory. The static provide method does the work so that it can be
 * called without a factory instance, and get() delegates to it with the stored module.
 */
package com.quabelor.xmobile.application;

import com.quabelor.xmobile.QuabeLorApplication_MembersInjector;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;

import dagger.internal.Factory;

public final class XServicesModule_ProvidesRetrofitFactoryFactory implements Factory<RetrofitFactory> {
    private final XServicesModule module;

    public XServicesModule_ProvidesRetrofitFactoryFactory(XServicesModule module) {
        this.module = module;
    }

    /**
     * Returns a new RetrofitFactory on every call. The module is only null-checked and is not
     * otherwise used.
     */
    public static RetrofitFactory provideRetrofitFactory(XServicesModule module) {
        if (module == null) {
            throw new NullPointerException();
        }
        RetrofitFactory factory = new RetrofitFactory();
        QuabeLorApplication_MembersInjector.checkNotNull(factory,
                "Cannot return null from a non-@Nullable @Provides method");
        return factory;
    }

    @Override
    public RetrofitFactory get() {
        // Two calls to get() give two distinct RetrofitFactory instances.
        return provideRetrofitFactory(this.module);
    }
}
