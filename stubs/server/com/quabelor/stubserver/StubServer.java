/*
 * Stand-in for the alerting REST service that the app talks to (the real service can't be had here).
 * A small HTTP server on 127.0.0.1 that serves the paths of the app's Retrofit interfaces (ui/resource/**,
 * authentication/OAuth2Resource) under both API prefixes, from in-memory state seeded by stubs/seed.json.
 * Every answer is computed from that state: searches filter, POST/PATCH/DELETE change it, ids are generated.
 * It issues real JWT access tokens (HS256, with the "p" permission bitmap and "aud" claims) and refresh tokens.
 * A leading "/x.hosting.example" path segment is ignored, so the app's hostname screen reaches it as
 * http://127.0.0.1:PORT/x.hosting.example.
 */
package com.quabelor.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    public static final String HOST_SUFFIX_SEGMENT = "/x.hosting.example";
    public static final String MOBILE = "/api/mobile/v1/";
    public static final String XM = "/api/xm/1/";

    final ObjectMapper json = new ObjectMapper();
    /** The whole server state, as seeded from stubs/seed.json and changed by requests. */
    public final ObjectNode state;
    private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** The ids (jti) of the access tokens still in force. */
    private final java.util.Set<String> liveTokens = ConcurrentHashMap.newKeySet();
    private final AtomicLong ids = new AtomicLong(1000);
    /** Lifetime of the access tokens it issues, in seconds. */
    public volatile long accessTokenSeconds = 3600;
    /** Requests seen, "METHOD path?query", for a run to read what was sent. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    private StubServer(ObjectNode state) {
        this.state = state;
    }

    /** Starts a server on a free port of 127.0.0.1, seeded from stubs/seed.json. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer((ObjectNode) new ObjectMapper().readTree(new File("stubs/seed.json")));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Routes.prepare(server);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What a user types on the hostname screen to reach this server. */
    public String hostForLogin() {
        return "http://127.0.0.1:" + port() + HOST_SUFFIX_SEGMENT;
    }

    public void stop() {
        http.stop(0);
    }

    private int pausedPort;

    /** Stops answering, as a server out of reach does (connections are refused), until resume(); state and tokens stay. */
    public void pause() {
        pausedPort = port();
        http.stop(0);
    }

    /** Answers again on the same port after pause(). */
    public void resume() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pausedPort), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The access tokens issued so far are refused from now on, as expired ones are; their refresh tokens still work. */
    public void expireAccessTokens() {
        liveTokens.clear();
    }

    /** Ends every session: the access and refresh tokens issued so far are refused from now on. */
    public void endSessions() {
        liveTokens.clear();
        refreshTokens.clear();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server: " + server.hostForLogin());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final List<String[]> headers = new ArrayList<>();

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        }
    }

    static final class Request {
        String method;
        String path;      // below the API prefix, e.g. "people/123/devices"
        String api;       // MOBILE or XM, or null for pages
        Map<String, String> query = new HashMap<>();
        String body;
        Map<String, String> form = new HashMap<>();
        ObjectNode user;  // the caller's seeded user, when authorised
        HttpExchange exchange;

        String q(String name) {
            return query.get(name);
        }

        JsonNode jsonBody(ObjectMapper json) throws IOException {
            return body == null || body.isEmpty() ? json.createObjectNode() : json.readTree(body);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(parse(exchange));
        } catch (NotFound e) {
            reply = error(404, e.getMessage());
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        reply.headers.forEach(h -> exchange.getResponseHeaders().add(h[0], h[1]));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.exchange = exchange;
        r.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getRawPath();
        if (path.startsWith(HOST_SUFFIX_SEGMENT)) {
            path = path.substring(HOST_SUFFIX_SEGMENT.length());
        }
        requests.add(r.method + " " + path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        if (path.startsWith(MOBILE)) {
            r.api = MOBILE;
            path = path.substring(MOBILE.length());
        } else if (path.startsWith(XM)) {
            r.api = XM;
            path = path.substring(XM.length());
        }
        r.path = decode(path);
        r.query = decodePairs(exchange.getRequestURI().getRawQuery());
        r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            r.form = decodePairs(r.body);
        }
        return r;
    }

    private static Map<String, String> decodePairs(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.merge(key, value, (a, b) -> a + "," + b);
        }
        return out;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    Reply ok(Object body) throws IOException {
        return new Reply(200, "application/json", json.writeValueAsString(body));
    }

    Reply error(int status, String message) {
        ObjectNode e = json.createObjectNode();
        e.put("code", status);
        e.put("message", message);
        return new Reply(status, "application/json", e.toString());
    }

    static final class NotFound extends RuntimeException {
        NotFound(String what) {
            super("not found: " + what);
        }
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Request r) throws Exception {
        if (r.api == null) {
            return pages(r);
        }
        String[] p = r.path.split("/");
        String head = p[0];
        // open to all: the SSO status and the token endpoint
        if (head.equals("spg") || head.equals("sp")) {
            return sso(r);
        }
        if (head.equals("oauth2")) {
            return token(r);
        }
        r.user = authorise(r);
        if (r.user == null) {
            return error(401, "Unauthorized");
        }
        synchronized (state) {
            return r.api.equals(MOBILE) ? Routes.mobile(this, r, p) : Routes.xm(this, r, p);
        }
    }

    // ---------------------------------------------------------------- authentication

    private Reply sso(Request r) throws IOException {
        ObjectNode sso = ((ObjectNode) state.path("sso")).deepCopy();
        if (r.q("login") != null) {
            // the last step of a SAML sign-in: hand the app the user and a token through cookies
            ObjectNode user = userByName(r.q("login"));
            if (user == null) return error(401, "Unauthorized");
            Reply reply = ok(sso);
            reply.headers.add(new String[]{"Set-Cookie", "xm-user-login=" + user.path("username").asText() + "; Path=/"});
            reply.headers.add(new String[]{"Set-Cookie", "xm-oauth-token-response="
                    + java.net.URLEncoder.encode(issueToken(user).toString(), StandardCharsets.UTF_8) + "; Path=/"});
            return reply;
        }
        return ok(sso);
    }

    private Reply token(Request r) throws IOException {
        String grant = r.q("grant_type");
        if ("password".equals(grant)) {
            ObjectNode user = userByName(r.form.get("username"));
            if (user == null || !user.path("password").asText().equals(r.form.get("password"))) {
                return error(401, "Bad credentials");
            }
            if (user.path("locked").asBoolean(false)) {
                return error(403, "Account locked");
            }
            return ok(issueToken(user));
        }
        if ("refresh_token".equals(grant)) {
            String username = refreshTokens.remove(String.valueOf(r.form.get("refresh_token")));
            ObjectNode user = username == null ? null : userByName(username);
            if (user == null) return error(401, "Invalid refresh token");
            return ok(issueToken(user));
        }
        if ("qr".equals(grant) || r.q("code") != null) {
            ObjectNode user = userByName(state.path("qrCodes").path(String.valueOf(r.q("code"))).asText(null));
            if (user == null) return error(410, "QR code no longer valid");
            return ok(issueToken(user));
        }
        return error(400, "unsupported grant_type");
    }

    ObjectNode userByName(String username) {
        if (username == null) return null;
        for (JsonNode u : state.path("users")) {
            if (u.path("username").asText().equalsIgnoreCase(username)) return (ObjectNode) u;
        }
        return null;
    }

    /** A fresh access token (a signed JWT) and refresh token for the user. */
    public ObjectNode issueToken(ObjectNode user) {
        long now = System.currentTimeMillis() / 1000;
        ObjectNode claims = json.createObjectNode();
        claims.put("sub", user.path("username").asText());
        claims.put("uid", user.path("personId").asText());
        ArrayNode aud = claims.putArray("aud");
        aud.add("mobile-application");
        aud.add(state.path("organization").path("id").asText());
        claims.put("p", permissions(user.path("permissions")));
        claims.put("iat", now);
        claims.put("exp", now + accessTokenSeconds);
        claims.put("jti", UUID.randomUUID().toString());
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, user.path("username").asText());
        liveTokens.add(claims.path("jti").asText());
        ObjectNode token = json.createObjectNode();
        token.put("access_token", sign(claims));
        token.put("token_type", "Bearer");
        token.put("refresh_token", refresh);
        token.put("expires_in", accessTokenSeconds);
        token.put("jti", claims.path("jti").asText());
        return token;
    }

    /** The "p" claim: the permission bit positions as an unpadded base64 bitmap (bit i of byte i/8, low bit first). */
    static String permissions(JsonNode positions) {
        BitSet bits = new BitSet();
        for (JsonNode position : positions) bits.set(position.asInt());
        return Base64.getEncoder().withoutPadding().encodeToString(bits.toByteArray());
    }

    private String sign(ObjectNode claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + b64.encodeToString(hmac(header + "." + payload));
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The caller's user when the request bears a valid, unexpired access token of this server. */
    private ObjectNode authorise(Request r) throws IOException {
        String auth = r.exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String[] parts = auth.substring(7).trim().split("\\.");
        if (parts.length != 3) return null;
        String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(parts[0] + "." + parts[1]));
        if (!expected.equals(parts[2])) return null;
        JsonNode claims = json.readTree(Base64.getUrlDecoder().decode(parts[1]));
        if (claims.path("exp").asLong() <= System.currentTimeMillis() / 1000) return null;
        if (!liveTokens.contains(claims.path("jti").asText())) return null;
        return userByName(claims.path("sub").asText());
    }

    // ---------------------------------------------------------------- web pages (SSO sign-in, forgot password)

    private Reply pages(Request r) {
        if (r.path.startsWith("/quabelor/passwords/reset")) {
            return new Reply(200, "text/html", "<html><body><h1>Reset your password</h1>"
                    + "<form><input name='username'/><button onclick=\"Android.forgotPasswordComplete('sent')\">Send</button>"
                    + "</form></body></html>");
        }
        if (r.path.startsWith("/sso/login")) {
            return new Reply(200, "text/html", "<html><body><h1>Single sign-on</h1><form method='get' action='"
                    + HOST_SUFFIX_SEGMENT + MOBILE + "spg/SSO.saml2'><input name='login'/><button>Sign in</button>"
                    + "</form></body></html>");
        }
        if (r.path.startsWith("/icons/") && state.path("icons").hasNonNull(r.path.substring("/icons/".length()))) {
            // the icons that incident collaboration assets name (SVG)
            return new Reply(200, "image/svg+xml", state.path("icons").path(r.path.substring("/icons/".length())).asText());
        }
        throw new NotFound(r.path);
    }

    // ---------------------------------------------------------------- state helpers used by the routes

    String newId() {
        return UUID.nameUUIDFromBytes(("id" + ids.incrementAndGet()).getBytes(StandardCharsets.UTF_8)).toString();
    }

    long newNumber() {
        return ids.incrementAndGet();
    }

    ArrayNode list(String name) {
        JsonNode n = state.get(name);
        if (n == null || !n.isArray()) {
            n = state.putArray(name);
        }
        return (ArrayNode) n;
    }

    /** The item of a list whose id (or targetName) is the key. */
    ObjectNode find(String listName, String key) {
        for (JsonNode n : list(listName)) {
            if (n.path("id").asText().equals(key) || n.path("targetName").asText().equalsIgnoreCase(key)
                    || n.path("eventId").asText().equals(key)) {
                return (ObjectNode) n;
            }
        }
        throw new NotFound(listName + "/" + key);
    }

    ObjectNode person(Request r) {
        return find("people", r.user.path("personId").asText());
    }

    /** {count, total, data} of a list, paged by offset/limit. */
    ObjectNode page(List<JsonNode> items, Request r) {
        int offset = parseInt(r.q("offset"), 0);
        int limit = parseInt(r.q("limit"), items.size());
        ObjectNode page = json.createObjectNode();
        ArrayNode data = page.putArray("data");
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) data.add(items.get(i));
        page.put("count", data.size());
        page.put("total", items.size());
        return page;
    }

    static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** True when every word of the search (at least two characters) occurs in one of the fields. */
    static boolean matches(JsonNode item, String search, String... fields) {
        if (search == null || search.trim().length() < 2) return true;
        StringBuilder text = new StringBuilder();
        for (String f : fields) text.append(item.path(f).asText("")).append(' ');
        String hay = text.toString().toLowerCase(Locale.ROOT);
        for (String word : search.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!hay.contains(word)) return false;
        }
        return true;
    }
}
