package com.appodeal.ads.services;

import com.appodeal.ads.inapp.InAppPurchase;
import com.appodeal.ads.inapp.InAppPurchaseValidateCallback;
import com.appodeal.ads.modules.common.internal.service.Service;
import com.appodeal.ads.modules.common.internal.service.ServiceData;
import com.appodeal.ads.modules.common.internal.service.ServiceOptions;

import java.util.List;
import java.util.Map;

import app.lessons.mv;
import app.lessons.s11;
import app.lessons.zd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServiceRegistry {

    interface ServicesStarter {

        /**
         * Starts the given services; the list may mix services with any options type.
         */
        @Nullable
        Object startServices(
                @NotNull List<? extends Service<? extends ServiceOptions>> services,
                @NotNull zd<? super s11> continuation
        );
    }

    @NotNull
    List<ServiceData> getServiceData();

    /**
     * The callback may be null; validate is always supplied by the caller.
     */
    @Nullable
    Object validatePurchase(
            @NotNull InAppPurchase purchase,
            @Nullable InAppPurchaseValidateCallback callback,
            @NotNull mv<s11> validate,
            @NotNull zd<? super s11> continuation
    );

    /**
     * Only adType and currency may be null; pricePoint and amount are always given.
     */
    @Nullable
    Object reportRevenue(
            @Nullable String adType,
            @NotNull String pricePoint,
            @Nullable String currency,
            double amount,
            @NotNull zd<? super s11> continuation
    );

    /**
     * eventParameters may be null; eventName may not.
     */
    @Nullable
    Object trackEvent(
            @NotNull String eventName,
            @Nullable Map<String, ? extends Object> eventParameters,
            @NotNull zd<? super s11> continuation
    );
}
