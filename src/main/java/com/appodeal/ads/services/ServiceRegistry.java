/*
 * Contract for the shared service registry: it reports data for started services, validates in-app
 * purchases, reports ad revenue and tracks custom events. Methods that take a Continuation are
 * Kotlin suspend functions seen from Java; each returns either its result or the
 * coroutine-suspended marker, and the caller must supply a continuation to resume.
 */
package com.appodeal.ads.services;

import com.appodeal.ads.inapp.InAppPurchase;
import com.appodeal.ads.inapp.InAppPurchaseValidateCallback;
import com.appodeal.ads.modules.common.internal.service.Service;
import com.appodeal.ads.modules.common.internal.service.ServiceData;
import com.appodeal.ads.modules.common.internal.service.ServiceOptions;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServiceRegistry {

    /**
     * Callback that starts a batch of services; the list type is covariant, so services with any
     * options subtype may be passed.
     */
    interface ServicesStarter {

        @Nullable
        Object startServices(
                @NotNull List<? extends Service<? extends ServiceOptions>> services,
                @NotNull Continuation<? super Unit> continuation
        );
    }

    @NotNull
    List<ServiceData> getServiceData();

    @Nullable
    Object validatePurchase(
            @NotNull InAppPurchase purchase,
            @Nullable InAppPurchaseValidateCallback callback,
            @NotNull Function0<Unit> validate,
            @NotNull Continuation<? super Unit> continuation
    );

    @Nullable
    Object reportRevenue(
            @Nullable String adType,
            @NotNull String pricePoint,
            @Nullable String currency,
            double amount,
            @NotNull Continuation<? super Unit> continuation
    );

    @Nullable
    Object trackEvent(
            @NotNull String eventName,
            @Nullable Map<String, ? extends Object> eventParameters,
            @NotNull Continuation<? super Unit> continuation
    );
}
