/*
 * Sends one blocking POST over HttpURLConnection and returns the whole reply. The body is written
 * as UTF-8 and the reply is buffered in memory and decoded as UTF-8. The connection is
 * disconnected whether the call returns or throws. On Android this must run off the main thread.
 */
package com.dalderen.shortsight.baidu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {

    /**
     * POSTs the body with the content type to url?access_token=accessToken and returns the
     * response text; a status of 400 or above throws.
     */
    public static String post(String url, String accessToken, String contentType, String body) throws Exception {
        // The token is added after a "?" as it is, so url must not already carry a query string.
        URL u = new URL(url + "?access_token=" + accessToken);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            // Without doOutput the connection cannot write a request body.
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the input stream sends the request and waits for the status.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream res = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    res.write(buf, 0, n);
                }
                return res.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
