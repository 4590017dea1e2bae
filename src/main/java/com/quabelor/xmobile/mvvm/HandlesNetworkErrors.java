/*
 * Callbacks for reporting five kinds of network failure to the user.
 */
package com.quabelor.xmobile.mvvm;

public interface HandlesNetworkErrors {

    void showConnectionError();

    void showConnectionFailure();

    void showInvalidSettings();

    void showServiceUnavailable();

    void showTimeoutError();
}
