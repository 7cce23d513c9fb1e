// Stand-in for the zenratra SDK's servers (data collection and A/B tests), which can't be had here:
// one small JDK HTTP server on this machine. It serves the files of its data folder (stubs/cloud/,
// or the folder that the system property zenratra.data names): imprint.json, the settings block of
// every collection reply, and experiments.json, the A/B test reply.
package com.zenratra.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CloudServer {
    /** The collection records received, in order. */
    public final List<JSONObject> records = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final File dataDir;

    private CloudServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ea/v1/", this::collect);
        server.createContext("/abtest/v1/", this::experiments);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one). */
    public static CloudServer start(int port, File dataDir) throws IOException {
        return new CloudServer(port, dataDir);
    }

    /** The data folder that the system property zenratra.data names, else stubs/cloud. */
    public static File defaultDataDir() {
        return new File(System.getProperty("zenratra.data", "stubs/cloud"));
    }

    /** What HttpUtil's zenratra.server setting takes, e.g. http://127.0.0.1:8089. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: CloudServer PORT [DATA_DIR] */
    public static void main(String[] args) throws IOException {
        CloudServer cloud = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : defaultDataDir());
        System.out.println("zenratra cloud stand-in on " + cloud.url());
    }

    private void collect(HttpExchange exchange) throws IOException {
        try {
            JSONObject record = new JSONObject(body(exchange));
            System.out.println("record " + record.optString("type") + " " + record.optString("event")
                    + " " + record.optJSONObject("properties"));
            records.add(record);
            reply(exchange, 200, "{\"code\":200,\"imprint\":" + data("imprint.json") + "}");
        } catch (Exception e) {
            reply(exchange, 400, "{\"code\":400,\"message\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    private void experiments(HttpExchange exchange) throws IOException {
        try {
            body(exchange);
            JSONObject json = new JSONObject(data("experiments.json"));
            reply(exchange, 200, (json.has("code") ? json : json.put("code", 200)).toString());
        } catch (Exception e) {
            reply(exchange, 500, "{\"code\":500,\"message\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    /** The request body; one that is not JSON is taken as Base64 of it. */
    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                return text;
            }
            return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        }
    }

    private String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Replies are Base64 of the UTF-8 JSON. */
    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
