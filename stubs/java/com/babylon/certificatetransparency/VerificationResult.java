/*
 * Stand-in for com.babylon.certificatetransparency.VerificationResult (library
 * com.babylon.certificatetransparency:certificatetransparency-android, not served here). The
 * stand-in builder only ever produces a "not verified" result; the app only prints it.
 */
package com.babylon.certificatetransparency;

public final class VerificationResult {

    private final String description;

    private VerificationResult(String description) {
        this.description = description;
    }

    static VerificationResult notVerified(String reason) {
        return new VerificationResult("Failure: not verified (" + reason + ")");
    }

    @Override
    public String toString() {
        return description;
    }
}
