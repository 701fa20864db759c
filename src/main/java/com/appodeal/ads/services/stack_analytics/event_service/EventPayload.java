/*
 * Exposes an event's payload both as a JSON object and as a map.
 */
package com.appodeal.ads.services.stack_analytics.event_service;

import java.util.Map;

import org.json.JSONObject;

public interface EventPayload {
    JSONObject toJson();

    Map<String, Object> getPayload();
}
