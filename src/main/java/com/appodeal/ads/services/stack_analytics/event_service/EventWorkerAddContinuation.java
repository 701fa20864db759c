/*
 * Suspend block that appends one payload to the worker's event store when run. It captures the
 * worker and payload so that create can rebuild the block for a new continuation, and invoke
 * builds that copy and runs it at once. The body has no suspension points.
 */
package com.appodeal.ads.services.stack_analytics.event_service;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;

@DebugMetadata(c = "com.appodeal.ads.services.stack_analytics.event_service.EventWorker$add$1", f = "EventWorker.kt", l = {}, m = "invokeSuspend")
public final class EventWorkerAddContinuation extends SuspendLambda implements Function1<Object, Object> {
    public final EventWorker worker;
    public final EventPayload payload;

    public EventWorkerAddContinuation(EventWorker worker, EventPayload payload,
            Continuation<? super EventWorkerAddContinuation> continuation) {
        // Arity 1: the block's only argument is its continuation.
        super(1, (Continuation) continuation);
        this.worker = worker;
        this.payload = payload;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows if the coroutine was resumed with a failure, so the store is left untouched in
        // that case.
        ResultKt.throwOnFailure(result);
        worker.eventStore.addEvent(payload);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new EventWorkerAddContinuation(worker, payload, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object continuation) {
        return ((EventWorkerAddContinuation) (Object) create((Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
