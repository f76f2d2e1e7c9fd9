/*
 * Performs blocking HTTP GETs against one shared, settable endpoint and returns the response body
 * as text, so it must be called off the main thread.
 */
package com.briravio.mmgs.revamp.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestConnector {
    private static RestConnector instance;

    private String endpoint;

    public static RestConnector getInstance() {
        if (instance == null) {
            instance = new RestConnector();
        }
        return instance;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * The path is appended to the endpoint with no separator, so an endpoint ending in "/" plus
     * "getMuseumDetails" forms the full address. Any status outside 200 to 299 throws IOException.
     * The body is gathered in 8 KB reads and decoded as UTF-8 only at the end, so a multi-byte
     * character split between reads stays intact. The connection is always disconnected.
     */
    public String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + path).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " from " + endpoint + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
