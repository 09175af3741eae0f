package com.dalbelio.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP exchange. An error status is not an exception here: the code and the body of the
 * answer are kept for the caller to read. A failed connection throws a RuntimeException.
 */
public class TLRequest {

    private final String url;
    /**
     * Keeps the order headers were added in; adding the same name again replaces the earlier
     * value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String contentType;
    private byte[] body;
    private int responseCode;
    private byte[] response;

    public TLRequest(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The body that send(true) posts.
     */
    public void setBody(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    /**
     * Sends a POST with the body set by setBody when post is true, a GET otherwise.
     */
    public void send(boolean post) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s for each read, so a slow answer can take longer than 30 s
            // in total.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Must be set before the connection is made, which happens at the latest in
                // getResponseCode.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    // send(true) without setBody posts an empty body.
                    out.write(body == null ? new byte[0] : body);
                }
            }
            // This call sends the request if it has not gone out yet.
            responseCode = connection.getResponseCode();
            // Statuses of 400 and above have their body on the error stream. That stream may be
            // null, and then the body is kept as zero bytes.
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            // Never null after a send that returns normally; it is null only before the first
            // send.
            response = bytes.toByteArray();
        } catch (IOException e) {
            // Wrapped in an unchecked exception, so callers catch RuntimeException rather than
            // IOException.
            throw new RuntimeException("request failed: " + url, e);
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike.
                connection.disconnect();
            }
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getResponseBytes() {
        return response;
    }

    /**
     * The body of the answer as UTF-8, or null before send.
     */
    public String getResponseString() {
        return response == null ? null : new String(response, StandardCharsets.UTF_8);
    }
}
