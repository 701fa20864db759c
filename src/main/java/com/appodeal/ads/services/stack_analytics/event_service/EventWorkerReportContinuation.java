package com.appodeal.ads.services.stack_analytics.event_service;

import app.lessons.dg;
import app.lessons.kp0;
import app.lessons.q00;
import app.lessons.s11;
import app.lessons.xv;
import app.lessons.yv0;
import app.lessons.zd;

@dg(c = "com.appodeal.ads.services.stack_analytics.event_service.EventWorker$report$1", f = "EventWorker.kt", l = {}, m = "invokeSuspend")
public final class EventWorkerReportContinuation extends yv0 implements xv {

    public EventWorkerReportContinuation(zd<? super EventWorkerReportContinuation> continuation) {
        super(1, (zd) continuation);
    }

    // Holds no state, and the body only returns.
    @Override
    public final Object invokeSuspend(Object result) {
        q00.c();
        kp0.b(result);
        return s11.a;
    }

    @Override
    public final zd<s11> create(zd<?> continuation) {
        return (zd<s11>) (zd) new EventWorkerReportContinuation((zd) continuation);
    }

    @Override
    public final Object invoke(Object continuation) {
        // Unlike the add variant, invoke builds the instance directly; this gives the same result
        // because there is nothing to copy.
        return new EventWorkerReportContinuation((zd) continuation).invokeSuspend(s11.a);
    }
}
