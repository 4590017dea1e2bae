/*
 * Stand-in for com.zendesk.service.ZendeskCallback (Zendesk Support SDK, not served by any registry).
 * Written from the app's callers (support/data/ZendeskSDKSendFeedbackDataSource.kt): only the members they use.
 */
package com.zendesk.service;

/**
 * Answer of an SDK call: exactly one of the two methods is called.
 */
public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse errorResponse);
}
