package com.appodeal.ads.services.stack_analytics.event_service;

import app.lessons.dg;
import app.lessons.kp0;
import app.lessons.q00;
import app.lessons.s11;
import app.lessons.xv;
import app.lessons.yv0;
import app.lessons.zd;

@dg(c = "com.appodeal.ads.services.stack_analytics.event_service.EventWorker$add$1", f = "EventWorker.kt", l = {}, m = "invokeSuspend")
public final class EventWorkerAddContinuation extends yv0 implements xv {
    public final EventWorker worker;
    public final EventPayload payload;

    public EventWorkerAddContinuation(EventWorker worker, EventPayload payload,
            zd<? super EventWorkerAddContinuation> continuation) {
        super(1, (zd) continuation);
        this.worker = worker;
        this.payload = payload;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        q00.c();
        kp0.b(result);
        // Adds the payload to the worker's event store and returns right away.
        worker.eventStore.addEvent(payload);
        return s11.a;
    }

    @Override
    public final zd<s11> create(zd<?> continuation) {
        return (zd<s11>) (zd) new EventWorkerAddContinuation(worker, payload, (zd) continuation);
    }

    @Override
    public final Object invoke(Object continuation) {
        // Each call goes through create, so it runs on a fresh instance carrying the same worker
        // and payload.
        return ((EventWorkerAddContinuation) (Object) create((zd) continuation)).invokeSuspend(s11.a);
    }
}
