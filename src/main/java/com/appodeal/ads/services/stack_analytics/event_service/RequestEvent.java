/*
 * Pairs a stored event's row id with its payload; equality and hashing use both fields.
 */
package com.appodeal.ads.services.stack_analytics.event_service;

import java.util.Objects;

public final class RequestEvent {
    public final long eventId;
    public final EventPayload payload;

    public RequestEvent(long eventId, EventPayload payload) {
        this.eventId = eventId;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RequestEvent)) {
            return false;
        }
        RequestEvent event = (RequestEvent) other;
        if (eventId != event.eventId) {
            return false;
        }
        return Objects.equals(payload, event.payload);
    }

    @Override
    public final int hashCode() {
        // Example: id 2 gives 2 * 31 = 62, plus the payload hash. payload is dereferenced here, so
        // hashing needs a non-null payload, while equals accepts null through Objects.equals.
        int result = Long.hashCode(eventId) * 31;
        return payload.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "RequestEvent(eventId=" + eventId + ", payload=" + payload + ")";
    }
}
