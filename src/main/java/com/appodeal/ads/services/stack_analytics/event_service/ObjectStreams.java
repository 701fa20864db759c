/*
 * Helpers that turn stored event blobs back into maps and close streams without letting close
 * errors escape.
 */
package com.appodeal.ads.services.stack_analytics.event_service;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class ObjectStreams {

    @SuppressWarnings("unchecked")
    public static final Map<String, Object> deserialize(byte[] bytes) {
        InputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            Object object = objectInputStream.readObject();
            // A readable object that is null or not a Map yields an empty map instead of an error.
            Map<String, Object> map = object instanceof Map ? (Map<String, Object>) object : null;
            return map == null ? MapsKt.emptyMap() : map;
        } catch (Throwable t) {
            return MapsKt.emptyMap();
        } finally {
            // Closing the object stream also closes the byte stream it wraps; if the object stream
            // was never built, the byte stream is closed directly.
            closeQuietly(objectInputStream != null ? objectInputStream : byteArrayInputStream);
        }
    }

    public static final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
                // closing errors are ignored
            }
        }
    }
}
