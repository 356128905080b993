package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2.11's HttpDataSource (not served on Maven Central): an HTTP data source,
 * and the request properties that its factories add to every request.
 */
public interface HttpDataSource extends DataSource {

    abstract class BaseFactory implements DataSource.Factory {

        private final RequestProperties defaultRequestProperties = new RequestProperties();

        public final RequestProperties getDefaultRequestProperties() {
            return defaultRequestProperties;
        }
    }

    final class RequestProperties {

        private final Map<String, String> properties = new HashMap<>();

        public synchronized void set(String name, String value) {
            properties.put(name, value);
        }

        /**
         * Gives a mutable copy here, where ExoPlayer's snapshot is an unmodifiable map.
         */
        public synchronized Map<String, String> getSnapshot() {
            return new HashMap<>(properties);
        }
    }
}
