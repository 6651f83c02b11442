// Stand-in for the cloud face service and the app's server (neither can be had here), written for this project from its callers.
package com.dalderen.shortsight.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A plain stand-in on 127.0.0.1. Face service: GET /oauth/2.0/token issues a fresh token for
 * grant_type=client_credentials with client_id and client_secret (any pair, or only the pair it was
 * started with), and POST /rest/2.0/face/v3/detect?access_token=... decodes the BASE64 image of the
 * JSON body. It cannot find faces: an image that ImageIO decodes is reported as one face with
 * rotation and angles 0, anything else gets the error shape. Refusals answer 401/400 with error
 * JSON. App server: GET /json/lightstart.json serves stubs/json/lightstart.json (relative to the
 * working directory, the repository root).
 * By hand: java stubs/com/dalderen/shortsight/standin/StandInServer.java [port [client_id client_secret]]
 */
public class StandInServer {
    /** The "image" string of the JSON body; BASE64 text holds no quote, only escapes like \u003d. */
    private static final Pattern IMAGE = Pattern.compile("\"image\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The last request answered, as "GET /path?query"; each is also printed. */
    public volatile String lastRequest;

    private StandInServer(int port, String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauth/2.0/token", this::token);
        server.createContext("/rest/2.0/face/v3/detect", this::detect);
        server.createContext("/json/lightstart.json", ex -> send(ex, 200,
                new String(Files.readAllBytes(Paths.get("stubs/json/lightstart.json")), StandardCharsets.UTF_8)));
        server.start();
    }

    /** Port 0 takes a free port; null credentials accept any pair that is present. */
    public static StandInServer start(int port, String clientId, String clientSecret) throws IOException {
        return new StandInServer(port, clientId, clientSecret);
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String id = q.get("client_id"), secret = q.get("client_secret");
        if (!"client_credentials".equals(q.get("grant_type")) || id == null || id.isEmpty()
                || secret == null || secret.isEmpty()
                || (clientId != null && !(clientId.equals(id) && clientSecret.equals(secret)))) {
            send(ex, 401, "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        send(ex, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":2592000}");
    }

    private void detect(HttpExchange ex) throws IOException {
        if (!tokens.contains(query(ex).get("access_token"))) {
            send(ex, 401, "{\"error_code\":110,\"error_msg\":\"Access token invalid or no longer valid\"}");
            return;
        }
        Matcher m = IMAGE.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        BufferedImage image = null;
        try {
            image = m.find() ? ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(unescape(m.group(1))))) : null;
        } catch (IllegalArgumentException e) {
            // not BASE64: answered below with the error shape
        }
        if (image == null) {
            send(ex, 400, "{\"error_code\":222203,\"error_msg\":\"image check fail\",\"result\":null}");
            return;
        }
        send(ex, 200, "{\"error_code\":0,\"error_msg\":\"SUCCESS\",\"result\":{\"face_num\":1,\"face_list\":[{"
                + "\"location\":{\"left\":0,\"top\":0,\"width\":" + image.getWidth() + ",\"height\":" + image.getHeight()
                + ",\"rotation\":0},\"face_probability\":1,\"angle\":{\"yaw\":0,\"pitch\":0,\"roll\":0}}]}}");
    }

    /** JSON string escapes: Gson writes "=" as \u003d. */
    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                b.append(c);
            } else if (s.charAt(++i) == 'u') {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                b.append(s.charAt(i)); // \/ \\ \" ; base64 holds no other escapes
            }
        }
        return b.toString();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        lastRequest = ex.getRequestMethod() + " " + ex.getRequestURI();
        System.out.println(lastRequest + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = start(port, args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("Stand-in listening on " + s.url() + " (Ctrl+C stops it)");
    }
}
