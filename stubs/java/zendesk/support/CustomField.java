/*
 * Stand-in for zendesk.support.CustomField (Zendesk Support SDK, not served by any registry).
 * Written from the app's callers (support/data/ZendeskSDKSendFeedbackDataSource.kt).
 */
package zendesk.support;

/**
 * One ticket field: the field's id on the support site and the value sent for it.
 */
public final class CustomField {

    private final Long id;
    private final Object value;

    public CustomField(Long id, Object value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public Object getValue() {
        return value;
    }
}
