package com.google.android.exoplayer2.upstream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2.11's DefaultHttpDataSourceFactory (not served on Maven Central). Its
 * data sources GET the URI with HttpURLConnection: the user agent, then the default request
 * properties as headers, the given timeouts (8 s by default). A status of 400 and up is an
 * IOException "Response code: N". Redirects are followed within one protocol only.
 */
public final class DefaultHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final String userAgent;
    private final int connectTimeoutMillis, readTimeoutMillis;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null, 8000, 8000, false);
    }

    /**
     * The listener and allowCrossProtocolRedirects are ignored here, while ExoPlayer honours both
     * and follows http to https redirects when the flag is true.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener,
            int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    @Override
    public HttpDataSource createDataSource() {
        // The properties are copied once, when the data source is made, so later set calls miss
        // it; ExoPlayer's source reads them again for each request.
        Map<String, String> properties = getDefaultRequestProperties().getSnapshot();
        return uri -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try {
                connection.setConnectTimeout(connectTimeoutMillis);
                connection.setReadTimeout(readTimeoutMillis);
                connection.setRequestProperty("User-Agent", userAgent);
                for (Map.Entry<String, String> property : properties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("Response code: " + connection.getResponseCode());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                return body.toByteArray();
            } finally {
                connection.disconnect();
            }
        };
    }
}
