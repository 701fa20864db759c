/*
 * Declares storage for event payloads: count them, add one, load up to a limit, remove by ids.
 */
package com.appodeal.ads.services.stack_analytics.event_service;

import java.util.List;

public interface EventStore {
    long count();

    void addEvent(EventPayload payload);

    List<RequestEvent> loadEvents(long limit);

    boolean removeEvents(List<Long> ids);
}
