/*
 * Stand-in for zendesk.support.RequestProvider (Zendesk Support SDK, not served by any registry).
 * Written from the app's callers (support/data/ZendeskSDKSendFeedbackDataSource.kt). Instead of sending the ticket to a
 * support site it keeps it in memory (getCreatedRequests, so a run can read what was sent) and answers through the
 * callback at once.
 */
package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zendesk.core.Zendesk;

public final class RequestProvider {

    private final List<CreateRequest> createdRequests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Like the SDK, a ticket needs an identity (Zendesk.INSTANCE.setIdentity) and a description; without them the
     * callback gets an error and nothing is recorded. Otherwise the request is recorded and answered with a Request
     * whose id is its position in the record, counted from 1.
     */
    public void createRequest(CreateRequest request, ZendeskCallback<Request> callback) {
        if (Zendesk.INSTANCE.getIdentity() == null) {
            ErrorResponse error = () -> "No identity set";
            callback.onError(error);
            return;
        }
        if (request == null || request.getDescription() == null || request.getDescription().trim().isEmpty()) {
            ErrorResponse error = () -> "Description: cannot be blank";
            callback.onError(error);
            return;
        }
        String id;
        synchronized (createdRequests) {
            createdRequests.add(request);
            id = String.valueOf(createdRequests.size());
        }
        callback.onSuccess(new Request(id));
    }

    /**
     * The requests accepted so far, oldest first.
     */
    public List<CreateRequest> getCreatedRequests() {
        synchronized (createdRequests) {
            return new ArrayList<>(createdRequests);
        }
    }
}
