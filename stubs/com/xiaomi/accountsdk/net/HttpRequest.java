// Stand-in for the sign-in SDK's HttpRequest (com.xiaomi.accountsdk.net), which no registry serves:
// a plain GET whose body is read as a stream.
package com.xiaomi.accountsdk.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpRequest {
    private HttpRequest() {
    }

    public static StreamContent getAsStream(String url, Map<String, String> cookies, Map<String, String> params)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (cookies != null) {
            StringBuilder cookie = new StringBuilder();
            for (Map.Entry<String, String> e : cookies.entrySet()) {
                cookie.append(e.getKey()).append('=').append(e.getValue()).append("; ");
            }
            connection.setRequestProperty("Cookie", cookie.toString());
        }
        return new StreamContent(connection.getInputStream());
    }

    public static final class StreamContent {
        public final InputStream stream;

        StreamContent(InputStream stream) {
            this.stream = stream;
        }

        public void closeStream() {
            try {
                stream.close();
            } catch (IOException ignored) {
                // closing a finished response
            }
        }
    }
}
