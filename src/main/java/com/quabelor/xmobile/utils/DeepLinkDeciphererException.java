package com.quabelor.xmobile.utils;

/**
 * A scanned code that is not a login link the app can use.
 */
public class DeepLinkDeciphererException extends Exception {

    public DeepLinkDeciphererException(String message) {
        super(message);
    }

    public DeepLinkDeciphererException(Throwable cause) {
        super(cause);
    }
}
