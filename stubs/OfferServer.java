package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the ad/activation server the app talks to (R.string.server_url). JDK only, so it
 * runs as {@code java stubs/OfferServer.java [port]} (8765 by default) from the project root, and
 * tests can start and stop it. stubs/config.json and stubs/offers.json are read on each request,
 * relative to the working directory.
 * <ul>
 * <li>GET /activate?... : the content of config.json.</li>
 * <li>POST /api : for each key of the request object, AWARD gives {"awards": [{"pkg_name": p}...],
 * "finished": any awarded} for each package of AWARD.pkgs that is one of the offers (only when
 * "installed" is true), GET_OFFERS gives the content of offers.json, ID gives {}. Other keys are
 * left out.</li>
 * </ul>
 */
public final class OfferServer implements HttpHandler {
    private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern PKGS = Pattern.compile("\"pkgs\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern INSTALLED = Pattern.compile("\"installed\"\\s*:\\s*true\\b");
    private static final Pattern PKG_NAME = Pattern.compile("\"pkg_name\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;

    public OfferServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new OfferServer(port);
        System.out.println("OfferServer listening on http://127.0.0.1:" + port + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/activate") && method.equals("GET")) {
                send(exchange, 200, read("stubs/config.json"));
            } else if (path.equals("/api") && method.equals("POST")) {
                String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                send(exchange, 200, api(request));
            } else {
                send(exchange, 404, "{}");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{}");
        } finally {
            exchange.close();
        }
    }

    private static String api(String request) throws IOException {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> member : topLevelMembers(request).entrySet()) {
            String answer;
            if (member.getKey().equals("AWARD")) {
                answer = award(member.getValue(), read("stubs/offers.json"));
            } else if (member.getKey().equals("GET_OFFERS")) {
                answer = read("stubs/offers.json").trim();
            } else if (member.getKey().equals("ID")) {
                answer = "{}";
            } else {
                continue;
            }
            out.append(out.length() > 1 ? "," : "").append('"').append(member.getKey()).append("\":").append(answer);
        }
        return out.append('}').toString();
    }

    /** Awards each reported installed package that is one of the offers. */
    private static String award(String body, String offers) {
        Set<String> offered = new LinkedHashSet<>();
        Matcher m = PKG_NAME.matcher(offers);
        while (m.find()) {
            offered.add(m.group(1));
        }
        Set<String> awarded = new LinkedHashSet<>();
        Matcher pkgs = PKGS.matcher(body);
        if (INSTALLED.matcher(body).find() && pkgs.find()) {
            Matcher s = STRING.matcher(pkgs.group(1));
            while (s.find()) {
                if (offered.contains(s.group(1))) {
                    awarded.add(s.group(1));
                }
            }
        }
        List<String> items = new ArrayList<>();
        for (String pkg : awarded) {
            items.add("{\"pkg_name\":\"" + pkg + "\"}");
        }
        return "{\"awards\":[" + String.join(",", items) + "],\"finished\":" + !awarded.isEmpty() + "}";
    }

    /**
     * Key to raw value text of each member of a JSON object; enough for the app's small requests.
     */
    private static Map<String, String> topLevelMembers(String json) {
        Map<String, String> members = new LinkedHashMap<>();
        int depth = 0;
        int valueStart = -1;
        String key = null;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                Matcher m = STRING.matcher(json);
                if (!m.find(i) || m.start() != i) {
                    throw new IllegalArgumentException("unterminated string");
                }
                if (depth == 1 && valueStart < 0) {
                    key = m.group(1);
                }
                i = m.end() - 1;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == ':' && depth == 1) {
                valueStart = i + 1;
            } else if ((c == ',' && depth == 1) || (c == '}' && depth == 1)) {
                if (key != null && valueStart >= 0) {
                    members.put(key, json.substring(valueStart, i).trim());
                }
                key = null;
                valueStart = -1;
                if (c == '}') {
                    depth--;
                }
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return members;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
