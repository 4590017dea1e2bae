/*
 * Stand-in for com.babylon.certificatetransparency.CTLogger (library
 * com.babylon.certificatetransparency:certificatetransparency-android, not served here): receives the
 * result for each checked host. Only the member the app implements.
 */
package com.babylon.certificatetransparency;

public interface CTLogger {
    void log(String host, VerificationResult result);
}
