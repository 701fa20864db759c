// Stand-in for the ads SDK's service registry, written here because that code can't be had.
package com.appodeal.ads.services;

import com.appodeal.ads.inapp.InAppPurchase;
import com.appodeal.ads.inapp.InAppPurchaseValidateCallback;
import com.appodeal.ads.modules.common.internal.service.ServiceData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

public final class ServiceRegistryImpl implements ServiceRegistry {
    private final List<ServiceData> serviceData = new ArrayList<>();

    @Override
    public List<ServiceData> getServiceData() {
        return serviceData;
    }

    @Override
    public Object validatePurchase(InAppPurchase purchase, InAppPurchaseValidateCallback callback,
            Function0<Unit> validate, Continuation<? super Unit> continuation) {
        return validate.invoke();
    }

    @Override
    public Object reportRevenue(String adType, String pricePoint, String currency, double amount,
            Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object trackEvent(String eventName, Map<String, ?> eventParameters, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
