package com.quabelor.xmobile.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * Turns the text of a scanned login code into the URL the login token is requested from. The code
 * holds either that http(s) URL itself, or an app link ({@code quabelor://...}) whose {@code url}
 * query parameter holds it, URL-encoded.
 */
public class DeepLinkDecipherer {

    private static final String APP_SCHEME = "quabelor";
    private static final String URL_PARAMETER = "url";

    public DeepLinkDecipherer() {
    }

    /**
     * @param contents the scanned text
     * @return the http(s) URL the code carries
     * @throws DeepLinkDeciphererException when the text is empty, not a URI, or carries no http(s) URL
     */
    public String decipher(String contents) throws DeepLinkDeciphererException {
        if (contents == null || contents.trim().isEmpty()) {
            throw new DeepLinkDeciphererException("The code is empty");
        }
        String text = contents.trim();
        URI uri = parse(text);
        String scheme = uri.getScheme();
        if (isHttp(scheme)) {
            return text;
        }
        if (APP_SCHEME.equalsIgnoreCase(scheme)) {
            String link = queryParameter(uri.getRawQuery(), URL_PARAMETER);
            if (link != null && isHttp(parse(link).getScheme())) {
                return link;
            }
            throw new DeepLinkDeciphererException("The app link carries no http(s) url parameter");
        }
        throw new DeepLinkDeciphererException("Unsupported scheme: " + scheme);
    }

    private static URI parse(String text) throws DeepLinkDeciphererException {
        try {
            return new URI(text);
        } catch (URISyntaxException e) {
            throw new DeepLinkDeciphererException(e);
        }
    }

    private static boolean isHttp(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The decoded value of the first {@code name} parameter of a raw query, or null. */
    private static String queryParameter(String rawQuery, String name) throws DeepLinkDeciphererException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            if (name.equals(key)) {
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                try {
                    return URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    throw new DeepLinkDeciphererException(e);
                }
            }
        }
        return null;
    }
}
