/*
 * Suspend block that does no work: when run it only rethrows a failed resume result and then
 * completes with Unit. create and invoke each build a fresh instance bound to the given
 * continuation.
 */
package com.appodeal.ads.services.stack_analytics.event_service;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;

@DebugMetadata(c = "com.appodeal.ads.services.stack_analytics.event_service.EventWorker$report$1", f = "EventWorker.kt", l = {}, m = "invokeSuspend")
public final class EventWorkerReportContinuation extends SuspendLambda implements Function1<Object, Object> {

    public EventWorkerReportContinuation(Continuation<? super EventWorkerReportContinuation> continuation) {
        super(1, (Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new EventWorkerReportContinuation((Continuation) continuation);
    }

    @Override
    public final Object invoke(Object continuation) {
        // Builds the new instance directly instead of calling create; the outcome is the same,
        // because create only constructs an instance.
        return new EventWorkerReportContinuation((Continuation) continuation).invokeSuspend(Unit.INSTANCE);
    }
}
