// The replacement of the app's REST server for runs and tests here. It serves every endpoint of
// communication/ApiService.java on 127.0.0.1 in the shapes the app's parsers read, working from
// the seed data in stubs/server/data/seed.json and what requests change (BenState). It is not the
// real service: it keeps everything in memory, sends no mail or push messages and calls nobody.
package com.sellano.bensbargains.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HTTP side: parses each request (query string, form or JSON-object body, Access-Key header),
 * routes it to BenState and wraps the reply in the {status, data} envelope.
 */
public class BenServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer mServer;
    private final BenState mState;
    private final byte[] mPlaceholder;

    private BenServer(HttpServer server) {
        mServer = server;
        mState = new BenState(getUrl());
        mPlaceholder = BenState.readResource("/placeholder.png");
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. Each start has fresh seed state. */
    public static BenServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BenServer server = new BenServer(http);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) {
        BenServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Replacement REST server on " + server.getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        // "/x" and "/x/" are the same route.
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (method.equals("GET") && path.startsWith("/images/")) {
            // Any GET under /images/ gets the one placeholder PNG, whatever the size folder or
            // file name, and its Access-Key header is not read; every image and avatar URL this
            // server hands out leads here.
            send(exchange, 200, "image/png", mPlaceholder);
            return;
        }
        int status = 200;
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Request request = new Request(path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body,
                    exchange.getRequestHeaders().getFirst("Access-Key"));
            Object data;
            // One BenState serves all requests, and this lock makes the endpoints run one at a
            // time, so the in-memory lists are never changed by two requests at once.
            synchronized (mState) {
                data = route(method, request);
            }
            if (data == null) {
                status = 404;
                reply.put("status", "fail");
                reply.put("data", "No such endpoint: " + method + " " + path);
            } else {
                reply.put("status", "success");
                reply.put("data", data);
            }
        } catch (BenState.Refusal e) {
            reply.put("status", "fail");
            reply.put("data", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply.put("status", "fail");
            reply.put("data", "Server error: " + e);
        }
        send(exchange, status, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Returns the reply's data, or null when no endpoint matches. Numeric path parts match {id}. */
    private Object route(String method, Request r) {
        switch (method + " " + r.path.replaceAll("/-?\\d+(?=/|$)", "/{id}")) {
            case "POST /alerts": return mState.createAlert(r);
            case "PUT /alerts": return mState.updateAlert(r);
            case "GET /alerts": return mState.getAlerts(r);
            case "DELETE /alerts": return mState.deleteAlert(r);
            case "POST /deals/recent": return mState.postRecentDeal(r);
            case "GET /deals/recent": return mState.getRecentDeals(r);
            case "GET /deals/{id}": return mState.getDeal(r);
            case "GET /deals/{id}/price_history": return mState.getDealHistory(r);
            case "GET /recentlyViewed": return mState.recentlyViewed(r);
            case "GET /search/deals": return mState.searchDeals(r);
            case "GET /search/categories_stores": return mState.searchStoresAndCategories(r);
            case "GET /search/recent": return mState.searchUserRecent(r);
            case "POST /login": return mState.login(r);
            case "POST /login/facebook": return mState.loginWithFacebook(r);
            case "POST /logout": return mState.logout(r);
            case "POST /forgotpassword": return mState.forgotPassword(r);
            case "POST /user": return mState.register(r);
            case "PUT /user": return mState.changePassword(r);
            case "GET /user": return mState.getProfile(r);
            case "GET /user/share_track": return mState.shareCount(r);
            case "GET /stores": return mState.getAllStores();
            case "GET /stores/{id}": return mState.getStore(r);
            case "GET /categories": return mState.getCategories();
            case "GET /categories/all": return mState.getAllCategories();
            case "GET /categories/{id}/subcategories": return mState.getSubCategories(r);
            case "GET /comments": return mState.getComments(r);
            case "POST /comments": return mState.addComment(r);
            case "PUT /comments/{id}/voteup": return mState.vote(r, BenState.VOTE_UP);
            case "PUT /comments/{id}/votedown": return mState.vote(r, BenState.VOTE_DOWN);
            case "PUT /comments/{id}/unvote": return mState.vote(r, BenState.UNVOTE);
            case "POST /registerUserDevice": return mState.registerDevice(r);
            case "DELETE /pns": return mState.deleteDevice(r);
            default: return null;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One request's parameters, from the query string and a form or JSON-object body. */
    static class Request {
        final String path;
        final String token;
        private final Map<String, List<String>> mParams = new HashMap<>();
        private final Set<String> mInUrl = new HashSet<>();

        Request(String path, String query, String contentType, byte[] body, String token) {
            this.path = path;
            this.token = token;
            addEncoded(query);
            mInUrl.addAll(mParams.keySet());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                addEncoded(text);
            } else if (text.startsWith("{")) {
                // Only createAlert(Map) sends an object; the "" body of the others is ignored.
                JsonObject object = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    if (entry.getValue().isJsonPrimitive()) {
                        add(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        }

        private void addEncoded(String pairs) {
            if (pairs == null || pairs.isEmpty()) {
                return;
            }
            for (String pair : pairs.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void add(String name, String value) {
            mParams.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        String get(String name) {
            List<String> values = mParams.get(name);
            return values == null ? null : values.get(0);
        }

        /** A password: read from the body only, as one in the URL would show in logs and proxies. */
        String secret(String name) {
            return mInUrl.contains(name) ? null : get(name);
        }

        List<String> all(String name) {
            return mParams.getOrDefault(name, Collections.emptyList());
        }

        long getLong(String name, long fallback) {
            try {
                return Long.parseLong(get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** true or false when sent, null when absent. */
        Boolean getBool(String name) {
            String value = get(name);
            return value == null ? null : Boolean.parseBoolean(value);
        }

        /** The first number in the path, e.g. the deal id of /deals/12/price_history. */
        long pathId() {
            for (String part : path.split("/")) {
                if (part.matches("-?\\d+")) {
                    return Long.parseLong(part);
                }
            }
            return 0;
        }
    }
}
