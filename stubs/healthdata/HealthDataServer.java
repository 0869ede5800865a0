/*
 * Stand-in for the app's server script, Scripts/healthdata_save_bulk.php, which can't be had here:
 * it takes the posted form, keeps the last records that each user_id sent, and answers one line
 * naming the user and what it saved when they changed, and nothing when they did not.
 */
package healthdata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HealthDataServer {
    private final Map<String, String> kept = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Starts on 127.0.0.1 and a free port. */
    public HealthDataServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Scripts/healthdata_save_bulk.php", this::save);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The records last saved, by user_id. */
    public Map<String, String> kept() {
        return kept;
    }

    public void stop() {
        server.stop(0);
    }

    private void save(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String userId = form.getOrDefault("user_id", "");
        String records = "steps " + form.get("steps_record") + ", sleep " + form.get("sleep_record");
        String answer = records.equals(kept.put(userId, records)) ? "" : "Saved for user " + userId + ": " + records + "\n";
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream response = exchange.getResponseBody()) {
            response.write(out);
        }
    }
}
