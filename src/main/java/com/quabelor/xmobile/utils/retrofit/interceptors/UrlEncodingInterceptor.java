/*
 * OkHttp interceptor that rebuilds each request URL so path segments and query values are
 * percent-encoded consistently in the given charset. intercept splits the URL into scheme,
 * authority, path segments and query pairs, runs segments and values through encodeSegment,
 * reassembles them with Uri.Builder and forwards the rewritten request; if the rebuilt Uri or
 * request is null, the original request is sent instead.
 */
package com.quabelor.xmobile.utils.retrofit.interceptors;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.google.common.base.Joiner;
import com.quabelor.xmobile.XLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UrlEncodingInterceptor implements Interceptor {
    /**
     * Used for both decoding and encoding; its enum name with underscores turned into hyphens
     * serves as the charset name, so UTF_8 becomes UTF-8.
     */
    private final Xml.Encoding encoding;

    public UrlEncodingInterceptor(Xml.Encoding encoding) {
        this.encoding = encoding;
    }

    private String encodeSegment(String segment) {
        try {
            // Decode what is already encoded, then encode again so missing encodings get fixed
            String[] parts = segment.split("(%20)| ", -1);
            for (int i = 0; i < parts.length; ++i) {
                // Decode the part
                parts[i] = URLDecoder.decode(parts[i], encoding.name().replace('_', '-'));
                // Encode any % remaining
                String[] parts2 = parts[i].split("%", -1);
                for (int j = 0; j < parts2.length; ++j) {
                    parts2[j] = URLEncoder.encode(parts2[j], encoding.name().replace('_', '-'));
                }
                parts[i] = Joiner.on("%25").join(parts2);
            }
            segment = Joiner.on("%20").join(parts);
        } catch (UnsupportedEncodingException e) {
            XLog.logErrorThrowable("UrlEncodingInterceptor", "bad encoding type", e);
        } catch (IllegalArgumentException e) {
            XLog.logErrorThrowable("UrlEncodingInterceptor", "encoding problem", e);
        } catch (AssertionError e) {
            XLog.logErrorThrowable("UrlEncodingInterceptor", "Problem during string join", e);
        }

        // Any caught exception happens before segment is reassigned, so a malformed escape such as
        // %zz returns the original text unchanged.
        return segment;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Extract segments from the path then the query parameters
        String uriString = chain.request().url().url().toExternalForm();
        boolean encoded = chain.request().isHttps();

        URL url = new URL(uriString);
        Uri.Builder toEncode = new Uri.Builder()
            .scheme(encoded ? "https" : "http")
            .encodedAuthority(url.getAuthority());

        if (!TextUtils.isEmpty(url.getPath())) {
            String path = url.getPath();
            if (path != null) {
                // Limit -1 keeps empty segments from leading or trailing slashes, and each one
                // still goes through encodeSegment.
                String[] uriSegments = path.split("/", -1);
                // Encode each segment
                for (String segment : uriSegments) {
                    toEncode.appendEncodedPath(encodeSegment(segment));
                }
            }
        }

        if (!TextUtils.isEmpty(url.getQuery())) {
            String query = url.getQuery();
            StringBuilder encodedQuery = new StringBuilder();
            if (query != null) {
                String[] queryParams = query.split("&");
                for (String queryParam : queryParams) {
                    String[] components = queryParam.split("=");

                    // Add in an & between query params, if required
                    if (encodedQuery.length() > 0) {
                        encodedQuery.append("&");
                    }

                    // Only a pair with exactly one = has its value encoded, and keys are never
                    // re-encoded; a bare flag, a=b=c, or a= (split drops the trailing empty part)
                    // is copied as written.
                    if (components.length == 2) {
                        // Apply url encoding to value of key=value param
                        encodedQuery.append(components[0]);
                        encodedQuery.append("=");
                        encodedQuery.append(encodeSegment(components[1]));
                    }
                    else {
                        // Can't encode param, add existing data to string builder
                        encodedQuery.append(queryParam);
                    }
                }
                // Add query params to url to be encoded
                toEncode.encodedQuery(encodedQuery.toString());
            }
        }

        Uri encodedUri = toEncode.build();

        if (encodedUri == null) {
            XLog.logError("UrlEncodingInterceptor", "failed to encode URL!");
            return chain.proceed(chain.request());
        }

        // Create request to replace the original
        String urlStr = encodedUri.toString();
        Request newRequest = chain.request().newBuilder()
            .url(urlStr)
            .build();
        if (newRequest == null) {
            XLog.logError("UrlEncodingInterceptor", "failed to re-encode request!");
            return chain.proceed(chain.request());
        }
        return chain.proceed(newRequest);
    }
}
