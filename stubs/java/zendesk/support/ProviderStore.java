/*
 * Stand-in for zendesk.support.ProviderStore (Zendesk Support SDK, not served by any registry).
 * Written from the app's callers (support/data/ZendeskSDKSendFeedbackDataSource.kt): only the members they use.
 */
package zendesk.support;

public final class ProviderStore {

    private final RequestProvider requestProvider = new RequestProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
