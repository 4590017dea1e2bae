/*
 * Stand-in for com.zendesk.service.ErrorResponse (Zendesk Support SDK, not served by any registry).
 * Written from the app's callers (support/data/ZendeskSDKSendFeedbackDataSource.kt): only the members they use.
 */
package com.zendesk.service;

/**
 * Why an SDK call failed.
 */
public interface ErrorResponse {

    String getReason();
}
