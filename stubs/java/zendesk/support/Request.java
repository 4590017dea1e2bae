/*
 * Stand-in for zendesk.support.Request (Zendesk Support SDK, not served by any registry): the created ticket that
 * RequestProvider.createRequest answers with. Written from the app's callers.
 */
package zendesk.support;

public final class Request {

    private final String id;

    Request(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
