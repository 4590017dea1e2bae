/*
 * Stand-in for zendesk.support.CreateRequest (Zendesk Support SDK, not served by any registry).
 * Written from the app's callers (support/data/ZendeskSDKSendFeedbackDataSource.kt): the fields they set, each with
 * its getter (Kotlin assigns them as properties, and a run reads back what was sent).
 */
package zendesk.support;

import java.util.List;

/**
 * The ticket to create.
 */
public class CreateRequest {

    private Long ticketFormId;
    private String subject;
    private String description;
    private List<String> tags;
    private List<CustomField> customFields;

    public Long getTicketFormId() {
        return ticketFormId;
    }

    public void setTicketFormId(Long ticketFormId) {
        this.ticketFormId = ticketFormId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }
}
