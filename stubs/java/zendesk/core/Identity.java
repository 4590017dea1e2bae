/*
 * Stand-in for zendesk.core.Identity (Zendesk Support SDK, not served by any registry): the type that
 * Zendesk.getIdentity/setIdentity carry. Written from the app's callers.
 */
package zendesk.core;

public interface Identity {
}
