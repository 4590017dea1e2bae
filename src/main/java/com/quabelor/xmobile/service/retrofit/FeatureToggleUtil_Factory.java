/*
 * Dagger factory for FeatureToggleUtil that keeps a provider for each constructor argument and
 * resolves them only when get() is called.
 */
package com.quabelor.xmobile.service.retrofit;

import android.content.Context;

import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;

import dagger.internal.Factory;

import io.reactivex.processors.FlowableProcessor;

import javax.inject.Provider;

public final class FeatureToggleUtil_Factory implements Factory<FeatureToggleUtil> {
    /**
     * These are providers rather than values, so nothing is created while the factory itself is
     * being built.
     */
    private final Provider<Context> contextProvider;
    private final Provider<RetrofitFactory> retrofitFactoryProvider;
    private final Provider<XSharedPreferencesManager> preferencesManagerProvider;
    private final Provider<FlowableProcessor<FeatureToggleChange>> changeProcessorProvider;

    public FeatureToggleUtil_Factory(Provider<Context> contextProvider,
            Provider<RetrofitFactory> retrofitFactoryProvider,
            Provider<XSharedPreferencesManager> preferencesManagerProvider,
            Provider<FlowableProcessor<FeatureToggleChange>> changeProcessorProvider) {
        this.contextProvider = contextProvider;
        this.retrofitFactoryProvider = retrofitFactoryProvider;
        this.preferencesManagerProvider = preferencesManagerProvider;
        this.changeProcessorProvider = changeProcessorProvider;
    }

    @Override
    public FeatureToggleUtil get() {
        return new FeatureToggleUtil(
                contextProvider.get(),
                retrofitFactoryProvider.get(),
                preferencesManagerProvider.get(),
                changeProcessorProvider.get());
    }
}
