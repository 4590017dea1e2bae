/*
 * Dagger factory that gives a new Zendesk SDK send-feedback data source on each get(), after
 * checking that the module it was built with is not null.
 */
package com.quabelor.xmobile.application;

import com.quabelor.xmobile.QuabeLorApplication_MembersInjector;
import com.quabelor.xmobile.support.data.SendFeedbackDataSource;
import com.quabelor.xmobile.support.data.ZendeskSDKSendFeedbackDataSource;

import dagger.internal.Factory;

public final class ProductionZendeskServiceModule_ProvidesSendFeedbackDataSourceFactory implements Factory<SendFeedbackDataSource> {
    private final ProductionZendeskServiceModule module;

    public ProductionZendeskServiceModule_ProvidesSendFeedbackDataSourceFactory(ProductionZendeskServiceModule module) {
        this.module = module;
    }

    @Override
    public SendFeedbackDataSource get() {
        // A null module makes every get() throw here, even though the module is not used to build
        // the source.
        if (this.module == null) {
            throw new NullPointerException();
        }
        // Nothing is cached here, so each call creates a separate instance.
        ZendeskSDKSendFeedbackDataSource source = new ZendeskSDKSendFeedbackDataSource();
        // The result of a plain constructor call cannot be null, so this check never fires here.
        QuabeLorApplication_MembersInjector.checkNotNull(source,
                "Cannot return null from a non-@Nullable @Provides method");
        return source;
    }
}
