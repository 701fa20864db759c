/*
 * Event payload backed by a string-keyed map, which it returns as is and converts to a JSONObject
 * on demand.
 */
package com.appodeal.ads.services.stack_analytics.event_service;

import java.util.Map;

import org.json.JSONObject;

public final class MapEventPayload implements EventPayload {

    public final Map<String, Object> payload;

    @SuppressWarnings("unchecked")
    public MapEventPayload(Map<String, ? extends Object> payload) {
        // Unchecked cast of the caller's map; the reference itself is stored, not a copy.
        this.payload = (Map<String, Object>) payload;
    }

    @Override
    public final JSONObject toJson() {
        return new JSONObject(payload);
    }

    @Override
    public final Map<String, Object> getPayload() {
        return payload;
    }
}
