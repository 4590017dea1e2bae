/*
 * Stand-in for zendesk.core.Zendesk (Zendesk Support SDK, not served by any registry).
 * Written from the app's callers (support/data/ZendeskSDKSendFeedbackDataSource.kt): only the members they use.
 * It holds the identity that requests are sent under; nothing is sent anywhere.
 */
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private volatile Identity identity;

    /**
     * The identity set last, or null when none has been set.
     */
    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
