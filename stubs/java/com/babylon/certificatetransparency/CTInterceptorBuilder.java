/*
 * Stand-in for com.babylon.certificatetransparency.CTInterceptorBuilder (library
 * com.babylon.certificatetransparency:certificatetransparency-android, not served by any registry
 * here). Only the members the app calls. It has no certificate-transparency log list, so it cannot
 * verify anything: for an HTTPS request to an included host it reports that the certificate was NOT
 * verified, and with failOnError it refuses the connection. Other requests pass unchanged.
 */
package com.babylon.certificatetransparency;

import com.babylon.certificatetransparency.cache.AndroidDiskCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CTInterceptorBuilder {

    private final List<String> includedHosts = new ArrayList<>();
    private boolean failOnError = true;
    private CTLogger logger;
    private AndroidDiskCache diskCache;

    /** Checks requests to {@code pattern}: a host name, or "*.domain" for every host under domain. */
    public CTInterceptorBuilder includeHost(String pattern) {
        includedHosts.add(pattern.toLowerCase(Locale.US));
        return this;
    }

    /** Whether a certificate that is not verified makes the request fail. */
    public CTInterceptorBuilder setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
        return this;
    }

    public CTInterceptorBuilder setLogger(CTLogger logger) {
        this.logger = logger;
        return this;
    }

    /** Kept for the log list cache; this stand-in has no log list to cache. */
    public CTInterceptorBuilder setDiskCache(AndroidDiskCache diskCache) {
        this.diskCache = diskCache;
        return this;
    }

    public Interceptor build() {
        final List<String> hosts = new ArrayList<>(includedHosts);
        final boolean fail = failOnError;
        final CTLogger log = logger;
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String host = request.url().host();
                if (!request.isHttps() || !isIncluded(hosts, host)) {
                    return chain.proceed(request);
                }
                VerificationResult result = VerificationResult.notVerified(
                        "no certificate transparency log list available");
                if (log != null) {
                    log.log(host, result);
                }
                if (fail) {
                    throw new SSLPeerUnverifiedException("Certificate transparency not verified for " + host + ": " + result);
                }
                return chain.proceed(request);
            }
        };
    }

    private static boolean isIncluded(List<String> patterns, String host) {
        String name = host.toLowerCase(Locale.US);
        for (String pattern : patterns) {
            if (pattern.startsWith("*.")) {
                if (name.endsWith(pattern.substring(1))) {
                    return true;
                }
            } else if (pattern.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
