/*
 * Sends POST requests on one daemon thread and reports each outcome through CallBack on that
 * thread, never on the caller's. A request counts as a success only with status 200; any other
 * status, or any exception, goes to onError with errorMessage set. decodeData undoes the Base64 of
 * replies, and serverUrl lets a system property redirect every request.
 */
package com.zenratra.sdk.cconfig.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts the SDK's requests on one background thread, so records leave in the order they were made.
 * When the system property {@code zenratra.server} is set (e.g. http://127.0.0.1:8089), it replaces
 * the scheme and host of every URL.
 */
public class HttpUtil {
    private static final int TIMEOUT = 30 * 1000;
    /**
     * A daemon thread, so a pending send does not keep the process alive; a single thread, so
     * requests run strictly one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "zenratra-http");
        thread.setDaemon(true);
        return thread;
    });

    public interface CallBack {
        void onSuccess(Response response);

        void onError(Response response);
    }

    public static class Response {
        public int responseCode;
        public String responseContent;
        public String errorMessage;
    }

    /**
     * @param encode true sends the body Base64-encoded
     */
    public static void post(String url, Map<String, String> headers, String body, boolean encode, CallBack cb) {
        EXECUTOR.execute(() -> {
            Response response = new Response();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // An encoded body is Base64 text, hence plain text rather than JSON.
                conn.setRequestProperty("Content-Type", encode ? "text/plain" : "application/json");
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        // Headers are set after Content-Type, so a Content-Type given by the
                        // caller replaces it.
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                // A null body throws here, and the exception reaches onError with code -1.
                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                if (encode) {
                    data = Base64.encode(data, Base64.NO_WRAP);
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data);
                }
                response.responseCode = conn.getResponseCode();
                boolean ok = response.responseCode == HttpURLConnection.HTTP_OK;
                // Non-200 replies are read from the error stream, which may be null; in that case
                // the content is "".
                try (InputStream in = ok ? conn.getInputStream() : conn.getErrorStream()) {
                    response.responseContent = in == null ? "" : read(in);
                }
                if (!ok) {
                    response.errorMessage = "HTTP " + response.responseCode + " " + response.responseContent;
                }
                conn.disconnect();
            } catch (Exception e) {
                // -1 marks a failure without an HTTP status, such as a refused connection or a
                // 30-second timeout.
                response.responseCode = -1;
                response.errorMessage = e.toString();
            }
            YLog.d("post " + url + " -> " + response.responseCode);
            if (cb == null) {
                return;
            }
            // The callback is chosen by errorMessage, so onSuccess only ever sees status 200.
            if (response.errorMessage == null) {
                cb.onSuccess(response);
            } else {
                cb.onError(response);
            }
        });
    }

    /** Undoes the servers' reply encoding: Base64 of UTF-8 text. */
    public static String decodeData(String data) {
        // A null or non-Base64 reply throws here, so callers must catch it.
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("zenratra.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
